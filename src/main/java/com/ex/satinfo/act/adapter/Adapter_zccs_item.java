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
 * 政策超市·科技政策：标题、时间、阅读数（布局在 R 中名为 adapter_zzcs_item）。
 */
public class Adapter_zccs_item extends BaseAdapter {

	private Activity context;
	private List<Item> list;

	public Adapter_zccs_item(Activity context, List<Item> list) {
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
					R.layout.adapter_zzcs_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.read = (TextView) convertView.findViewById(R.id.read);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Item item = list.get(position);
		viewHolder.name.setText(item.getName());
		viewHolder.time.setText(item.getTime());
		StyleUtils.setTextColor(viewHolder.time);
		viewHolder.read.setText("阅读 " + item.getRead());
		return convertView;
	}

	private class ViewHolder {

		private TextView name, time, read;

	}

}
