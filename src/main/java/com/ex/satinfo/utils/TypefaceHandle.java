/*
 * Caches typefaces by font file name so each file under assets/fonts/ is loaded once, e.g. "a.ttf"
 * is loaded from "fonts/a.ttf" on the first request and reused after that.
 */
package com.ex.satinfo.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceHandle {

	private static HashMap<String, Typeface> map = new HashMap<String, Typeface>();

	public static Typeface getTypeface(Context context, String type) {

		Typeface typeface = map.get(type);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + type);
			map.put(type, typeface);
		}

		return typeface;
	}

}
