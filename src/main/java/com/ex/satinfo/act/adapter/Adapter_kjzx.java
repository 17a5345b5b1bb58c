package com.ex.satinfo.act.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.utils.AsyncImgLoader;
import com.ex.satinfo.utils.StyleUtils;

import java.util.List;

/**
 * 科技资讯：图片、标题、简介、时间、阅读数。
 */
public class Adapter_kjzx extends BaseAdapter {

	private Activity context;
	private List<Item> list;

	public Adapter_kjzx(Activity context, List<Item> list) {
		this.context = context;
		this.list = list;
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
					R.layout.adapter_kjzx_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.info = (TextView) convertView.findViewById(R.id.info);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.read = (TextView) convertView.findViewById(R.id.read);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Item item = list.get(position);
		viewHolder.name.setText(item.getName());
		if (item.getInfo() != null && !item.getInfo().equals("")) {
			viewHolder.info.setVisibility(View.VISIBLE);
			viewHolder.info.setText(item.getInfo());
		} else {
			viewHolder.info.setVisibility(View.GONE);
		}
		viewHolder.time.setText(item.getTime());
		StyleUtils.setTextColor(viewHolder.time);
		viewHolder.read.setText("阅读 " + item.getRead());
		// 没有图片时隐藏图片
		if (item.getImage() != null && !item.getImage().equals("")) {
			viewHolder.image.setVisibility(View.VISIBLE);
			AsyncImgLoader.getInstance().loadDrawable(item.getImage(),
					viewHolder.image);
		} else {
			viewHolder.image.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {

		private ImageView image;
		private TextView name, info, time, read;

	}

}
