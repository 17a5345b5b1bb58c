/*
 * Runs a three-page intro on the first launch of the current Constant.VERSION and otherwise
 * forwards straight to MainActivity. Before that, a set "isExitApp" flag is cleared and push is
 * resumed when the "message_set" preference is on. The pages are inflated layouts with a row of
 * three indicator dots. Their images come from the "ad.aspx?id=5" response when
 * NetworkHandle.testNetUndo returns true, or from bundled drawables otherwise. The last page
 * offers login or entry to MainActivity.
 */
package com.ex.satinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.ex.satinfo.model.Constant;
import com.ex.satinfo.user.LoginActivity;
import com.ex.satinfo.utils.AsyncImgLoader;
import com.ex.satinfo.utils.NetworkHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends Activity{
	/**
	 * Set to the instance on each onCreate.
	 */
	public static Activity welcomeActivity;
	/**
	 * Highlighted dot drawable per page, indexed by page position; unselected dots use
	 * protise_dot.
	 */
	private int[] selectImgs={R.drawable.protise_dot_cur1,R.drawable.protise_dot_cur2,R.drawable.protise_dot_cur3};
	private ViewPager pager;
	private ImageView[] images;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		welcomeActivity=this;

		SharedPreferences share = getSharedPreferences("satinfo",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		// The flag is reset to false once read, so the push resume runs once per time it was set.
		boolean isKill = share.getBoolean("isExitApp", false);

		if (isKill) {
			boolean message_set_state = share.getBoolean("message_set", true);
			if (message_set_state) {
				// 用于在应用退出时，点开启接受信息时，重新开启接收推送
				JPushInterface.resumePush(this);
			}

			editor.putBoolean("isExitApp", false);
			editor.commit();
		}
		// The key includes Constant.VERSION, so a new version value shows the intro again; it
		// differs from the "isFirst" key used by WelcomeFirstActivity.
		boolean isFirst=share.getBoolean("First"+Constant.VERSION, true);
		
		
		if(!isFirst){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		else{
			setContentView(R.layout.activity_welcome);
			
			images=new ImageView[]{(ImageView) findViewById(R.id.item1),(ImageView) findViewById(R.id.item2),(ImageView) findViewById(R.id.item3)};
			// Must run before the image loading below, because it assigns image1 to image3.
			initViewpager();
			
			editor.putBoolean("First"+Constant.VERSION, false);
			editor.commit();
			
			
			// With a network, LoadImage fills the three page images asynchronously; otherwise the
			// bundled welcome drawables are used.
			if(NetworkHandle.testNetUndo(this)){
				new LoadImage().execute();
			}
			else {
				image1.setImageResource(R.drawable.welcome1);
				image2.setImageResource(R.drawable.welcome2);
				image3.setImageResource(R.drawable.welcome3);
			}
			
		}
	}
	
	/**
	 * Marks dot 0 as selected, inflates the three page layouts, keeps their ImageViews in image1
	 * to image3, and attaches the adapter and the dot-updating listener.
	 */
	private void initViewpager(){
		images[0].setImageResource(selectImgs[0]);
		images[1].setImageResource(R.drawable.protise_dot);
		images[2].setImageResource(R.drawable.protise_dot);
		
		pager=(ViewPager) findViewById(R.id.adv_pager);

		ArrayList<View> listViews=new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View view1 = mInflater.inflate(R.layout.welcome_pager1,null);
		View view2 = mInflater.inflate(R.layout.welcome_pager2,null);
		View view3 = mInflater.inflate(R.layout.welcome_pager3,null);
		image1=(ImageView)view1.findViewById(R.id.welcome_image1);
		image2=(ImageView)view2.findViewById(R.id.welcome_image2);
		image3=(ImageView)view3.findViewById(R.id.welcome_image3);
		// Tapping the third page's image also opens MainActivity and closes the intro.
		image3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);
		pager.setAdapter(new MyPagerAdapter(listViews));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Exactly one dot gets its highlighted drawable; e.g. selecting page 1 gives
				// protise_dot, selectImgs[1], protise_dot. The bound of 3 matches the three pages.
				for(int i=0;i<3;i++){
					if(i!=arg0){
						images[i].setImageResource(R.drawable.protise_dot);
					}
					else {
						images[arg0].setImageResource(selectImgs[arg0]);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		pager.setCurrentItem(0);
	}

	private class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public Object instantiateItem(final View arg0, int arg1) {
			// Only position 2, the last page, gets click handlers. welcome_login opens
			// LoginActivity with "from" set to "welcomeActivity" and leaves this screen open.
			// welcome_use opens MainActivity and finishes. The handlers are set again each time
			// that page is instantiated.
			switch (arg1) {
			case 2:
				final Intent intentLogin = new Intent(arg0.getContext(), LoginActivity.class);
				final Intent intentMain = new Intent(arg0.getContext(), MainActivity.class);
				intentLogin.putExtra("from", "welcomeActivity");
				mListViews.get(arg1).findViewById(R.id.welcome_login)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(intentLogin);
							}
						});

				mListViews.get(arg1).findViewById(R.id.welcome_use).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(intentMain);
						finish();
					}
				});
				break;

			default:
				break;
			}
			
			
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);

			return mListViews.get(arg1);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}
	
	/**
	 * Fetches "ad.aspx?id=5" off the main thread, then on the main thread loads the "image_url" of
	 * the first three "list" entries into the three pages.
	 */
	private class LoadImage extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return NetworkHandle.requestByGet("ad.aspx?id=5");
		}
		@Override
		protected void onPostExecute(String result) {
			System.out.println("image:"+result);
			// Malformed JSON or fewer than three entries throws before any load starts; the
			// exception is printed and none of the three images is loaded from the response.
			try {
				JSONObject object = new JSONObject(result);
				JSONArray list = object.getJSONArray("list");
				String img1 = list.getJSONObject(0).getString("image_url");
				String img2 = list.getJSONObject(1).getString("image_url");
				String img3 = list.getJSONObject(2).getString("image_url");
				AsyncImgLoader.getInstance().loadDrawable(img1, image1);
				AsyncImgLoader.getInstance().loadDrawable(img2, image2);
				AsyncImgLoader.getInstance().loadDrawable(img3, image3);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
