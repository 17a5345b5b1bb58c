/*
 * Fills ListView rows from a List of Item using one layout chosen by each subclass. getView
 * inflates that layout once per recycled row and caches its views in a ViewHolder tag. Any
 * optional view the layout lacks comes back null from findViewById and is skipped, so one binding
 * routine serves every list style. The list is held by reference, so a caller that changes it must
 * call notifyDataSetChanged.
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
import com.ex.satinfo.model.Item;
import com.ex.satinfo.utils.AsyncImgLoader;
import com.ex.satinfo.utils.StyleUtils;

import java.util.List;

/**
 * 文章列表的公共适配器：按各自布局中有的控件显示标题、简介、时间、阅读数、图片、热门标记或回复。
 */
public class Adapter_item extends BaseAdapter {

	private Activity context;
	private List<Item> list;
	/**
	 * Layout resource id inflated for every new row; each adapter instance uses only this one, so
	 * every recycled view's tag holds a matching ViewHolder.
	 */
	private int layout;

	public Adapter_item(Activity context, List<Item> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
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
			// Inflating with a null parent means the row root's layout_* attributes are not
			// applied from the XML.
			convertView = LayoutInflater.from(context).inflate(layout, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.info = (TextView) convertView.findViewById(R.id.info);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.read = (TextView) convertView.findViewById(R.id.read);
			viewHolder.ext = (TextView) convertView.findViewById(R.id.ext);
			viewHolder.isHot = convertView.findViewById(R.id.isHot);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Item item = list.get(position);
		// name and time are set without a null check, so every layout passed in must contain the
		// name and time views.
		viewHolder.name.setText(item.getName());
		viewHolder.time.setText(item.getTime());
		StyleUtils.setTextColor(viewHolder.time);
		if (viewHolder.info != null) {
			setOrHide(viewHolder.info, item.getInfo());
		}
		if (viewHolder.read != null) {
			viewHolder.read.setText("阅读 " + item.getRead());
		}
		// 创业咖啡的 getRead() 存的是回复内容 ext
		if (viewHolder.ext != null) {
			setOrHide(viewHolder.ext, item.getRead());
		}
		// 热门文章显示“热”标记
		if (viewHolder.isHot != null) {
			viewHolder.isHot.setVisibility(item.isHot() ? View.VISIBLE : View.GONE);
		}
		// 没有图片时隐藏图片
		if (viewHolder.image != null) {
			// A null or empty image address hides the image view, and a recycled row that had an
			// image is switched back to visible before AsyncImgLoader loads the new one.
			if (item.getImage() != null && !item.getImage().equals("")) {
				viewHolder.image.setVisibility(View.VISIBLE);
				AsyncImgLoader.getInstance().loadDrawable(item.getImage(),
						viewHolder.image);
			} else {
				viewHolder.image.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Hides the view for null or "" and otherwise shows it, so a reused row that was hidden for an
	 * earlier item becomes visible again.
	 */
	private void setOrHide(TextView view, String text) {
		if (text != null && !text.equals("")) {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private class ViewHolder {
		private ImageView image;
		private TextView name, info, time, read, ext;
		private View isHot;
	}

}
