/*
 * Shows the startup-café list through Adapter_item using adapter_ckkf_item, where the shared
 * getView puts getRead() into the ext view.
 */
package com.ex.satinfo.act.adapter;

import android.app.Activity;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;

import java.util.List;

/**
 * 创客空间·创业咖啡：标题、简介、回复内容（getRead() 中的 ext）、时间。
 */
public class Adapter_ckkf extends Adapter_item {

	public Adapter_ckkf(Activity context, List<Item> list) {
		super(context, list, R.layout.adapter_ckkf_item);
	}

}
