/*
 * A TextView whose font is named by the XML typeface attribute. When that attribute is empty or
 * missing, the font named in the zhs_rxt_typeface string resource is used instead. Fonts come
 * through TypefaceHandle, so views naming the same file share one Typeface.
 */
package com.ex.satinfo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.utils.TypefaceHandle;

/**
 * 功能：自定义字体(支持xml设置)，字体文件从assets/fonts/下加载，未设置时使用默认字体
 */
public class TypefaceTextView extends TextView {

	/**
	 * This constructor has no attributes and does not call initTypeface, so the view keeps the
	 * platform's default font.
	 */
	public TypefaceTextView(Context context) {
		super(context);
	}

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface(context, attrs);
	}

	public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(context, attrs);
	}

	private void initTypeface(Context context, AttributeSet attrs) {
		// With null attrs the font is left unchanged.
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
			String typeface = ta.getString(R.styleable.TypefaceTextView_typeface);
			if (typeface != null && !typeface.equals("")) {
				setTypeface(TypefaceHandle.getTypeface(context, typeface));
			} else {
				setTypeface(TypefaceHandle.getTypeface(context, context.getString(R.string.zhs_rxt_typeface)));
			}
			// The TypedArray is returned after reading, as obtainStyledAttributes requires.
			ta.recycle();
		}
	}
}
