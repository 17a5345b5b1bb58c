package com.ex.satinfo.act.adapter;

import android.app.Activity;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;

import java.util.List;

/**
 * 政策解读：标题、简介、时间。
 */
public class Adapter_zcjd extends Adapter_item {

	public Adapter_zcjd(Activity context, List<Item> list) {
		// Adapter_search inflates this same layout, so its name, info and time ids must stay.
		super(context, list, R.layout.adapter_zcjd_item);
	}

}
