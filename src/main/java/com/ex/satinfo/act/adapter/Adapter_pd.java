package com.ex.satinfo.act.adapter;

import android.app.Activity;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;

import java.util.List;

/**
 * 频道文章列表：图片、标题、时间、阅读数。
 */
public class Adapter_pd extends Adapter_item {

	/**
	 * Where read exists, it shows "阅读 " followed by the read value.
	 */
	public Adapter_pd(Activity context, List<Item> list) {
		super(context, list, R.layout.adapter_pd_item);
	}

}
