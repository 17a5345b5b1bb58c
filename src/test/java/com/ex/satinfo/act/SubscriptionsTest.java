/*
 * Robolectric tests for the search screens, the subscription centre, the channel info and channel
 * list screens and the my-subscriptions grid. Each test drives an activity through its views, then
 * checks what it shows and what the test server logged. Each activity is built by the test itself.
 * An action is checked by reading the intent it started rather than by following it, and that
 * intent or its extras are then fed by hand into the next screen. The helpers wait for list
 * adapters, reach rows after idling the main looper and count search requests in the server log.
 * Tests that call login() then check the server's subscriptions for uid 1.
 */
package com.ex.satinfo.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import com.ex.satinfo.AppTest;
import com.ex.satinfo.DetailsActivity;
import com.ex.satinfo.DetailsActivity_pd;
import com.ex.satinfo.MainActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.model.DYItem;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.model.SearchResult;
import com.ex.satinfo.user.LoginActivity;
import com.ex.satinfo.utils.NetworkHandle;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionsTest extends AppTest {

	/** Waits until the list or grid of the activity has an adapter with at least n rows. */
	private static AbsListView list(Activity a, int id, final int n) throws Exception {
		// The adapter may still be null right after setup, so the condition checks it before
		// getCount. Because the view is looked up once, each poll re-reads the same list. For a
		// ListView, n counts adapter rows, and header and footer views are among them.
		final AbsListView lv = (AbsListView) a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() >= n;
			}
		});
		return lv;
	}

	/**
	 * Idling the main looper first runs pending layout and adapter work. The adapter position is
	 * then turned into a child index by subtracting the first visible position, so a row that is
	 * not laid out comes back null.
	 */
	private static View row(AbsListView lv, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	/**
	 * The position is passed as both position and id, so listeners that read either one get the
	 * same value.
	 */
	private static void clickRow(AbsListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, pos);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent and fails unless it targets class c. The intent is returned so
	 * callers can read its extras.
	 */
	private static Intent started(Activity a, Class<?> c) {
		Intent i = next(a);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Header and footer rows make the list's adapter a HeaderViewListAdapter, and unwrapping it
	 * leaves only the data rows. In channelListPagesAndOpensDetails the list sees 12 rows while
	 * the wrapped adapter holds 10.
	 */
	private static Adapter wrapped(AbsListView lv) {
		Adapter ad = lv.getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/**
	 * Both search screens use the same editText and search ids, so this helper serves
	 * SearchAcitivity and MyDYActivity alike.
	 */
	private static void type(Activity a, String key) {
		((EditText) a.findViewById(R.id.editText)).setText(key);
		click(a, R.id.search);
	}

	/**
	 * Counts logged requests to article_search.aspx, so tests can check that no search, or exactly
	 * two, reached the server.
	 */
	private int searches() {
		int n = 0;
		for (String r : server.requests())
			if (r.startsWith("article_search.aspx"))
				n++;
		return n;
	}

	@Test
	public void searchFindsChineseKeywordMarkedAndOpensDetails() throws Exception {
		// Only the screen opened by CKKJActivity's top-right button is checked here; the search
		// screen is then built on its own.
		Activity ck = Robolectric.buildActivity(CKKJActivity.class).setup().get();
		click(ck, R.id.top_right_btn);
		started(ck, SearchAcitivity.class);

		Activity a = Robolectric.buildActivity(SearchAcitivity.class).setup().get();
		type(a, "路演");
		AbsListView lv = list(a, R.id.listview, 1);
		// The server log shows each request as the file name plus its parameter map, so this
		// checks uid 0 and the keyword exactly as sent.
		assertTrue(server.requests().contains("article_search.aspx?{uid=0, word=路演}"));
		for (int i = 0; i < lv.getCount(); i++)
			assertTrue(((SearchResult) lv.getItemAtPosition(i)).getName().contains("路演"));
		SearchResult first = (SearchResult) lv.getItemAtPosition(0);
		Spanned name = (Spanned) ((TextView) row(lv, 0).findViewById(R.id.name)).getText();
		// Exactly one ForegroundColorSpan is expected, and it must start where the keyword first
		// occurs in the result's name.
		ForegroundColorSpan[] marks = name.getSpans(0, name.length(), ForegroundColorSpan.class);
		assertEquals(1, marks.length);
		assertEquals(first.getName().indexOf("路演"), name.getSpanStart(marks[0]));

		clickRow(lv, 0);
		assertEquals(first.getId(), started(a, DetailsActivity.class).getStringExtra("id"));
	}

	@Test
	public void emptyKeywordToastsAndSendsNothing() throws Exception {
		Activity a = Robolectric.buildActivity(SearchAcitivity.class).setup().get();
		// Empty text is refused with a toast on the first search screen. The same is then checked
		// on MyDYActivity after login().
		type(a, "");
		waitForToast("请填写关键字");
		login();
		Activity my = Robolectric.buildActivity(MyDYActivity.class).setup().get();
		type(my, "");
		// Two toasts, no intent started from the grid screen and zero search requests show that
		// both refusals happened before any network call.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(null, next(my));
		assertEquals(0, searches());
	}

	@Test
	public void subscriptionCentreTogglesAndFollowsChannelInfo() throws Exception {
		login();
		Activity a = Robolectric.buildActivity(DYZXActivity.class).setup().get();
		final AbsListView lv = list(a, R.id.listview, 3);
		// The DYItem objects are held directly, so the toggle can be seen by polling the same
		// objects the adapter renders.
		final DYItem first = (DYItem) lv.getItemAtPosition(0), second = (DYItem) lv.getItemAtPosition(1);
		assertEquals("101", first.getId());
		assertTrue(first.getIs_love());
		assertFalse(second.getIs_love());

		// Tapping the state icon on row 1 subscribes user 1 to channel 102. The wait ends once
		// that item's is_love turns true, and the icon must then come from icon_dy_added.
		row(lv, 1).findViewById(R.id.state).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return second.getIs_love();
			}
		});
		assertTrue(server.subscriptions("1").contains("102"));
		assertEquals(R.drawable.icon_dy_added, shadowOf(
				((ImageView) row(lv, 1).findViewById(R.id.state)).getDrawable()).getCreatedFromResId());

		clickRow(lv, 0);
		// Row 0 opens the channel info screen for a result, with type_id 101 in its intent. That
		// same intent is then used to build PDInfoActivity directly.
		IntentForResult info = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("101", info.intent.getStringExtra("type_id"));
		final Activity pd = Robolectric.buildActivity(PDInfoActivity.class, info.intent).setup().get();
		// Row 0 of the info list holds the subscribe control. Channel 101 starts subscribed, so
		// this tap cancels the subscription, and the wait ends when the result code becomes 101.
		row(list(pd, R.id.listview, 2), 0).findViewById(R.id.state_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(pd).getResultCode() == 101;
			}
		});
		// Handing result 101 back to the centre by hand must clear is_love on the first item.
		shadowOf(a).receiveResult(info.intent, 101, null);
		assertFalse(first.getIs_love());
	}

	@Test
	public void channelInfoSubscribeButtonTogglesCountAndResult() throws Exception {
		login();
		// The screen is built straight from an intent carrying type_id, title and an icon URL on
		// the test host.
		Intent in = new Intent(app, PDInfoActivity.class).putExtra("type_id", "102").putExtra("title", "创新创业")
				.putExtra("icon", AppServer.HOST + "/img/ch102.png");
		final Activity a = Robolectric.buildActivity(PDInfoActivity.class, in).setup().get();
		AbsListView lv = list(a, R.id.listview, 2);
		View top = row(lv, 0);
		assertEquals("创新创业", text(top, R.id.name));
		// The count line is the server's article total for the channel followed by " 篇文章". The
		// love text holds the subscriber count, read here as the baseline.
		assertEquals(server.articleIds("102").size() + " 篇文章", text(top, R.id.count));
		int subs = Integer.parseInt(text(top, R.id.love));

		// The first tap subscribes: it must show the success toast, set RESULT_OK, add the channel
		// to user 1's list and raise the shown count by one.
		top.findViewById(R.id.state_layout).performClick();
		waitForToast("订阅成功");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(server.subscriptions("1").contains("102"));
		assertEquals(String.valueOf(subs + 1), text(row(lv, 0), R.id.love));
		assertEquals("已订阅", text(row(lv, 0), R.id.state_text));

		// The second tap reverses each of these, and the result code after a cancel is 101 rather
		// than RESULT_OK.
		row(lv, 0).findViewById(R.id.state_layout).performClick();
		waitForToast("取消订阅成功");
		assertEquals(101, shadowOf(a).getResultCode());
		assertFalse(server.subscriptions("1").contains("102"));
		assertEquals(String.valueOf(subs), text(row(lv, 0), R.id.love));

		// Row 1 is the first article under the header row, so it opens the server's first article
		// id.
		clickRow(lv, 1);
		assertEquals(server.articleIds("102").get(0), started(a, DetailsActivity.class).getStringExtra("id"));
	}

	@Test
	public void loggedOutGoesToCentreAndLogin() throws Exception {
		// Without login() the main screen's top-right button opens the subscription centre. After
		// login, the same button opens MyDYActivity (see mySubscriptionsGridRefreshesAndSearches).
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.top_right_btn);
		started(main, DYZXActivity.class);

		Activity a = Robolectric.buildActivity(DYZXActivity.class).setup().get();
		// Subscribe taps on both screens lead to LoginActivity instead. The closing loop checks
		// that no subscription_cmd request was sent.
		row(list(a, R.id.listview, 3), 0).findViewById(R.id.state).performClick();
		started(a, LoginActivity.class);

		Intent in = new Intent(app, PDInfoActivity.class).putExtra("type_id", "101").putExtra("icon", AppServer.HOST + "/img/ch101.png");
		Activity pd = Robolectric.buildActivity(PDInfoActivity.class, in).setup().get();
		row(list(pd, R.id.listview, 2), 0).findViewById(R.id.state_layout).performClick();
		started(pd, LoginActivity.class);
		for (String r : server.requests())
			assertFalse(r, r.startsWith("subscription_cmd"));
	}

	@Test
	public void offlineScreensShowCachedChannels() throws Exception {
		// The first two loads run online. After offline() the same screens must show the same
		// channels while the request count stays at sent.
		login();
		list(Robolectric.buildActivity(DYZXActivity.class).setup().get(), R.id.listview, 3);
		list(Robolectric.buildActivity(MyDYActivity.class).setup().get(), R.id.gridView, 2);
		int sent = server.requests().size();
		offline();
		AbsListView centre = list(Robolectric.buildActivity(DYZXActivity.class).setup().get(), R.id.listview, 3);
		assertEquals("102", ((DYItem) centre.getItemAtPosition(1)).getId());
		AbsListView grid = list(Robolectric.buildActivity(MyDYActivity.class).setup().get(), R.id.gridView, 2);
		assertEquals("青岛科技", text(row(grid, 0), R.id.name));
		assertEquals(sent, server.requests().size());
	}

	/** 科技计划's counts are cached apart from the subscription centre's channels. */
	@Test
	public void kjjhCountsLeaveTheCachedChannels() throws Exception {
		// KJGLActivity's load counts as done once item_layout is visible. After going offline, the
		// centre must still list channel 102 second.
		login();
		list(Robolectric.buildActivity(DYZXActivity.class).setup().get(), R.id.listview, 3);
		final View chooser = Robolectric.buildActivity(KJGLActivity.class).setup().get().findViewById(R.id.item_layout);
		waitFor(() -> chooser.getVisibility() == View.VISIBLE);
		offline();
		AbsListView centre = list(Robolectric.buildActivity(DYZXActivity.class).setup().get(), R.id.listview, 3);
		assertEquals("102", ((DYItem) centre.getItemAtPosition(1)).getId());
	}

	@Test
	public void mySubscriptionsGridRefreshesAndSearches() throws Exception {
		login();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.top_right_btn);
		started(main, MyDYActivity.class);

		ActivityController<MyDYActivity> c = Robolectric.buildActivity(MyDYActivity.class).setup();
		Activity a = c.get();
		// The grid has two cells: cell 0 opens the channel list for 101, and cell 1 opens the
		// subscription centre.
		final AbsListView grid = list(a, R.id.gridView, 2);
		assertEquals(2, grid.getCount());
		clickRow(grid, 0);
		assertEquals("101", started(a, PD_ListActivity.class).getStringExtra("type_id"));
		clickRow(grid, 1);
		started(a, DYZXActivity.class);

		// Channel 103 is added through the network helper rather than through the screen. A pause
		// and resume must then reload the grid to three cells, with the new channel at index 1.
		NetworkHandle.requestByGet("subscription_cmd.aspx?uid=1&id=103");
		c.pause().resume();
		list(a, R.id.gridView, 3);
		assertEquals("知识产权", text(row(grid, 1), R.id.name));

		// Searching from the grid does not search in place. It starts DYSearchAcitivity with the
		// keyword in the key extra.
		type(a, "科技");
		assertEquals("科技", started(a, DYSearchAcitivity.class).getStringExtra("key"));
	}

	@Test
	public void channelListPagesAndOpensDetails() throws Exception {
		Intent in = new Intent(app, PD_ListActivity.class).putExtra("type_id", "101").putExtra("title", "青岛科技");
		Activity a = Robolectric.buildActivity(PD_ListActivity.class, in).setup().get();
		// The list must reach 12 adapter rows: 10 articles plus a header and the footer that loads
		// more.
		final ListView lv = (ListView) list(a, R.id.listview, 12);
		List<String> ids = server.articleIds("101");
		assertEquals(10, wrapped(lv).getCount());
		// The last adapter view is the footer, and clicking it fetches the next page. The wrapped
		// adapter then holds 15 rows, with row 14 matching the server's fifteenth id.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wrapped(lv).getCount() == 15;
			}
		});
		assertEquals(ids.get(14), ((Item) wrapped(lv).getItem(14)).getId());

		// Position 0 is the header, so position 1 is the first article and opens ids.get(0) in
		// DetailsActivity_pd.
		lv.performItemClick(null, 1, 1);
		assertEquals(ids.get(0), started(a, DetailsActivity_pd.class).getStringExtra("id"));
	}

	@Test
	public void subscriptionSearchListsResultsForItsKey() throws Exception {
		Intent in = new Intent(app, DYSearchAcitivity.class).putExtra("key", "科技");
		Activity a = Robolectric.buildActivity(DYSearchAcitivity.class, in).setup().get();
		AbsListView lv = list(a, R.id.listview, 1);
		// The key extra is searched as soon as the screen is created, with no typing.
		assertTrue(server.requests().contains("article_search.aspx?{uid=0, word=科技}"));
		SearchResult first = (SearchResult) lv.getItemAtPosition(0);
		assertTrue(first.getName().contains("科技"));
		clickRow(lv, 0);
		assertEquals(first.getId(), started(a, DetailsActivity.class).getStringExtra("id"));
	}

	@Test
	public void searchesSendKeywordsWithAmpersandOrPlusWhole() throws Exception {
		// "R&D" and "C++" must each reach the server as one whole word parameter, not cut at & and
		// not with + turned into spaces. The wait lets both searches land before the log is
		// checked.
		type(Robolectric.buildActivity(SearchAcitivity.class).setup().get(), "R&D");
		Intent in = new Intent(app, DYSearchAcitivity.class).putExtra("key", "C++");
		Robolectric.buildActivity(DYSearchAcitivity.class, in).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return searches() == 2;
			}
		});
		assertTrue(server.requests().contains("article_search.aspx?{uid=0, word=R&D}"));
		assertTrue(server.requests().contains("article_search.aspx?{uid=0, word=C++}"));
	}
}
