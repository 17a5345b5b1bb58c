/*
 * Shows the maker-space innovation workshop list through Adapter_item, which fills whichever views
 * the adapter_ckgc_item layout contains.
 */
package com.ex.satinfo.act.adapter;

import android.app.Activity;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;

import java.util.List;

/**
 * 创客空间·创新工场：上方大图，标题、简介、时间。
 */
public class Adapter_ckgc extends Adapter_item {

	public Adapter_ckgc(Activity context, List<Item> list) {
		super(context, list, R.layout.adapter_ckgc_item);
	}

}
