/*
 * Shows a two-page pager: page 0 is Fragment_kjzx with id "19" and page 1 is Fragment_kjtz with id
 * "6". Tab taps and swipes both end in changeViewState, which restyles both tabs and reports the
 * selected label to the tracker. A tap sets the pager item and also calls changeViewState
 * directly. When the page actually changes, setCurrentItem also fires onPageSelected, so a single
 * tap can restyle and track twice.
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
import com.ex.satinfo.act.fragment.Fragment_kjtz;
import com.ex.satinfo.act.fragment.Fragment_kjzx;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.StyleUtils;
import com.ex.satinfo.utils.TrackUtils;

/**
 * 科技资讯，科技通知
 * 
 */
public class KJXXActivity extends TopFragmentActivity {

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kjxx);
		setText("科技信息");

		StyleUtils.setTop(findViewById(R.id.top));

		((TextView) findViewById(R.id.item_left)).setText("科技资讯");
		((TextView) findViewById(R.id.item_right)).setText("科技通知");

		pager = (ViewPager) findViewById(R.id.pager);
		// Swipes reach changeViewState through this listener.
		pager.setOnPageChangeListener(listener);
		pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));

		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
		
		// Styles the initial tab explicitly, since no page change has fired yet at this point.
		changeViewState(0);
	}

	/**
	 * Each tab moves the pager and restyles at once, instead of waiting for the listener.
	 */
	public void onItemClick(View v) {
		switch (v.getId()) {
		case R.id.item_left:
			pager.setCurrentItem(0);
			changeViewState(0);
			break;
		case R.id.item_right:
			pager.setCurrentItem(1);
			changeViewState(1);
			break;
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

			// Any position other than 0 gets the notice fragment; getCount limits positions to 0
			// and 1.
			if (position == 0) {
				fragment = new Fragment_kjzx();
				// The category id is passed to the fragment under "id".
				bundle.putString("id", "19");
			} else {
				fragment = new Fragment_kjtz();
				bundle.putString("id", "6");
			}

			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	/**
	 * 切换按钮状态
	 * 
	 * @param current
	 */
	private void changeViewState(int current) {
		// Index 0 selects the left tab, and any other value selects the right one.
		if (current == 0) {
			TrackUtils.getInstance(getApplicationContext()).handle("", "科技资讯", "", "");
			
			findViewById(R.id.item_left).setBackgroundResource(R.drawable.top_item_click);
			findViewById(R.id.item_right).setBackgroundResource(R.drawable.top_item_normal);

			((TextView) findViewById(R.id.item_left)).setTextColor(getResources().getColor(R.color.top_item_click_color));
			((TextView) findViewById(R.id.item_right)).setTextColor(getResources().getColor(R.color.top_item_normal_color));

			// Red style then overrides the selected tab's drawable and text color set just above.
			if (Constant.STYLE == Constant.RED) {
				findViewById(R.id.item_left).setBackgroundResource(R.drawable.top_item_click_red);
				((TextView) findViewById(R.id.item_left)).setTextColor(getResources().getColor(R.color.white));
			}
			
		} else {
			
			TrackUtils.getInstance(getApplicationContext()).handle("", "科技通知", "", "");
			
			findViewById(R.id.item_left).setBackgroundResource(R.drawable.top_item_normal);
			findViewById(R.id.item_right).setBackgroundResource(R.drawable.top_item_click);

			((TextView) findViewById(R.id.item_left)).setTextColor(getResources().getColor(R.color.top_item_normal_color));
			((TextView) findViewById(R.id.item_right)).setTextColor(getResources().getColor(R.color.top_item_click_color));

			if (Constant.STYLE == Constant.RED) {
				findViewById(R.id.item_right).setBackgroundResource(R.drawable.top_item_click_red);
				((TextView) findViewById(R.id.item_right)).setTextColor(getResources().getColor(R.color.white));
			}
		}

		// Padding is zeroed for both tabs because a background drawable can apply its own padding.
		findViewById(R.id.item_left).setPadding(0, 0, 0, 0);
		findViewById(R.id.item_right).setPadding(0, 0, 0, 0);

	}

	/**
	 * Keeps the tab styling in step with swipes.
	 */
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
}
