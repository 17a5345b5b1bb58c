package com.ex.satinfo.act.adapter;

import android.app.Activity;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;

import java.util.List;

/**
 * 科技管理（科技计划、高新企业）：标题、时间、阅读数。
 */
public class Adapter_kjgl extends Adapter_item {

	/**
	 * Views absent from this layout are skipped; name and time are required.
	 */
	public Adapter_kjgl(Activity context, List<Item> list) {
		super(context, list, R.layout.adapter_kjgl_item);
	}

}
