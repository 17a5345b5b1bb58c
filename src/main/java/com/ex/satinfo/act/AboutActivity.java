/*
 * Shows one fixed web page in a WebView with zoom support and the shared header styling, and hides
 * the header's right button. The cache mode depends on connectivity: with a network the page loads
 * normally, and without one the WebView may only use what it cached before.
 */
package com.ex.satinfo.act;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.utils.StyleUtils;

public class AboutActivity extends TopActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.top_right_btn).setVisibility(View.GONE);
		setText("关于我们");
		StyleUtils.setTop(findViewById(R.id.about_top));
		initView();
	}

	private void initView() {
		WebView webView = (WebView)findViewById(R.id.about_web);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		//设置网络模式
		if(isNetworkAvailable()){
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			// Offline, the WebView uses only cached content, so the page appears only if it was
			// loaded on an earlier visit.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		webView.loadUrl("http://app.example/app/single_article.aspx");
	}
	
	 private boolean isNetworkAvailable() {
         ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
         NetworkInfo info = cm.getActiveNetworkInfo();  
         // Any non-null active network counts as available; its connection state is not read.
         return info != null;
	 }
}
