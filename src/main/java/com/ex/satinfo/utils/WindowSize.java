/*
 * Derives pixel sizes from the current display metrics, here the screen width and a banner size at
 * a 2:1 ratio.
 */
package com.ex.satinfo.utils;

import android.content.Context;

public class WindowSize {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 首页广告图大小：[0] 宽（屏宽），[1] 高（宽的一半）
	 */
	public static int[] getDefaultImageHWSize(Context context) {
		int width = getWindowWidth(context);
		// The height is half the width with integer division; a width of 1080 gives {1080, 540},
		// and 1081 also gives a height of 540.
		return new int[] { width, width / 2 };
	}

}
