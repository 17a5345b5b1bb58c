/*
 * Hosts four tabs in a ViewPager, each a Fragment_zccs_item list for its own category id, under a
 * row of four clickable headers that each have an indicator line. A swipe reaches changeViewState
 * through the page-change listener, and a header click moves the pager and updates the indicators
 * directly. Either way, only the current tab's line stays visible. Under the red style the header
 * row and its labels are recolored.
 */
package com.ex.satinfo.act.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Constant;

/**
 * 科技政策
 * */
public class Fragment_kjzc extends Fragment{

	private ViewPager pager;
	/**
	 * The indicator lines are in tab order; changeViewState relies on index i belonging to pager
	 * page i.
	 */
	private View[] lines;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kjzc, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		
		//列表下标线
		lines = new View[]{
			view.findViewById(R.id.line1),
			view.findViewById(R.id.line2),
			view.findViewById(R.id.line3),
			view.findViewById(R.id.line4)
		};
		
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setOnPageChangeListener(listener);
		pager.setAdapter(new PagerAdapter(getActivity().getSupportFragmentManager()));
		// With four pages, a limit of 4 keeps every page alive, so switching tabs does not
		// recreate a child list and rerun its initial load.
		pager.setOffscreenPageLimit(4);
		pager.setCurrentItem(0);
		
		view.findViewById(R.id.layout_item1).setOnClickListener(onClickListener);
		view.findViewById(R.id.layout_item2).setOnClickListener(onClickListener);
		view.findViewById(R.id.layout_item3).setOnClickListener(onClickListener);
		view.findViewById(R.id.layout_item4).setOnClickListener(onClickListener);
		
		//换肤
		if(Constant.STYLE == Constant.RED){
			view.findViewById(R.id.item_layout).setBackgroundColor(Color.rgb(244, 225, 218));
			((TextView)view.findViewById(R.id.text_item1)).setTextColor(Color.rgb(235, 114, 21));
			((TextView)view.findViewById(R.id.text_item2)).setTextColor(Color.rgb(235, 114, 21));
			((TextView)view.findViewById(R.id.text_item3)).setTextColor(Color.rgb(235, 114, 21));
			((TextView)view.findViewById(R.id.text_item4)).setTextColor(Color.rgb(235, 114, 21));
		}
	}
	
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			changeViewState(arg0);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	//只显示当前页的下标线
	private void changeViewState(int current){
		for(int i=0;i<4;i++){
			if(i!=current)
				lines[i].setVisibility(View.INVISIBLE);
			else
				lines[i].setVisibility(View.VISIBLE);
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_item1:
				// Setting the indicator here as well covers a click on the tab already shown, for
				// which the pager reports no page change.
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
			}
		}
	};
	
	private class PagerAdapter extends FragmentPagerAdapter{

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment;
			Bundle bundle = new Bundle();
			if(arg0 == 0){
				fragment = new Fragment_zccs_item();
				bundle.putString("id", "15");
			}else if(arg0 == 1){
				fragment = new Fragment_zccs_item();
				bundle.putString("id", "16");
			}else if(arg0 == 2){
				fragment = new Fragment_zccs_item();
				bundle.putString("id", "17");
			}else{
				fragment = new Fragment_zccs_item();
				bundle.putString("id", "18");
			}
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// changeViewState and the click cases address exactly four tabs, so this count has to
			// stay in step with them.
			return 4;
		}
	}
}
