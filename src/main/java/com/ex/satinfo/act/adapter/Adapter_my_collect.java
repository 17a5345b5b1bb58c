/*
 * Lists the user's saved CollectItems. An edit flag set through setState decides whether each row
 * shows a selection icon, and that icon reflects each item's own isEdit value. Rows are recycled
 * through a ViewHolder tag.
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
import com.ex.satinfo.model.CollectItem;
import com.ex.satinfo.utils.StyleUtils;

import java.util.List;

/**
 * 我的收藏。编辑模式下每行左侧显示是否选中（isEdit）。
 */
public class Adapter_my_collect extends BaseAdapter {

	private Activity context;
	private List<CollectItem> list;
	/**
	 * Starts false, so rows first appear without selection icons until setState(true) is called.
	 */
	private boolean edit = false;

	public Adapter_my_collect(Activity context, List<CollectItem> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 切换编辑模式并刷新
	 */
	public void setState(boolean edit) {
		this.edit = edit;
		// Forces every visible row to rebind, so the selection icons appear or vanish at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
					R.layout.adapter_my_collect_item, null);
			viewHolder.state = (ImageView) convertView.findViewById(R.id.state);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CollectItem item = list.get(position);
		viewHolder.name.setText(item.getName());
		viewHolder.time.setText(item.getTime());
		StyleUtils.setTextColor(viewHolder.time);
		// Both branches set visibility because a recycled row may still carry the state from an
		// earlier mode.
		if (edit) {
			viewHolder.state.setVisibility(View.VISIBLE);
			// The checked or unchecked icon follows CollectItem.isEdit, which is changed through
			// setEdit outside this adapter.
			viewHolder.state.setImageResource(item.isEdit() ? R.drawable.xuanzhong_icon
					: R.drawable.weixuanzhong_icon);
		} else {
			viewHolder.state.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {

		private ImageView state;
		private TextView name, time;

	}

}
