/*
 * Shows a swipeable pager of zoomable images taken from the "list" extra, opening at the position
 * of the "image" extra. One TouchImageView per URL is built up front and kept in views, which the
 * adapter, the page listener and dispatchTouchEvent all index by pager position. If the chosen
 * image is not in the list, the list is cut down to that one image. Each touch event first decides
 * whether the pager may intercept swipes, based on the current image's pan state.
 */
package com.ex.satinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ex.satinfo.utils.AsyncImgLoader;
import com.ex.satinfo.view.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends Activity {

	private ViewPager advPager;
	List<TouchImageView> views;
	ArrayList<String> list;
	RelativeLayout.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showimage);
		
		advPager= (ViewPager) findViewById(R.id.pager);
		list = this.getIntent().getStringArrayListExtra("list");
		String imageURl= this.getIntent().getStringExtra("image");
		// first is -1 when the chosen URL is absent; e.g. list [a, b] with image c becomes [c] and
		// the pager stays at position 0.
		int first=list.indexOf(imageURl);
		if(first==-1){
			list.clear();
			list.add(imageURl);
		}
		
		params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		views=new ArrayList<TouchImageView>();
		for (int i = 0; i < list.size(); i++) {
			TouchImageView image = new TouchImageView(this);
			image.setLayoutParams(params);
			// Loading starts for every page here, not when the pager instantiates it.
			AsyncImgLoader.getInstance().loadDrawable(list.get(i), image);
			views.add(image);
		}
		advPager.setAdapter(new AdvAdapter());
		if(first!=-1)
			advPager.setCurrentItem(first);
		advPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				views.get(arg0).onRefresh();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A nonzero getTransX with getIsNone false stops the pager from intercepting, so drags pan
		// the image instead of turning the page; in every other case the pager may take the swipe.
		if(views.get(advPager.getCurrentItem()).getTransX()!=0){
			if(views.get(advPager.getCurrentItem()).getIsNone()){
				advPager.requestDisallowInterceptTouchEvent(false);
			}
			else {
				advPager.requestDisallowInterceptTouchEvent(true);
			}
			
		}
		else {
			advPager.requestDisallowInterceptTouchEvent(false);
		}
		
		// An exception thrown by normal dispatch is caught and the event is reported as not
		// handled.
		boolean ret = false;
        try
        {
            ret = super.dispatchTouchEvent(ev);
        }
        catch (Exception ex)
        {
        }

        return ret;
	}

	/**
	 * Serves the prebuilt views list; each page's key object is the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	public class AdvAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Adds the cached view at child index 0 of the pager and returns that same view as the
			// page key.
			System.out.println("instantiate:" + position);
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
