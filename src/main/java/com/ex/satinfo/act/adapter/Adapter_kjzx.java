package com.ex.satinfo.act.adapter;

import android.app.Activity;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Item;

import java.util.List;

/**
 * 科技资讯：图片、标题、简介、时间、阅读数。
 */
public class Adapter_kjzx extends Adapter_item {

	/**
	 * Empty intro or image_url hides that view rather than leaving blank space.
	 */
	public Adapter_kjzx(Activity context, List<Item> list) {
		super(context, list, R.layout.adapter_kjzx_item);
	}

}
