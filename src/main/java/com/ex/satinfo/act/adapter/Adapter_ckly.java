/*
 * Shows the roadshow list through Adapter_item, fixing the layout to adapter_ckly_item so the
 * shared row binding fills its views.
 */
package com.ex.satinfo.act.adapter;

import android.app.Activity;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;

import java.util.List;

/**
 * 创客空间·项目路演：左侧图片，标题、简介、时间。
 */
public class Adapter_ckly extends Adapter_item {

	public Adapter_ckly(Activity context, List<Item> list) {
		super(context, list, R.layout.adapter_ckly_item);
	}

}
