package com.ex.satinfo.act.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.utils.StyleUtils;

import java.util.List;

/**
 * 创客空间·创业咖啡：标题、简介、回复内容（getRead() 中的 ext）、时间。
 */
public class Adapter_ckkf extends BaseAdapter {

	private Activity context;
	private List<Item> list;

	public Adapter_ckkf(Activity context, List<Item> list) {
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
					R.layout.adapter_ckkf_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.info = (TextView) convertView.findViewById(R.id.info);
			viewHolder.ext = (TextView) convertView.findViewById(R.id.ext);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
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
		// 创业咖啡的 getRead() 存的是回复内容 ext
		if (item.getRead() != null && !item.getRead().equals("")) {
			viewHolder.ext.setVisibility(View.VISIBLE);
			viewHolder.ext.setText(item.getRead());
		} else {
			viewHolder.ext.setVisibility(View.GONE);
		}
		viewHolder.time.setText(item.getTime());
		StyleUtils.setTextColor(viewHolder.time);
		return convertView;
	}

	private class ViewHolder {

		private TextView name, info, ext, time;

	}

}
