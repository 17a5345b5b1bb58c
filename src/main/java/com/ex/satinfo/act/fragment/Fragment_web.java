/*
 * Creates a WebView page from fragment_web and loads the address passed in the "url" argument.
 * JavaScript, DOM storage and wide-viewport fitting are on, and a plain WebViewClient keeps link
 * navigation inside this view.
 */
package com.ex.satinfo.act.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ex.satinfo.R;

/**
 * 显示参数 "url" 指向的网页
 */
public class Fragment_web extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web, container, false);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// The wide viewport together with overview mode lays the page out at its own width and
		// then zooms out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient());
		// Without arguments or without a "url" entry nothing is loaded and the WebView stays
		// blank.
		String url = getArguments() == null ? null : getArguments().getString("url");
		if (url != null) {
			webView.loadUrl(url);
		}
		return view;
	}

}
