/*
 * Exercises the section screens against the test server and the app's SQLite cache: tabbed article
 * lists, the 创客空间 sections with their row layouts, and the 科技计划 counts and lists. Tests find lists
 * without view ids: awaitLists walks the view tree, and collect keys each XListView that shows
 * rows by its first article id divided by 100. ids reads only the rows between the list's header
 * and footer. pull and touch feed raw MotionEvents to XListView, loadMore clicks the footer, and
 * cache reads the itemList table directly. Some tests reroute the app's HTTP through the
 * http.proxyPort property, to port 1 so requests fail or to a throwaway server answering {}, and
 * then set it back to server.port().
 */
package com.ex.satinfo.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ex.satinfo.AppTest;
import com.ex.satinfo.DetailsActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.act.adapter.Adapter_ckgc;
import com.ex.satinfo.act.adapter.Adapter_ckkf;
import com.ex.satinfo.act.adapter.Adapter_ckly;
import com.ex.satinfo.db.MyDataBaseHelper;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.view.pullistview.XListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SectionsTest extends AppTest {

	/** Five tabs, each the first page of its category; a tap or a swipe moves the underline. */
	@Test
	public void kjxxNewShowsFiveCategoryTabs() throws Exception {
		KJXX_new_Activity a = Robolectric.buildActivity(KJXX_new_Activity.class).setup().get();
		// Five lists must appear, keyed 19, 6, 44, 45 and 46, and each shows the first ten
		// articles of its category.
		Map<String, XListView> lists = awaitLists(a.findViewById(R.id.pager), 5);
		for (String t : new String[] { "19", "6", "44", "45", "46" })
			assertEquals(server.articleIds(t).subList(0, 10), ids(lists.get(t)));
		// Tapping the third tab selects pager item 2 and shows only line3; changing the pager
		// directly moves the line as well.
		click(a, R.id.layout_item3);
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertLine(a, 2);
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(4);
		assertLine(a, 4);
	}

	/** The two-tab screen by its explicit intent; a row opens its article within its category. */
	@Test
	public void kjxxTwoTabsOpenRowInDetails() throws Exception {
		KJXXActivity a = Robolectric.buildActivity(KJXXActivity.class, new Intent(app, KJXXActivity.class)).setup().get();
		Map<String, XListView> lists = awaitLists(a.findViewById(R.id.pager), 2);
		assertEquals(server.articleIds("6").subList(0, 10), ids(lists.get("6")));
		click(a, R.id.item_right);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		// The selected tab's text takes the top_item_click_color.
		assertEquals(a.getResources().getColor(R.color.top_item_click_color), ((TextView) a.findViewById(R.id.item_right)).getCurrentTextColor());

		// The position counts the header: position 2 is the second article, i.e. index 1 of the
		// server's list.
		lists.get("19").performItemClick(null, 2, 0);
		Intent i = next(a);
		assertEquals(DetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(server.articleIds("19").get(1), i.getStringExtra("id"));
		assertEquals("19", i.getStringExtra("type"));
		// The details intent carries the article id, its category as type and the cache table
		// name.
		assertEquals("itemList", i.getStringExtra("table"));
	}

	/** 科技政策 holds the four sub-tab lists 15-18, 政策解读 the list of 8; the tabs switch them. */
	@Test
	public void zccsTabsSwitchPolicyAndReading() throws Exception {
		// STYLE is set before the activity is built so the screen sees the red style from the
		// start.
		Constant.STYLE = 1;
		ZCCSActivity a = Robolectric.buildActivity(ZCCSActivity.class).setup().get();
		View kjzc = a.findViewById(R.id.fragment_kjzx), zcjd = a.findViewById(R.id.fragment_zcjd);
		// The keys are sorted so that the comparison does not depend on HashMap order.
		assertEquals(Arrays.asList("15", "16", "17", "18"), sorted(awaitLists(kjzc, 4)));
		assertEquals(server.articleIds("8").subList(0, 10), ids(awaitLists(zcjd, 1).get("8")));
		// The lists of the second fragment were found although that fragment has no height,
		// because collect walks hidden views too.
		assertTrue(kjzc.getHeight() > 0);
		assertEquals(0, zcjd.getHeight());

		click(a, R.id.item_right);
		assertEquals(View.GONE, kjzc.getVisibility());
		assertEquals(View.VISIBLE, zcjd.getVisibility());
		// The picked tab turns white and the other takes top_item_normal_color.
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.item_right)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.top_item_normal_color), ((TextView) a.findViewById(R.id.item_left)).getCurrentTextColor());
		click(a, R.id.item_left);
		assertEquals(View.VISIBLE, kjzc.getVisibility());
		assertEquals(View.GONE, zcjd.getVisibility());
	}

	/** The three sections open CK_ItemActivity with their category and row layout; each tap is tracked. */
	@Test
	public void ckkjOpensSectionsWithOwnRows() throws Exception {
		login();
		CKKJActivity a = Robolectric.buildActivity(CKKJActivity.class).setup().get();
		int[] items = { R.id.ck_item1, R.id.ck_item2, R.id.ck_item3 };
		String[] types = { "11", "12", "13" };
		Class<?>[] adapters = { Adapter_ckly.class, Adapter_ckkf.class, Adapter_ckgc.class };
		for (int k = 0; k < 3; k++) {
			click(a, items[k]);
			Intent i = next(a);
			assertEquals(types[k], i.getStringExtra("type_id"));
			Activity ck = Robolectric.buildActivity(CK_ItemActivity.class, i).setup().get();
			XListView lv = awaitList(ck);
			assertEquals(server.articleIds(types[k]).subList(0, 10), ids(lv));
			// XListView wraps the section's adapter in a HeaderViewListAdapter for its header and
			// footer. The wrapped class shows which row layout the section uses.
			assertEquals(adapters[k], ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getClass());
			// Only the 创业咖啡 section (type 12) shows replies in its rows.
			if (k == 1)
				assertReplies(lv);
		}
		// Tracking reports may arrive after the screens open, so this waits for three. Each
		// section name must appear as a mod value; the order is not checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.tracks().size() >= 3;
			}
		});
		List<String> mods = new ArrayList<String>();
		for (Map<String, String> t : server.tracks())
			mods.add(t.get("mod"));
		assertTrue(mods.toString(), mods.containsAll(Arrays.asList("项目路演", "创业咖啡", "创新工场")));
	}

	/** 创业咖啡's replies stay in the rows of an appended page too. */
	@Test
	public void ckkfNextPageKeepsReplies() throws Exception {
		Intent i = new Intent(app, CK_ItemActivity.class).putExtra("title", "创业咖啡").putExtra("type_id", "12");
		XListView lv = awaitList(Robolectric.buildActivity(CK_ItemActivity.class, i).setup().get());
		// The footer loads the next page, growing 10 rows to 15.
		loadMore(lv, 15);
		assertReplies(lv);
	}

	/** 科技计划's three counts, a picked list with the position line, back to the three; 高新企业; red style. */
	@Test
	public void kjglPlansCountsListsAndEnterprises() throws Exception {
		Constant.STYLE = 1;
		final KJGLActivity a = Robolectric.buildActivity(KJGLActivity.class, new Intent(app, KJGLActivity.class)).setup().get();
		final View chooser = a.findViewById(R.id.item_layout);
		// The chooser turns visible once the three counts are shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chooser.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("15", text(a, R.id.item_count1));
		assertEquals("12", text(a, R.id.item_count2));
		assertEquals("13", text(a, R.id.item_count3));
		// Each of the six tiles is as tall as one sixth of the screen width, e.g. 80 px on a 480
		// px wide screen.
		int w = a.getResources().getDisplayMetrics().widthPixels / 6;
		assertEquals(w, a.findViewById(R.id.layout1).getLayoutParams().height);
		assertEquals(w, a.findViewById(R.id.layout6).getLayoutParams().height);
		// Colours of the red style that STYLE 1 selects.
		assertEquals(Color.rgb(249, 120, 0), ((TextView) a.findViewById(R.id.text1)).getCurrentTextColor());
		assertEquals(Color.rgb(239, 122, 52), ((ColorDrawable) a.findViewById(R.id.layout3).getBackground()).getColor());

		View kjjh = a.findViewById(R.id.fragment_kjjh);
		// Picking the second plan hides the chooser, shows the category 21 list and sets the
		// position line to " | 科技计划体系".
		a.findViewById(R.id.item2).performClick();
		XListView lv = awaitLists(kjjh, 1).get("21");
		assertEquals(server.articleIds("21").subList(0, 10), ids(lv));
		assertEquals(View.INVISIBLE, chooser.getVisibility());
		assertEquals(" | 科技计划体系", text(a, R.id.weizhi2));
		// Position 1 is the first article after the header; the opened details carry type 21.
		lv.performItemClick(null, 1, 0);
		assertEquals("21", next(a).getStringExtra("type"));

		// layout1 returns to the chooser, hides the list (GONE) and makes the position line
		// invisible.
		click(a, R.id.layout1);
		assertEquals(View.VISIBLE, chooser.getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.weizhi2).getVisibility());

		// layout2 shows the 高新企业 fragment with category 23 and makes the plans fragment invisible.
		click(a, R.id.layout2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_gxqy).getVisibility());
		assertEquals(View.INVISIBLE, kjjh.getVisibility());
		assertEquals(server.articleIds("23").subList(0, 10), ids(awaitLists(a.findViewById(R.id.fragment_gxqy), 1).get("23")));
	}

	/** The first page replaces the category's cache; the footer appends the page after the last id; a pull refreshes. */
	@Test
	public void firstPageReplacesNextPageAppendsRefreshReplaces() throws Exception {
		// Seeds a stale row 999 into the cache, once in category 6 and once in category 5. Closing
		// the helper's connection afterwards leaves the app to open its own.
		SQLiteDatabase db = MyDataBaseHelper.getWriteDB(app);
		ContentValues cv = new ContentValues();
		cv.put("id", "999");
		cv.put("type", "6");
		db.insert("itemList", null, cv);
		cv.put("type", "5");
		db.insert("itemList", null, cv);
		MyDataBaseHelper.closeDB();

		KJXXActivity a = Robolectric.buildActivity(KJXXActivity.class).setup().get();
		XListView lv = awaitLists(a.findViewById(R.id.pager), 2).get("6");
		List<String> all = server.articleIds("6");
		// After the first page, category 6 holds only the server's ten ids with 999 gone, while
		// category 5 keeps its row, so the replacement is per category.
		assertEquals(all.subList(0, 10), cache("6"));
		assertEquals(Arrays.asList("999"), cache("5"));

		// The footer appends rows 11 to 15. The request names the last shown id, all.get(9), and
		// the cache grows to all 15 ids.
		loadMore(lv, 15);
		assertEquals(all, ids(lv));
		assertEquals(all, cache("6"));
		assertTrue(server.requests().toString(), server.requests().contains("article_list.aspx?{uid=0, type_id=6, id=" + all.get(9) + "}"));

		// A pull reloads the first page: the list and category 6's cache go back to ten ids, and
		// category 19's cache stays as it was.
		pull(lv);
		waitFor(rows(lv, 10));
		assertEquals(all.subList(0, 10), ids(lv));
		assertEquals(all.subList(0, 10), cache("6"));
		assertEquals(server.articleIds("19").subList(0, 10), cache("19"));
	}

	/** On 科技资讯 a pull from the first row refreshes and opens nothing; a tap opens the row. */
	@Test
	public void pullRefreshesWithoutOpeningRowTapOpensIt() throws Exception {
		KJXX_new_Activity a = Robolectric.buildActivity(KJXX_new_Activity.class).setup().get();
		XListView lv = awaitLists(a.findViewById(R.id.pager), 5).get("19");
		// Only requests sent after this count are searched, so the first load's page request
		// cannot satisfy the wait.
		int sent = server.requests().size();
		pull(lv);
		// A second of looper time lets any pending row tap fire; the pull must start no activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(next(a));
		// A refresh asks for id 0, i.e. the first page.
		waitFor(() -> server.requests().subList(sent, server.requests().size()).contains("article_list.aspx?{uid=0, type_id=19, id=0}"));

		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, with no move, make a tap that must open the first
		// article.
		touch(lv, t, MotionEvent.ACTION_DOWN, 10);
		touch(lv, t, MotionEvent.ACTION_UP, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(server.articleIds("19").get(0), next(a).getStringExtra("id"));
	}

	/** Offline the cached rows are shown; a pull or the footer then fetches nothing and says so. */
	@Test
	public void offlineShowsCachedRows() throws Exception {
		Intent i = new Intent(app, CK_ItemActivity.class).putExtra("title", "项目路演").putExtra("type_id", "11");
		awaitList(Robolectric.buildActivity(CK_ItemActivity.class, i).setup().get());
		// The first load, made online, fills the cache; the request count taken here must not grow
		// once offline.
		int sent = server.requests().size();
		offline();
		XListView lv = (XListView) Robolectric.buildActivity(CK_ItemActivity.class, i).setup().get().findViewById(R.id.listview);
		assertEquals(server.articleIds("11").subList(0, 10), ids(lv));
		// Offline, a pull shows the wangluoyichang toast. The toasts are reset so the footer's own
		// toast is checked, and the rows stay at ten.
		pull(lv);
		assertEquals(str(R.string.wangluoyichang), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		footer(lv).performClick();
		assertEquals(str(R.string.wangluoyichang), ShadowToast.getTextOfLatestToast());
		assertEquals(10, ids(lv).size());
		assertEquals(sent, server.requests().size());
	}

	// ---- helpers ----

	private String str(int res) {
		return app.getString(res);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertLine(Activity a, int current) {
		int[] lines = { R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5 };
		for (int i = 0; i < lines.length; i++)
			assertEquals("line" + (i + 1), i == current ? View.VISIBLE : View.INVISIBLE, a.findViewById(lines[i]).getVisibility());
	}

	/** Each row shows the server's ext text (the reply) in its ext view. */
	private void assertReplies(XListView lv) throws Exception {
		// Positions start at 1 to skip the header; with 10 articles they run from 1 to 10.
		for (int p = 1; p <= ids(lv).size(); p++) {
			Item item = (Item) lv.getItemAtPosition(p);
			View row = lv.getAdapter().getView(p, null, lv);
			TextView ext = (TextView) row.findViewById(R.id.ext);
			// A non-empty reply is required so that an empty ext view cannot pass the equality
			// check.
			assertFalse(item.getRead().isEmpty());
			assertEquals(item.getRead(), ext.getText().toString());
			assertEquals(View.VISIBLE, ext.getVisibility());
		}
	}

	/** The ids of the rows shown between header and footer. */
	private static List<String> ids(XListView lv) {
		List<String> ids = new ArrayList<String>();
		// Position 0 is the header and getCount() - 1 is the footer; with 12 entries, positions 1
		// to 10 are articles.
		for (int p = 1; p < lv.getCount() - 1; p++)
			ids.add(((Item) lv.getItemAtPosition(p)).getId());
		return ids;
	}

	private List<String> cache(String type) {
		// Reads the ids cached for one category straight from itemList and closes the helper's
		// connection again, as after the seed insert.
		Cursor c = MyDataBaseHelper.getReadDB(app).rawQuery("select id from itemList where type=?", new String[] { type });
		List<String> ids = new ArrayList<String>();
		while (c.moveToNext())
			ids.add(c.getString(0));
		c.close();
		MyDataBaseHelper.closeDB();
		return ids;
	}

	private static Callable<Boolean> rows(final XListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Exact equality: a list holding more than n rows does not satisfy the wait.
				return ids(lv).size() == n;
			}
		};
	}

	private static XListView awaitList(Activity a) throws Exception {
		XListView lv = (XListView) a.findViewById(R.id.listview);
		// Every list screen tested starts with a first page of ten rows.
		waitFor(rows(lv, 10));
		return lv;
	}

	/** Waits until n lists under root show rows, and maps them by category (article id / 100). */
	private static Map<String, XListView> awaitLists(final View root, final int n) throws Exception {
		final Map<String, XListView> map = new HashMap<String, XListView>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The map is rebuilt on every poll, so lists that have gone or changed their first
				// row are not kept.
				map.clear();
				collect(root, map);
				// Exactly n lists must show rows; if more are found, the wait cannot be met.
				return map.size() == n;
			}
		});
		return map;
	}

	private static void collect(View v, Map<String, XListView> map) {
		if (v instanceof XListView) {
			List<String> ids = ids((XListView) v);
			// Lists without rows are skipped. The key is the first id divided by 100, e.g. "605"
			// gives "6" and "1903" gives "19"; a non-numeric id would make parseInt throw.
			if (!ids.isEmpty())
				map.put(String.valueOf(Integer.parseInt(ids.get(0)) / 100), (XListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), map);
		}
	}

	private static List<String> sorted(Map<String, XListView> map) {
		List<String> keys = new ArrayList<String>(map.keySet());
		// The sort is by string, so "8" would come after "18"; the keys 15 to 18 sort as expected.
		java.util.Collections.sort(keys);
		return keys;
	}

	private static View footer(XListView lv) {
		// HeaderViewListAdapter returns the footer's own view for the last position, so clicking
		// it reaches the list's footer handling.
		return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
	}

	/** Taps the footer, as a user asks for the next page, and waits for n rows. */
	private static void loadMore(XListView lv, int n) throws Exception {
		footer(lv).performClick();
		waitFor(rows(lv, n));
	}

	/** Pulls while the server answers {} with no list, waits for the pull to end, and checks the cache kept its rows. */
	private void pullGetsReplyWithoutList(XListView lv, String type) throws Exception {
		// Port 0 takes a free port. The length of 2 sent in the headers matches the two bytes of
		// "{}".
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		bad.start();
		// Points the proxy port at this server so that the app's next request gets the empty
		// reply.
		System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
		pull(lv);
		View progress = lv.findViewById(R.id.xlistview_header_progressbar);
		// The header's progress bar shows right after the pull. Waiting for GONE proves the pull
		// ended even though the reply had no list.
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> progress.getVisibility() == View.GONE);
		bad.stop(0);
		// Restores the test server as the proxy so that later requests succeed.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// The category's cache still holds its ten ids after the reply without a list.
		assertEquals(server.articleIds(type).subList(0, 10), cache(type));
	}

	/** Drags the list down from its top by more than the header's height and lets go. */
	private static void pull(XListView lv) {
		long t = SystemClock.uptimeMillis();
		// One down and three moves drag from y 10 to y 300 at a fixed x, then the finger lifts at
		// 300.
		float[] ys = { 10, 100, 200, 300 };
		for (int k = 0; k < ys.length; k++)
			touch(lv, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, ys[k]);
		touch(lv, t, MotionEvent.ACTION_UP, 300);
	}

	private static void touch(XListView lv, long t, int action, float y) {
		// All events of one gesture share the down time t. The event is recycled once the list has
		// handled it.
		MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 20, y, 0);
		lv.onTouchEvent(e);
		e.recycle();
	}

	/** A failed first page shows the cached rows; a reply without a list ends the pull and keeps them; the footer then appends. */
	@Test
	public void failedRepliesShowCacheAndLeaveListUsable() throws Exception {
		// The first build fills the cache. Port 1 then makes every request fail, and the second
		// build must show the cached ten rows.
		awaitLists(Robolectric.buildActivity(KJXXActivity.class).setup().get().findViewById(R.id.pager), 2);
		List<String> all = server.articleIds("6");
		System.setProperty("http.proxyPort", "1");
		XListView lv = awaitLists(Robolectric.buildActivity(KJXXActivity.class).setup().get().findViewById(R.id.pager), 2).get("6");
		assertEquals(all.subList(0, 10), ids(lv));

		// After the reply without a list ends the pull, the footer, with the real server back,
		// appends to 15 and the cache holds all ids.
		pullGetsReplyWithoutList(lv, "6");
		loadMore(lv, 15);
		assertEquals(all, cache("6"));
	}

	/** On 创客空间 and channel lists a reply without a list ends the pull and keeps the cache; the footer then appends. */
	@Test
	public void listScreensEndPullOnReplyWithoutList() throws Exception {
		Intent ck = new Intent(app, CK_ItemActivity.class).putExtra("title", "项目路演").putExtra("type_id", "11");
		XListView lv = awaitList(Robolectric.buildActivity(CK_ItemActivity.class, ck).setup().get());
		// The same sequence for the 项目路演 list (type 11) and then the channel list (type 101).
		pullGetsReplyWithoutList(lv, "11");
		loadMore(lv, 15);
		Intent pd = new Intent(app, PD_ListActivity.class).putExtra("title", "青岛科技").putExtra("type_id", "101");
		lv = awaitList(Robolectric.buildActivity(PD_ListActivity.class, pd).setup().get());
		pullGetsReplyWithoutList(lv, "101");
		loadMore(lv, 15);
	}

	/** A failed count request on 科技计划 shows the counts cached before. */
	@Test
	public void kjjhFailedCountsKeepCachedOnes() throws Exception {
		Robolectric.buildActivity(KJGLActivity.class).setup();
		// The first build stores the counts under kjjh_count; the wait ends once that text
		// contains list.
		waitFor(() -> prefs().getString("kjjh_count", "").contains("list"));
		// With requests failing, the counts must come from the stored text, and the proxy port is
		// restored afterwards.
		System.setProperty("http.proxyPort", "1");
		final KJGLActivity a = Robolectric.buildActivity(KJGLActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.item_layout).getVisibility() == View.VISIBLE);
		assertEquals("15", text(a, R.id.item_count1));
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}
}
