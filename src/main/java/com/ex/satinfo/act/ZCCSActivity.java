/*
 * Shows two content views, kjzc and zcjd, each with a tab in the header row. Taps on a tab go to
 * onItemClick, which calls changeViewState and then makes the chosen view visible and hides the
 * other. changeViewState restyles both tabs and records a tracking event. Constant.STYLE changes
 * the styling: the red style overrides the selected tab's background and text colour.
 */
package com.ex.satinfo.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.TopFragmentActivity;
import com.ex.satinfo.act.fragment.Fragment_kjzc;
import com.ex.satinfo.act.fragment.Fragment_zcjd;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.StyleUtils;
import com.ex.satinfo.utils.TrackUtils;

public class ZCCSActivity extends TopFragmentActivity {

	private ViewPager pager;
	private View kjzc, zcjd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zccs);
		setText("政策超市");
		StyleUtils.setTop(findViewById(R.id.top));
		((TextView) findViewById(R.id.item_left)).setText("科技政策");
		((TextView) findViewById(R.id.item_right)).setText("政策解读");
		kjzc = findViewById(R.id.fragment_kjzx);
		zcjd = findViewById(R.id.fragment_zcjd);
		// Only the tab styling is set here; no visibility is changed, so which content view shows
		// first comes from the layout.
		changeViewState(0);
		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
	}

	public void onLayoutItemClick(View view) {
	}

	/**
	 * Handles taps on the two tab views; any other view id is ignored.
	 */
	public void onItemClick(View v) {
		switch (v.getId()) {
		case R.id.item_left:
			changeViewState(0);
			kjzc.setVisibility(View.VISIBLE);
			zcjd.setVisibility(View.GONE);
			break;
		case R.id.item_right:
			changeViewState(1);
			kjzc.setVisibility(View.GONE);
			zcjd.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * An item of 0 selects the left tab and any other value selects the right. Each call logs the
	 * tab label through TrackUtils, then sets the backgrounds and text colours of both tabs, so
	 * neither keeps its earlier state.
	 */
	private void changeViewState(int item) {
		if (item == 0) {
			TrackUtils.getInstance(getApplicationContext()).handle("", "科技政策",
					"", "");
			findViewById(R.id.item_layout).setBackgroundResource(
					R.color.blue_light_bg);
			findViewById(R.id.item_left).setBackgroundResource(
					R.drawable.top_item_click);
			findViewById(R.id.item_right).setBackgroundResource(
					R.drawable.top_item_normal);
			((TextView) findViewById(R.id.item_left)).setTextColor(getResources().getColor(R.color.top_item_click_color));
			((TextView) findViewById(R.id.item_right)).setTextColor(getResources().getColor(R.color.top_item_normal_color));
			// In the red style the selected tab gets the red background and white text in place of
			// the normal clicked look. The unselected tab looks the same in both styles.
			if(Constant.STYLE == Constant.RED){
				findViewById(R.id.item_left).setBackgroundResource(
						R.drawable.top_item_click_red);
				((TextView) findViewById(R.id.item_left)).setTextColor(getResources().getColor(R.color.white));
			}
		} else {
			TrackUtils.getInstance(getApplicationContext()).handle("", "政策解读",
					"", "");
			findViewById(R.id.item_layout).setBackgroundResource(R.color.gray_bg);
			findViewById(R.id.item_left).setBackgroundResource(
					R.drawable.top_item_normal);
			findViewById(R.id.item_right).setBackgroundResource(
					R.drawable.top_item_click);
			((TextView) findViewById(R.id.item_left)).setTextColor(getResources().getColor(R.color.top_item_normal_color));
			((TextView) findViewById(R.id.item_right)).setTextColor(getResources().getColor(R.color.top_item_click_color));
			if(Constant.STYLE == Constant.RED){
				findViewById(R.id.item_right).setBackgroundResource(
						R.drawable.top_item_click_red);
				((TextView) findViewById(R.id.item_right)).setTextColor(getResources().getColor(R.color.white));
			}
		}
		// setBackgroundResource can apply padding from the new drawable, so padding is reset to
		// zero after every restyle to keep both tabs the same size.
		findViewById(R.id.item_left).setPadding(0, 0, 0, 0);
		findViewById(R.id.item_right).setPadding(0, 0, 0, 0);
	}

	/**
	 * Passes the selected page position straight to changeViewState, so page 0 highlights the left
	 * tab and page 1 the right.
	 */
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			changeViewState(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call makes a fresh Bundle. Position 0 gets a Fragment_kjzc with an empty
			// bundle; any other position gets a Fragment_zcjd whose bundle carries id "7".
			Bundle bundle = new Bundle();
			Fragment fragment;
			if (position == 0) {
				fragment = new Fragment_kjzc();
			} else {
				fragment = new Fragment_zcjd();
				bundle.putString("id", "7");
			}
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// Two pages, one per tab.
			return 2;
		}

	}

}
