/*
 * Fills a grid from a JSONArray of subscribed channels, one cell per object, plus one extra
 * trailing cell for adding a subscription. getView tells the two kinds apart by comparing the
 * position with array.length(). Channel images load through AsyncImgLoader, and the add cell's
 * icon is styled through StyleUtils.
 */
package com.ex.satinfo.act.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.utils.AsyncImgLoader;
import com.ex.satinfo.utils.StyleUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订阅九宫格：每个已订阅频道一格（name, image_url），最后多一格“添加订阅”，
 * MyDYActivity 点击它时打开订阅中心。
 */
public class Adapter_mydy extends BaseAdapter {

	private Activity context;
	private JSONArray array;

	public Adapter_mydy(Activity context, JSONArray array) {
		this.context = context;
		this.array = array;
	}

	@Override
	public int getCount() {
		// The +1 adds the trailing add-subscription cell; an empty array still yields one cell.
		// For example, three channels give four cells.
		return array.length() + 1;
	}

	@Override
	public Object getItem(int position) {
		// For the extra last position optJSONObject is past the end and returns null.
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_mydy_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Positions 0 to length()-1 are channels; position length() is the add cell.
		if (position < array.length()) {
			JSONObject ob = array.optJSONObject(position);
			viewHolder.name.setText(ob.optString("name"));
			String url = ob.optString("image_url");
			// Clears the recycled cell first so an earlier channel's picture does not show while
			// this one loads, or when it has no image_url.
			viewHolder.image.setImageDrawable(null);
			if (!url.equals("")) {
				AsyncImgLoader.getInstance().loadDrawable(url, viewHolder.image);
			}
		} else {
			// 多出的一格：添加订阅
			viewHolder.name.setText("添加订阅");
			viewHolder.image.setImageResource(R.drawable.icon_dy_add);
			// StyleUtils may swap the grey add icon for the red variant, depending on the style it
			// applies.
			StyleUtils.setImageView(viewHolder.image, R.drawable.icon_dy_add_red);
		}
		return convertView;
	}

	private class ViewHolder {

		private ImageView image;
		private TextView name;

	}

}
