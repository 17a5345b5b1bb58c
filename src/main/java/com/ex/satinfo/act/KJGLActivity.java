/*
 * Shows two tabs that switch between two fragment containers by toggling their visibility.
 * onCreate first swaps in the red-style colors and icons, then sets the height of six layouts to a
 * sixth of the window width and selects tab 0. onLayoutClick maps the tapped layout to tab 0 or 1,
 * shows that tab's container, repaints both tabs through initViewState and rewrites the location
 * text through setWeizhiValue. images, texts, clickImages, normalImages, normalBgColor and
 * itemNames are all indexed by the same tab index, so they must stay in the same order.
 */
package com.ex.satinfo.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.TopFragmentActivity;
import com.ex.satinfo.act.fragment.Fragment_kjjh;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.StyleUtils;
import com.ex.satinfo.utils.TrackUtils;
import com.ex.satinfo.utils.WindowSize;

/**
 * 科技管理
 *
 */
public class KJGLActivity extends TopFragmentActivity {

	/**
	 * kjjh and gxqy are the two fragment containers; onLayoutClick always leaves exactly one of
	 * them visible.
	 */
	private View kjjh, gxqy;
	private TextView weizhi1, weizhi2;
	private ImageView[] images;

	/**
	 * These are not constants: clickTextColor, clickImages and normalBgColor are replaced in
	 * onCreate under the red style.
	 */
	private int clickBgColor = Color.rgb(248, 248, 248);
	private int clickTextColor = Color.rgb(39, 176, 169);
	/**
	 * One background per tab index, used only for the tab that is not selected.
	 */
	private int[] normalBgColor = { Color.rgb(48, 184, 180), Color.rgb(53, 193, 190) };
	private int[] clickImages = { R.drawable.kejijihua_icon_click, R.drawable.gaoxinqiye_icon_click };
	private int[] normalImages = { R.drawable.kejijihua_icon_normal, R.drawable.gaoxinqiye_icon_normal };
	/**
	 * Holds six layouts, but only indices 0 and 1 act as tabs; the others are only resized in
	 * initLayout and recolored under the red style.
	 */
	private LinearLayout[] layouts;
	private TextView[] texts;

	private int weizhiRedColor = Color.rgb(248, 147, 29);

	/**
	 * Tab labels by index, reused as the location text and as the tracking label.
	 */
	private String[] itemNames = { "科技计划", "高新企业" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kjgl);
		setText("科技管理");

		// The overrides run before initViewState(0), so the first paint already uses the red
		// values; normalImages is not replaced, so unselected icons look the same in both styles.
		if (Constant.STYLE == Constant.RED) {
			clickTextColor = Color.rgb(249, 120, 0);
			clickImages = new int[] { R.drawable.kejijihua_icon_click_red, R.drawable.gaoxinqiye_icon_click_red };
			normalBgColor = new int[] { Color.rgb(226, 82, 2), Color.rgb(236, 91, 2) };

			findViewById(R.id.layout3).setBackgroundColor(Color.rgb(239, 122, 52));
			findViewById(R.id.layout4).setBackgroundColor(Color.rgb(241, 154, 100));
			findViewById(R.id.layout5).setBackgroundColor(Color.rgb(243, 184, 150));
			findViewById(R.id.layout6).setBackgroundColor(Color.rgb(246, 217, 199));

			findViewById(R.id.top_line).setBackgroundColor(Color.argb(230, 215, 84, 3));
		}

		StyleUtils.setTop(findViewById(R.id.top));

		layouts = new LinearLayout[] { (LinearLayout) findViewById(R.id.layout1),
				(LinearLayout) findViewById(R.id.layout2), (LinearLayout) findViewById(R.id.layout3),
				(LinearLayout) findViewById(R.id.layout4), (LinearLayout) findViewById(R.id.layout5),
				(LinearLayout) findViewById(R.id.layout6), };
		images = new ImageView[] { (ImageView) findViewById(R.id.image1), (ImageView) findViewById(R.id.image2), };
		texts = new TextView[] { (TextView) findViewById(R.id.text1), (TextView) findViewById(R.id.text2), };

		weizhi1 = (TextView) findViewById(R.id.weizhi1);
		weizhi2 = (TextView) findViewById(R.id.weizhi2);
		kjjh = findViewById(R.id.fragment_kjjh);

		gxqy = findViewById(R.id.fragment_gxqy);
		// The second container starts hidden so that it matches the initial selection of tab 0.
		gxqy.setVisibility(View.INVISIBLE);
		setWeizhiValue("科技计划", null);
		initLayout();
		initViewState(0);

		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
		StyleUtils.setImageView((ImageView) findViewById(R.id.gengduo_icon), R.drawable.gengduo_cion_red);
	}

	/**
	 * An id other than layout1 or layout2 leaves current at 0, so tab 0 is repainted and relabeled
	 * without any change to container visibility.
	 */
	public void onLayoutClick(View v) {

		int current = 0;
		switch (v.getId()) {
		case R.id.layout1:
			current = 0;
			kjjh.setVisibility(View.VISIBLE);
			((Fragment_kjjh) (getSupportFragmentManager().findFragmentById(R.id.fragment_kjjh))).setLayoutShow();
			gxqy.setVisibility(View.INVISIBLE);
			break;
		case R.id.layout2:
			current = 1;
			kjjh.setVisibility(View.INVISIBLE);
			gxqy.setVisibility(View.VISIBLE);
			break;
		}

		initViewState(current);

		setWeizhiValue(itemNames[current], null);
	}

	/**
	 * 设置位置
	 */
	public void setWeizhiValue(String w1, String w2) {
		weizhi1.setText(" " + w1);
		// This class only passes null, which takes the else branch: w1 gets the highlight color
		// and the second part is hidden.
		if (w2 != null) {
			weizhi2.setText(" | " + w2);
			weizhi2.setTextColor(weizhiRedColor);
			// With a second part, w1 turns black and w2 takes the highlight color.
			weizhi2.setVisibility(View.VISIBLE);
			weizhi1.setTextColor(getResources().getColor(R.color.black_text_color));
		} else {
			weizhi1.setTextColor(weizhiRedColor);
			weizhi2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化控件状态
	 */
	private void initViewState(int current) {
		layouts[current].setBackgroundColor(clickBgColor);
		images[current].setImageResource(clickImages[current]);
		texts[current].setTextColor(clickTextColor);

		// The unselected tab is the opposite index (0 gives 1, anything else gives 0), so this
		// only works with exactly two tabs.
		int other = 0;
		if (current == 0)
			other = 1;

		layouts[other].setBackgroundColor(normalBgColor[other]);
		images[other].setImageResource(normalImages[other]);
		texts[other].setTextColor(getResources().getColor(R.color.white));

		// Every selection is sent to the tracker under its tab label, including the initial one
		// from onCreate.
		TrackUtils.getInstance(getApplicationContext()).handle("", itemNames[current], "", "");
	}

	private void initLayout() {
		// Integer division truncates, so a 1080 px wide window makes each layout 180 px tall; the
		// cast below needs each layout's parent to be a LinearLayout.
		int width = WindowSize.getWindowWidth(this) / 6;

		for (LinearLayout l : layouts) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) l.getLayoutParams();
			params.height = width;
			l.setLayoutParams(params);
		}
	}

}
