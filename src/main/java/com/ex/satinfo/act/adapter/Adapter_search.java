/*
 * Shows search results in the adapter_zcjd_item layout, with each occurrence of the search key
 * painted red in the title and intro. The key is fixed at construction. mark builds a
 * SpannableString per text, and getView hides the intro when it is empty.
 */
package com.ex.satinfo.act.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.model.SearchResult;

import java.util.List;

/**
 * 搜索结果：标题和简介中的关键字标红。R 中没有搜索专用布局，借用 adapter_zcjd_item（name, info, time）。
 */
public class Adapter_search extends BaseAdapter {

	private Activity context;
	private List<SearchResult> list;
	private String key;

	public Adapter_search(Activity context, List<SearchResult> list, String key) {
		this.context = context;
		this.list = list;
		this.key = key;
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
					R.layout.adapter_zcjd_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.info = (TextView) convertView.findViewById(R.id.info);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SearchResult item = list.get(position);
		viewHolder.name.setText(mark(item.getName()));
		// getIntro() is compared with "" directly, relying on SearchResult filling it through
		// optString.
		if (!item.getIntro().equals("")) {
			viewHolder.info.setVisibility(View.VISIBLE);
			viewHolder.info.setText(mark(item.getIntro()));
		} else {
			viewHolder.info.setVisibility(View.GONE);
		}
		viewHolder.time.setText(item.getTime());
		return convertView;
	}

	/**
	 * 把文本中每处关键字标成红色
	 */
	private CharSequence mark(String text) {
		SpannableString s = new SpannableString(text);
		// An empty key would match at every index with length zero, so indexOf would never move
		// forward and the loop would not end.
		if (key == null || key.equals("")) {
			return s;
		}
		int i = text.indexOf(key);
		while (i >= 0) {
			s.setSpan(new ForegroundColorSpan(Color.RED), i, i + key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after the end of the previous match, so matches never overlap;
			// for text "aaaa" and key "aa" the spans are [0,2) and [2,4), and for "aaa" only
			// [0,2).
			i = text.indexOf(key, i + key.length());
		}
		return s;
	}

	private class ViewHolder {

		private TextView name, info, time;

	}

}
