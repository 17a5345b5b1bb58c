/*
 * Fetches a list of data categories, caches the raw response in shared preferences and shows up to
 * four tabs, each paired with its own WebView. onCreate starts LoadTask only when the network
 * check passes. onPostExecute hides the progress bar, stores the result under "kjsj_types" and
 * calls initView. initView reads that value back, parses its "list" array and fills the tabs and
 * web views by index. onItemClick maps the tapped tab to an index, then changeViewState restyles
 * the tabs and changeWebs shows the matching WebView.
 */
package com.ex.satinfo.act;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.TopFragmentActivity;
import com.ex.satinfo.act.fragment.Fragment_web;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;
import com.ex.satinfo.utils.TrackUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科技数据
 * 
 */
public class KJSJActivity extends TopFragmentActivity {

	/**
	 * Parallel arrays filled in initView: items[i] and webs[i] both belong to entry i of array.
	 */
	private TextView[] items;
	private WebView[] webs;

	/**
	 * The parsed "list" array; PagerAdapter also reads entries from it by position.
	 */
	private JSONArray array;

	/**
	 * URL of the first entry, reloaded by changeWebs each time tab 0 is chosen.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kjsj);
		setText("科技数据");

		StyleUtils.setTop(findViewById(R.id.top));

		// When the network test fails, no load starts, so initView is never called from here.
		if (NetworkHandle.testNetToast(this))
			new LoadTask().execute();

		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
	}

	private void initView() {
		// Reads back the value that onPostExecute has just stored. An empty or non-JSON value
		// throws JSONException, which leaves the tabs unfilled even though item_layout has already
		// been made visible.
		SharedPreferences sp = getSharedPreferences("satinfo", MODE_PRIVATE);
		String value = sp.getString("kjsj_types", "");
		try {
			findViewById(R.id.item_layout).setVisibility(View.VISIBLE);

			items = new TextView[] { (TextView) findViewById(R.id.item_1), (TextView) findViewById(R.id.item_2),
					(TextView) findViewById(R.id.item_3), (TextView) findViewById(R.id.item_4) };

			webs = new WebView[] { (WebView) findViewById(R.id.webview1), (WebView) findViewById(R.id.webview2),
					(WebView) findViewById(R.id.webview3), (WebView) findViewById(R.id.webview4) };

			array = new JSONObject(value).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				// At most four entries are used because there are only four tabs; a list of six
				// shows the first four.
				if (i > 3)
					break;
				JSONObject object = array.getJSONObject(i);
				items[i].setText(object.getString("name"));

				setWebView(webs[i], object.getString("url"));

				if (i == 0)
					url = object.getString("url");

			}

			// 隐藏不要的标题栏和WEB页面
			for (int i = array.length(); i < 4; i++) {
				items[i].setVisibility(View.GONE);
				webs[i].setVisibility(View.GONE);
			}

			// Selects the first tab after filling, which also reports its label to the tracker.
			changeViewState(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化WEB
	 * 
	 * @param webview
	 * @param url
	 */
	private void setWebView(WebView webview, String url) {
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webview.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setSupportZoom(true); // 设置出现缩放工具
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);// 设置JS

		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		// 加载需要显示的网页
		webview.loadUrl(url);
		// The client is set after loadUrl; returning the superclass result (false) makes links
		// open inside this WebView instead of being handed off.
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

	}

	public void onItemClick(View v) {
		// -1 marks an unmatched id, so nothing changes for unknown views.
		int item = -1;
		switch (v.getId()) {
		case R.id.item_1:
			item = 0;
			break;
		case R.id.item_2:
			item = 1;
			break;
		case R.id.item_3:
			item = 2;
			break;
		case R.id.item_4:
			item = 3;
			break;
		}

		if (item != -1) {
			changeViewState(item);
			changeWebs(item);
		}

	}

	/**
	 * Builds one Fragment_web per list entry and passes that entry's url under "url"; getCount
	 * reads array, so array must be parsed before this adapter is used.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new Fragment_web();
			Bundle bundle = new Bundle();
			try {
				bundle.putString("url", array.getJSONObject(position).getString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return array.length();
		}

	}

	/**
	 * 异步加载类型
	 */
	private class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the current uid is sent as a query parameter.
			return NetworkHandle.requestByGet("kjsj_types.aspx?" + "uid=" + Constant.uid);
		}

		/**
		 * Runs on the UI thread, so it can touch views; the progress bar is hidden whatever the
		 * result.
		 */
		protected void onPostExecute(String result) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);

			System.out.println("kjsj_types=result:" + result);

			SharedPreferences sp = getSharedPreferences("satinfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("kjsj_types", result);
			// commit updates the stored value before initView reads it back.
			editor.commit();

			initView();
		}
	}

	/**
	 * WEB切换
	 * 
	 * @param current
	 */
	private void changeWebs(int current) {
		// Hides all four web views and then shows only the chosen one.
		for (WebView view : webs) {
			view.setVisibility(View.INVISIBLE);
		}
		webs[current].setVisibility(View.VISIBLE);

		// Only tab 0 reloads its page on each selection, while other tabs keep their current page;
		// any exception from the reload is swallowed.
		if (current == 0) {
			try {
				webs[0].loadUrl(url);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 切换按钮状态
	 * 
	 * @param current
	 */
	private void changeViewState(int current) {

		// The selection is tracked by the tab's displayed text before restyling.
		TrackUtils.getInstance(getApplicationContext()).handle("", items[current].getText().toString(), "", "");

		for (TextView view : items) {
			view.setBackgroundResource(R.drawable.top_item_normal);
			view.setTextColor(getResources().getColor(R.color.top_item_normal_color));
		}
		items[current].setBackgroundResource(R.drawable.top_item_click);
		// Padding is zeroed after the background change because a background drawable can bring
		// its own padding.
		items[current].setPadding(0, 0, 0, 0);
		items[current].setTextColor(getResources().getColor(R.color.top_item_click_color));

		// Red style overrides the click color and drawable that were just set above.
		if (Constant.STYLE == Constant.RED) {
			items[current].setTextColor(getResources().getColor(R.color.white));
			items[current].setBackgroundResource(R.drawable.top_item_click_red);
			items[current].setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Restyles the tabs when a page is selected, so swiping and tapping show the same state.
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
