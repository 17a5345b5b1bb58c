/*
 * Applies the current theme to views, picking it by Constant.STYLE. Backgrounds come from two
 * matching drawable arrays indexed by the style. Text colour and image change only when the style
 * is Constant.RED.
 */
package com.ex.satinfo.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Constant;

public class StyleUtils {

	/**
	 * Constant.STYLE is used as an index, so it must be 0 or 1 for these arrays.
	 */
	private static final int[] bg = { R.drawable.user_bg_0, R.drawable.user_bg_1 };
	private static final int[] top = { R.drawable.top_bg_0, R.drawable.top_bg_1 };

	private static final int red_text_color = Color.rgb(248, 133, 76);

	public static void setBg(View v) {
		v.setBackgroundResource(bg[Constant.STYLE]);
	}

	public static void setTop(View v) {
		v.setBackgroundResource(top[Constant.STYLE]);
	}

	public static void setTextColor(TextView v) {
		if (Constant.STYLE == Constant.RED) {
			v.setTextColor(red_text_color);
		}
	}

	/**
	 * In any other style the view keeps the image it already has.
	 */
	public static void setImageView(ImageView v, int resId) {
		if (Constant.STYLE == Constant.RED) {
			v.setImageResource(resId);
		}
	}

}
