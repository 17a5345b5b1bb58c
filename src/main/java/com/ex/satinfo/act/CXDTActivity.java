/*
 * Fetches a list of named web pages, stores the raw reply in the "satinfo" preferences under
 * "kjsj_types", and builds up to four tabs from it. Each tab pairs a TextView with a WebView. One
 * fixed entry name is filtered out first. With two or more entries left, the tab bar is shown;
 * otherwise only webview1 loads a fixed map address. A tab click restyles the tabs, reports the
 * tab's name to TrackUtils and shows the matching WebView. initView runs only from onPostExecute,
 * so nothing is built without a network.
 */
package com.ex.satinfo.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.TopFragmentActivity;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;
import com.ex.satinfo.utils.TrackUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CXDTActivity extends TopFragmentActivity{

	/**
	 * Parallel arrays indexed 0 to 3, assigned only when two or more entries remain after
	 * filtering.
	 */
	private TextView[] items;
	private WebView[] webs;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kjsj);
		setText("创新地图");
		StyleUtils.setTop(findViewById(R.id.top));
		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
		if(NetworkHandle.testNetToast(this)){
			new LoadTask().execute();
		}
	}
	
	private class LoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return NetworkHandle.requestByGet("kjsj_types.aspx?uid="+Constant.uid);
		}
		
		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			System.out.println("kjsj_types=result:"+result);
			SharedPreferences sp = getSharedPreferences("satinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// The raw reply is stored even if it is not valid JSON, and initView reads it back
			// from preferences rather than using result directly.
			editor.putString("kjsj_types", result);
			editor.commit();
			initView();
		}
	}
	
	private void initView(){
		SharedPreferences sp = getSharedPreferences("satinfo", Context.MODE_PRIVATE);
		String result = sp.getString("kjsj_types", "");
		try {
			JSONObject ob = new JSONObject(result);
			JSONArray array = new JSONArray();
			JSONArray array_1 = ob.getJSONArray("list");
			for (int i = 0; i < array_1.length(); i++) {
				JSONObject object = array_1.getJSONObject(i);
				// Entries with this exact name are dropped, and the rest keep their order.
				if(!object.getString("name").equals("科技数据")){
					array.put(object);
				}
			}
			// With one entry or none there is no tab bar: the else branch loads a fixed address
			// into webview1.
			if(array.length() > 1){
				findViewById(R.id.item_layout).setVisibility(View.VISIBLE);
				items = new TextView[]{
						(TextView)findViewById(R.id.item_1),
						(TextView)findViewById(R.id.item_2),
						(TextView)findViewById(R.id.item_3),
						(TextView)findViewById(R.id.item_4)
				};
				webs = new WebView[]{
						(WebView)findViewById(R.id.webview1),
						(WebView)findViewById(R.id.webview2),
						(WebView)findViewById(R.id.webview3),
						(WebView)findViewById(R.id.webview4)
				};
				for (int i = 0; i < array.length(); i++) {
					// There are only four tab slots, so entries after the fourth are ignored.
					if(i > 3){
						break;
					}
					JSONObject object = array.getJSONObject(i);
					items[i].setText(object.getString("name"));
					setWebView(webs[i], object.getString("url"));
				}
				// Unused slots are hidden, e.g. three entries hide item_4 and webview4.
				for (int i = array.length(); i < 4; i++) {
					items[i].setVisibility(View.GONE);
					webs[i].setVisibility(View.GONE);
				}
				// This highlights and tracks the first tab. changeWebs is not called here, so the
				// WebViews keep their current visibility.
				changeViewState(0);
			}else{
				WebView webView = (WebView)findViewById(R.id.webview1);
				setWebView(webView, "http://map.example");
			}
		} catch (Exception e) {
			// A parse failure leaves the screen with no tabs and no loaded pages.
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void setWebView(WebView webView,String url){
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		webView.loadUrl(url);
		// The client is set after loadUrl. The base WebViewClient returns false, so links keep
		// loading inside this WebView.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//跳转网页时再次执行该方法，可以在此继续webView设置
				//使当前webView不跳转到系统浏览器
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		});
	}
	
	/**
	 * Maps item_1 to item_4 onto indexes 0 to 3; any other id gives -1 and does nothing.
	 */
	public void onItemClick(View v){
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
		default:
			break;
		}
		if(item != -1){
			changeViewState(item);
			changeWebs(item);
		}
	}
	
	private void changeWebs(int current){
		// INVISIBLE rather than GONE keeps each WebView's layout space while only webs[current]
		// shows.
		for (WebView view : webs) {
			view.setVisibility(View.INVISIBLE);
		}
		webs[current].setVisibility(View.VISIBLE);
	}
	
	private void changeViewState(int current){
		// Tracking runs on every selection, including the initial one from initView.
		TrackUtils.getInstance(getApplicationContext()).handle("", items[current].getText().toString(), "", "");
		for (TextView item : items) {
			item.setBackgroundResource(R.drawable.top_item_normal);
			item.setTextColor(getResources().getColor(R.color.top_item_normal_color));
		}
		items[current].setBackgroundResource(R.drawable.top_item_click);
		items[current].setPadding(0, 0, 0, 0);
		items[current].setTextColor(getResources().getColor(R.color.top_item_click_color));
		// The red style overrides the highlight just set, giving white text on a red background.
		if(Constant.STYLE == Constant.RED){
			items[current].setTextColor(getResources().getColor(R.color.white));
			items[current].setBackgroundResource(R.drawable.top_item_click_red);
			items[current].setPadding(0, 0, 0, 0);
		}
	}
}
