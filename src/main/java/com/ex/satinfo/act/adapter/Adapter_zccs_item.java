package com.ex.satinfo.act.adapter;

import android.app.Activity;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;

import java.util.List;

/**
 * 政策超市·科技政策：标题、时间、阅读数（布局在 R 中名为 adapter_zzcs_item）。
 */
public class Adapter_zccs_item extends Adapter_item {

	public Adapter_zccs_item(Activity context, List<Item> list) {
		// Same binding as the others; only the row layout resource differs.
		super(context, list, R.layout.adapter_zzcs_item);
	}

}
