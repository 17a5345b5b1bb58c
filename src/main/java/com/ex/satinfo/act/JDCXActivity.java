/*
 * Shows the progress-query page from Constant.JDCX inside the activity_about screen, with the
 * top-right button hidden and the header titled and styled through TopActivity and StyleUtils.
 */
package com.ex.satinfo.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.StyleUtils;

/**
 * 进度查询：在 WebView 中打开 Constant.JDCX。R 中没有它自己的布局，借用 activity_about。
 */
public class JDCXActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The borrowed about layout carries a top-right button that this page has no use for, so
		// it is removed from the layout instead of left blank.
		findViewById(R.id.top_right_btn).setVisibility(View.GONE);
		setText("进度查询");
		StyleUtils.setTop(findViewById(R.id.about_top));

		WebView webView = (WebView) findViewById(R.id.about_web);
		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are turned on so that page scripts and their web storage work
		// inside the WebView.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		// 页面内的链接仍在本 WebView 中打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constant.JDCX);
	}

}
