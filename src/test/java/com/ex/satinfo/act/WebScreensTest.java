/*
 * Robolectric tests for the screens that show web pages: tabbed activities with one WebView per
 * tab, two single-page screens and a fragment that loads a URL from its arguments. A page counts
 * as shown when the WebView shadow's last loaded URL matches. Tab switching is checked through
 * view visibility and tab text colours.
 */
package com.ex.satinfo.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ex.satinfo.AppTest;
import com.ex.satinfo.MainActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.act.fragment.Fragment_web;
import com.ex.satinfo.model.Constant;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebScreensTest extends AppTest {

	/**
	 * Every tab page is expected under this base with a .html suffix, e.g. BASE + "map.html" for
	 * the map tab.
	 */
	private static final String BASE = "http://app-server.example/kjsj/";

	private static String url(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the given WebView has loaded any URL. The tabbed-screen tests wait on webview1
	 * this way before reading any tab.
	 */
	private static void waitForUrl(final Activity a, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return url(a, id) != null;
			}
		});
	}

	@Test
	public void kjsjShowsTypesAsTabsAndSwitchesPages() throws Exception {
		Activity a = Robolectric.buildActivity(KJSJActivity.class).setup().get();
		waitForUrl(a, R.id.webview1);
		// The four arrays run in parallel: tab i shows names[i], and webview i loads BASE +
		// pages[i] + ".html".
		int[] tabs = { R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4 };
		int[] webs = { R.id.webview1, R.id.webview2, R.id.webview3, R.id.webview4 };
		String[] names = { "科技数据", "创新地图", "科技园区", "研发机构" };
		String[] pages = { "data", "map", "park", "lab" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(a, tabs[i]));
			assertEquals(BASE + pages[i] + ".html", url(a, webs[i]));
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.item_layout).getVisibility());

		// After the click, webview3 is shown and webview1 is hidden as INVISIBLE, not GONE. Only
		// the clicked tab takes the click colour, while the others keep the normal one.
		click(a, R.id.item_3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.webview3).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.webview1).getVisibility());
		int selected = a.getResources().getColor(R.color.top_item_click_color);
		int normal = a.getResources().getColor(R.color.top_item_normal_color);
		assertEquals(selected, ((TextView) a.findViewById(R.id.item_3)).getCurrentTextColor());
		assertEquals(normal, ((TextView) a.findViewById(R.id.item_1)).getCurrentTextColor());
	}

	@Test
	public void kjsjOfflineToastsAndSendsNothing() throws Exception {
		// With the network off, the screen must show the network-error string and send no request
		// at all.
		offline();
		Robolectric.buildActivity(KJSJActivity.class).setup();
		waitForToast(app.getString(R.string.wangluoyichang));
		assertEquals(0, server.requests().size());
	}

	@Test
	public void cxdtLeavesOutKjsjEntry() throws Exception {
		// The data page is left out, so the other three shift left: item_1 is the map, item_3 the
		// lab page, and item_4 is GONE.
		Activity a = Robolectric.buildActivity(CXDTActivity.class).setup().get();
		waitForUrl(a, R.id.webview1);
		assertEquals("创新地图", text(a, R.id.item_1));
		assertEquals(BASE + "map.html", url(a, R.id.webview1));
		assertEquals("研发机构", text(a, R.id.item_3));
		assertEquals(BASE + "lab.html", url(a, R.id.webview3));
		assertEquals(View.GONE, a.findViewById(R.id.item_4).getVisibility());
		click(a, R.id.item_2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.webview2).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.webview1).getVisibility());
	}

	@Test
	public void jdcxOpensFromPanelWhenLoggedIn() throws Exception {
		// After login, panel button item3_3 opens JDCXActivity. That screen's WebView holds
		// Constant.JDCX right after setup, with no wait.
		login();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.item3_3);
		assertEquals(JDCXActivity.class.getName(), next(main).getComponent().getClassName());

		Activity a = Robolectric.buildActivity(JDCXActivity.class).setup().get();
		assertEquals(Constant.JDCX, url(a, R.id.about_web));
		assertEquals("进度查询", text(a, R.id.top_text));
	}

	@Test
	public void aboutShowsPageWithoutRightButton() throws Exception {
		// The about screen loads a fixed URL during setup and hides the top bar's right button.
		Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("http://app.example/app/single_article.aspx", url(a, R.id.about_web));
		assertEquals(View.GONE, a.findViewById(R.id.top_right_btn).getVisibility());
		assertEquals("关于我们", text(a, R.id.top_text));
	}

	@Test
	public void fragmentWebLoadsItsUrl() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment_web f = new Fragment_web();
		Bundle args = new Bundle();
		args.putString("url", BASE + "park.html");
		f.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// executePendingTransactions runs the commit now, so the fragment's view exists before
		// getView is read.
		host.getSupportFragmentManager().executePendingTransactions();
		WebView web = (WebView) f.getView().findViewById(R.id.webview);
		assertEquals(BASE + "park.html", shadowOf(web).getLastLoadedUrl());
	}
}
