package com.ex.satinfo.act.adapter;

import android.app.Activity;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;

import java.util.List;

/**
 * 科技通知：标题、时间、热门标记。
 */
public class Adapter_kjtz extends Adapter_item {

	/**
	 * Where isHot exists, it shows only for items whose isHot is 1.
	 */
	public Adapter_kjtz(Activity context, List<Item> list) {
		super(context, list, R.layout.adapter_kjtz_item);
	}

}
