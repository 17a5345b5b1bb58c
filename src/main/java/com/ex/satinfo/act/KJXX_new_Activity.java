/*
 * Shows five pages in a pager. Four of them are Fragment_kjzx with ids "19", "44", "45" and "46",
 * and one is Fragment_kjtz with id "6". The selection is shown only by underline views:
 * changeViewState makes the line at the selected index visible and hides the rest. Taps on the
 * five item layouts set the pager and call changeViewState directly, and swipes reach it through
 * onPageSelected. The red style recolors the item bar and labels once in initView.
 */
package com.ex.satinfo.act;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.TopFragmentActivity;
import com.ex.satinfo.act.fragment.Fragment_kjtz;
import com.ex.satinfo.act.fragment.Fragment_kjzx;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.StyleUtils;

/**
 * 科技信息
 */
public class KJXX_new_Activity extends TopFragmentActivity {

	private ViewPager pager;
	/**
	 * Underline views indexed like pages, so lines[i] marks page i.
	 */
	private View[] lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kjxx_new);
		setText("科技信息");

		StyleUtils.setTop(findViewById(R.id.top));

		initView();

		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
	}

	private void initView() {
		lines = new View[] { findViewById(R.id.line1), findViewById(R.id.line2), findViewById(R.id.line3), findViewById(R.id.line4),
				findViewById(R.id.line5) };

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(listener);
		pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		// A limit of 5 covers the four other pages, so every page stays loaded instead of being
		// torn down and rebuilt on swipes.
		pager.setOffscreenPageLimit(5);
		pager.setCurrentItem(0);

		// All five layouts share one listener that dispatches on the view id.
		findViewById(R.id.layout_item1).setOnClickListener(onClickListener);
		findViewById(R.id.layout_item2).setOnClickListener(onClickListener);
		findViewById(R.id.layout_item3).setOnClickListener(onClickListener);
		findViewById(R.id.layout_item4).setOnClickListener(onClickListener);
		findViewById(R.id.layout_item5).setOnClickListener(onClickListener);

		// Red style only changes colors here; line visibility is handled the same way in both
		// styles.
		if (Constant.STYLE == Constant.RED) {
			findViewById(R.id.item_layout).setBackgroundColor(Color.rgb(244, 225, 218));
			((TextView) findViewById(R.id.text_item1)).setTextColor(Color.rgb(235, 114, 21));
			((TextView) findViewById(R.id.text_item2)).setTextColor(Color.rgb(235, 114, 21));
			((TextView) findViewById(R.id.text_item3)).setTextColor(Color.rgb(235, 114, 21));
			((TextView) findViewById(R.id.text_item4)).setTextColor(Color.rgb(235, 114, 21));
			((TextView) findViewById(R.id.text_item5)).setTextColor(Color.rgb(235, 114, 21));
		}
	}

	private class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment;
			Bundle bundle = new Bundle();

			// Positions map to fixed category ids, and every position from 4 up falls to id "46";
			// getCount keeps positions within 0 to 4.
			if (position == 0) {
				fragment = new Fragment_kjzx();
				bundle.putString("id", "19");
			} else if (position == 1) {
				fragment = new Fragment_kjtz();
				bundle.putString("id", "6");
			} else if (position == 2) {
				fragment = new Fragment_kjzx();
				bundle.putString("id", "44");
			} else if (position == 3) {
				fragment = new Fragment_kjzx();
				bundle.putString("id", "45");
			} else {
				fragment = new Fragment_kjzx();
				bundle.putString("id", "46");
			}

			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return 5;
		}

	}

	/**
	 * 切换按钮状态
	 * 
	 * @param current
	 */
	private void changeViewState(int current) {
		// Shows only the line at current and hides the rest; an index outside 0 to 4 hides all of
		// them.
		for (int i = 0; i < lines.length; i++) {
			if (i != current) {
				lines[i].setVisibility(View.INVISIBLE);
			} else {
				lines[i].setVisibility(View.VISIBLE);
			}
		}
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int current) {
			changeViewState(current);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Each item moves the pager and updates the underline at once, rather than relying only on
	 * onPageSelected.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids other than the five item layouts are ignored.
			switch (v.getId()) {
			case R.id.layout_item1:
				pager.setCurrentItem(0);
				changeViewState(0);
				break;
			case R.id.layout_item2:
				pager.setCurrentItem(1);
				changeViewState(1);
				break;
			case R.id.layout_item3:
				pager.setCurrentItem(2);
				changeViewState(2);
				break;
			case R.id.layout_item4:
				pager.setCurrentItem(3);
				changeViewState(3);
				break;
			case R.id.layout_item5:
				pager.setCurrentItem(4);
				changeViewState(4);
				break;
			}

		}
	};
}
