/*
 * Exercises the article screens DetailsActivity and DetailsActivity_pd and the picture viewer
 * ShowImageActivity against the test server. cacheList fills the itemList table with one page of a
 * type, and start passes that table, the article id and the type as extras. open then waits,
 * through waitShown, until the shown read count equals the server's count, which marks the article
 * request as done. The tests read the title, the position, the WebView HTML and the attachment
 * link, follow picture links, page with previous and next, favourite, share and go offline. They
 * also drive pinch and drag gestures through touch.
 */
package com.ex.satinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.ex.satinfo.db.CVHelper;
import com.ex.satinfo.db.MyDataBaseHelper;
import com.ex.satinfo.user.LoginActivity;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.view.TouchImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DetailsTest extends AppTest {

	/**
	 * These picture URLs appear in the server's article 1909. Both are expected in the rewritten
	 * HTML and in the viewer's picture list.
	 */
	private static final String PIC1 = AppServer.HOST + "/img/a1909_1.png", PIC2 = AppServer.HOST + "/img/a1909_2.png";

	/** Caches the first page of a type in itemList as the list screens do; returns that page. */
	private JSONArray cacheList(String type) throws Exception {
		// The request fetches page 0 of the type as user 0. Each row is stored through
		// CVHelper.getCV, tagged with the type, and the database is closed after the inserts.
		JSONArray list = new JSONObject(NetworkHandle.requestByGet("article_list.aspx?uid=0&type_id=" + type + "&id=0"))
				.getJSONArray("list");
		SQLiteDatabase db = MyDataBaseHelper.getWriteDB(app);
		for (int i = 0; i < list.length(); i++)
			db.insert("itemList", null, CVHelper.getCV(list.getJSONObject(i), type));
		MyDataBaseHelper.closeDB();
		return list;
	}

	/**
	 * The extras name itemList as the table, so previous and next can walk the rows that cacheList
	 * inserted. setup takes the activity through create, start, resume and visible.
	 */
	private <T extends Activity> T start(Class<T> c, String id, String type) {
		Intent it = new Intent(app, c).putExtra("id", id).putExtra("table", "itemList").putExtra("type", type);
		return Robolectric.buildActivity(c, it).setup().get();
	}

	private <T extends Activity> T open(Class<T> c, String id, String type) throws Exception {
		T a = start(c, id, type);
		waitShown(a, id);
		return a;
	}

	/** Waits until the screen shows the read count the server has just counted for id. */
	private void waitShown(final Activity a, final String id) throws Exception {
		// Each open adds one read on the server, so a match with its current count means this
		// screen's request has returned and been shown. A fixed number here would race the
		// background load.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.details_read_number_value).equals(String.valueOf(server.readCount(id)));
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static WebView web(Activity a) {
		// The WebView is reached as child 0 of web_layout, not by an id.
		return (WebView) ((ViewGroup) a.findViewById(R.id.web_layout)).getChildAt(0);
	}

	private static String html(Activity a) {
		// Robolectric records the last loadDataWithBaseURL call, and its data is the HTML the
		// screen generated.
		return shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
	}

	private static int icon(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource the ImageView was set from, so icon
		// state is compared as resource ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsArticleWithLinkedPicturesAndAttachmentAndStoresIt() throws Exception {
		// Row 8 of the first page is the one whose name becomes the 1909 title below.
		JSONObject row = cacheList("19").getJSONObject(8);
		// The count is read before opening because opening adds one, so the screen must show read
		// + 1.
		int read = server.readCount("1909");
		DetailsActivity a = open(DetailsActivity.class, "1909", "19");

		assertEquals(row.getString("name"), text(a, R.id.details_article_title));
		assertEquals(String.valueOf(read + 1), text(a, R.id.details_read_number_value));
		// The shown date is the first ten characters of the list row's time.
		assertEquals(row.getString("time").substring(0, 10), text(a, R.id.details_add_time_value));
		assertEquals("当前位置 : 科技信息 | ", text(a, R.id.weizhi));
		assertEquals("科技资讯", text(a, R.id.weizhi_value));
		String html = html(a);
		// Each picture is wrapped in a link to itself and scaled to the page width with width 100%
		// and height auto.
		assertTrue(html, html.contains("<a href=\"" + PIC1 + "\"><img src=\"" + PIC1 + "\" width=\"100%\" height=\"auto\" /></a>"));
		assertTrue(html, html.contains("<a href=\"" + PIC2 + "\"><img src=\"" + PIC2 + "\""));
		TextView link = (TextView) ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildAt(0);
		assertTrue(link.getText().toString().startsWith("附件："));
		URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
		assertEquals(AppServer.HOST + "/files/1909.doc", spans[0].getURL());

		// Opening the article also saves its title and the generated HTML into itemDetails. The
		// offline test relies on that stored copy.
		Cursor c = MyDataBaseHelper.getReadDB(app).rawQuery("select title, content from itemDetails where id=?",
				new String[] { "1909" });
		assertTrue(c.moveToFirst());
		assertEquals(row.getString("name"), c.getString(0));
		assertEquals(html, c.getString(1));
		c.close();
		MyDataBaseHelper.closeDB();

		// a picture link opens the viewer over the article's pictures
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), PIC2);
		Intent viewer = next(a);
		assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(PIC2, viewer.getStringExtra("image"));
		assertEquals(Arrays.asList(PIC1, PIC2), viewer.getStringArrayListExtra("list"));
	}

	@Test
	public void previousAndNextWalkTheCachedListAndStopAtItsEnds() throws Exception {
		JSONArray list = cacheList("19");
		// 1902 is the second cached row, so left reaches 1901, the first row. One more left finds
		// no row and only shows the end-of-list toast.
		DetailsActivity a = open(DetailsActivity.class, "1902", "19");
		click(a, R.id.tools_left);
		waitShown(a, "1901");
		assertEquals(list.getJSONObject(0).getString("name"), text(a, R.id.details_article_title));
		click(a, R.id.tools_left);
		assertEquals("没有更多文章!", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// 1910 is the last cached row, so right shows the same toast, while left goes back to
		// 1909.
		DetailsActivity b = open(DetailsActivity.class, "1910", "19");
		click(b, R.id.tools_right);
		assertEquals("没有更多文章!", ShadowToast.getTextOfLatestToast());
		click(b, R.id.tools_left);
		waitShown(b, "1909");
	}

	@Test
	public void favouriteShareAndHome() throws Exception {
		// Favourites need a logged-in user; login stores user id 1, and the server's favourites
		// are checked for that id.
		login();
		cacheList("19");
		// The share count is captured before sharing, and the share must add exactly one to it.
		int shares = server.shareCount("1909");
		DetailsActivity a = open(DetailsActivity.class, "1908", "19");
		click(a, R.id.tools_right);
		waitShown(a, "1909");
		// The screen reaches 1909 by paging right from 1908, so the favourite icon must reflect
		// the new article, which starts not favoured.
		assertEquals(R.drawable.tools_love_off, icon(a, R.id.tools_mycollect));
		click(a, R.id.tools_mycollect);
		waitForToast("收藏成功");
		assertTrue(server.favorites("1").contains("1909"));
		assertEquals(R.drawable.tools_love, icon(a, R.id.tools_mycollect));

		click(a, R.id.tools_sharefirend);
		assertEquals(View.VISIBLE, a.findViewById(R.id.share_layout).getVisibility());
		click(a, R.id.share3);
		// Platform.lastName and lastParams hold the platform and parameters of the latest share.
		// They are checked against the shown title and a URL ending in the article id.
		assertEquals(SinaWeibo.NAME, Platform.lastName);
		assertEquals(text(a, R.id.details_article_title), Platform.lastParams.title);
		assertTrue(Platform.lastParams.url.endsWith("?id=1909"));
		// The share count changes through a background request, so it is polled rather than
		// asserted at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.shareCount("1909") == shares + 1;
			}
		});

		click(a, R.id.tools_mycollect);
		waitForToast("取消收藏成功");
		assertFalse(server.favorites("1").contains("1909"));
		assertEquals(R.drawable.tools_love_off, icon(a, R.id.tools_mycollect));
		click(a, R.id.tools_home);
		assertTrue(a.isFinishing());
		// Home finishes the screen with RESULT_OK instead of starting another activity.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void favouriteLoggedOutAsksForLogin() throws Exception {
		DetailsActivity a = open(DetailsActivity.class, "1909", "19");
		click(a, R.id.tools_mycollect);
		assertEquals(app.getString(R.string.pleaselogin), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		// When logged out, no favourite request may reach the server.
		for (String r : server.requests())
			assertFalse(r, r.startsWith("favorite_main"));
	}

	@Test
	public void offlineShowsStoredCopyOrReloadPicture() throws Exception {
		// Article 1909 is opened online first so that itemDetails holds it. The NetworkInfo is
		// saved before going offline so it can be restored later.
		DetailsActivity online = open(DetailsActivity.class, "1909", null);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		offline();

		// Offline, start is used instead of open because no fresh read count can arrive. The
		// stored copy must match the online screen field for field, including the picture list.
		DetailsActivity a = start(DetailsActivity.class, "1909", null);
		assertEquals(text(online, R.id.details_article_title), text(a, R.id.details_article_title));
		assertEquals(text(online, R.id.details_read_number_value), text(a, R.id.details_read_number_value));
		assertEquals("当前位置 : 科技信息 | ", text(a, R.id.weizhi));
		assertEquals(html(online), html(a));
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), PIC1);
		assertEquals(Arrays.asList(PIC1, PIC2), next(a).getStringArrayListExtra("list"));

		// 1908 was never stored, so its article view is hidden and the reload picture shows
		// instead. Tapping the picture while offline only shows the network-error toast; once
		// connectivity returns, the same tap loads the article and swaps the two views.
		DetailsActivity b = start(DetailsActivity.class, "1908", null);
		assertEquals(View.GONE, b.findViewById(R.id.details_scrollView).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.details_net_image).getVisibility());
		click(b, R.id.details_net_image);
		assertEquals(app.getString(R.string.wangluoyichang), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		click(b, R.id.details_net_image);
		waitShown(b, "1908");
		assertEquals(View.VISIBLE, b.findViewById(R.id.details_scrollView).getVisibility());
		assertEquals(View.INVISIBLE, b.findViewById(R.id.details_net_image).getVisibility());
	}

	@Test
	public void channelDetailsShowOneLinePosition() throws Exception {
		login();
		// DetailsActivity_pd shows the position in weizhi_value alone. After paging, it must
		// favourite and share the article it paged to, 10104, not the one it opened.
		cacheList("101");
		DetailsActivity_pd a = open(DetailsActivity_pd.class, "10103", "101");
		assertEquals("订阅   青岛科技", text(a, R.id.weizhi_value));
		String pic = AppServer.HOST + "/img/a10103_2.png";
		assertTrue(html(a), html(a).contains("<a href=\"" + pic + "\"><img src=\"" + pic + "\""));
		click(a, R.id.tools_right);
		waitShown(a, "10104");
		click(a, R.id.tools_mycollect);
		waitForToast("收藏成功");
		assertTrue(server.favorites("1").contains("10104"));
		click(a, R.id.share3);
		assertTrue(Platform.lastParams.url.endsWith("?id=10104"));
	}

	@Test
	public void picturesOfEveryFormAreScaledAndLinkedAndOtherLinksDoNotCrash() throws Exception {
		cacheList("19");
		String p1 = AppServer.HOST + "/img/p1.png", p2 = AppServer.HOST + "/img/p2.png",
				p3 = AppServer.HOST + "/img/p3.png", p4 = AppServer.HOST + "/img/p4.png?w=600";
		// With checkActivities(true), startActivity throws when no activity resolves the intent,
		// so the mailto link below checks that the screen copes with that case instead of
		// crashing.
		shadowOf(app).checkActivities(true);
		// Both detail screens must rewrite pictures the same way.
		for (Class<? extends Activity> c : Arrays.asList(DetailsActivity.class, DetailsActivity_pd.class)) {
			Activity a = open(c, "1908", "19");
			// side by side: a picture with a caption, one half the page wide closed by a plain '>',
			// one whose attributes break over a line (left as it is) and one with a query
			server.setBody("<img src=\"" + p1 + "\" width=\"600\" alt=\"the new laboratory\" /><img src=\"" + p2 + "\" width=\""
					+ a.findViewById(R.id.web_layout).getWidth() / 2 + "\"><img src=\"" + p3 + "\"\nwidth=\"300\" /><img src=\""
					+ p4 + "\" width=\"600\" />");
			// The body is set before paging right, so the 1909 load receives it.
			click(a, R.id.tools_right);
			waitShown(a, "1909");
			// Expected rewrite: p1 at width 600 becomes 100%, and p2 at half the web_layout width
			// becomes 70%. p3, whose attributes break over a line, keeps its markup and gets no
			// link. p4 keeps its query in both href and src. The output ends with a closing
			// paragraph tag.
			assertTrue(html(a), html(a).endsWith("<a href=\"" + p1 + "\"><img src=\"" + p1 + "\" width=\"100%\" height=\"auto\" /></a>"
					+ "<a href=\"" + p2 + "\"><img src=\"" + p2 + "\" width=\"70%\" height=\"auto\"></a><img src=\"" + p3
					+ "\"\nwidth=\"300\" /><a href=\"" + p4 + "\"><img src=\"" + p4 + "\" width=\"100%\" height=\"auto\" /></a></p>"));
			// Returning true means the screen handled the URL itself rather than letting the
			// WebView load it.
			assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), p4));
			// PIC1 and PIC2 from earlier in the page come first, then p1, p2 and p4. p3, left
			// unlinked, is not listed.
			assertEquals(Arrays.asList(PIC1, PIC2, p1, p2, p4), next(a).getStringArrayListExtra("list"));
			// a link that no installed app opens
			assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "mailto:office@example.com"));
		}
	}

	/**
	 * Element 0 of the 3x3 image matrix is the x scale, used here as the zoom factor.
	 */
	private static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[0];
	}

	/**
	 * Event times must increase from one touch to the next. Starting at 1000 and adding 20 per
	 * event keeps them ordered across tests in the same JVM.
	 */
	private static long time = 1000;

	/**
	 * xy holds one x,y pair per pointer, and pointer ids are their indexes; for example, four
	 * values make a two-finger event with ids 0 and 1.
	 */
	private static void touch(View v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		time += 20;
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void viewerOpensAtPictureZoomsPansAndHandsEdgeSwipeToPager() throws Exception {
		// When the requested image is not in the list, the pager holds a single page.
		Intent it = new Intent(app, ShowImageActivity.class).putExtra("image", "http://x/other.png")
				.putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList(PIC1, PIC2)));
		assertEquals(1, ((ViewPager) Robolectric.buildActivity(ShowImageActivity.class, it).setup().get()
				.findViewById(R.id.pager)).getAdapter().getCount());

		// With PIC2 in the list, the viewer opens at PIC2's index, 1.
		it.putExtra("image", PIC2).putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList(PIC1, PIC2)));
		final ShowImageActivity a = Robolectric.buildActivity(ShowImageActivity.class, it).setup().visible().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		final TouchImageView v = a.views.get(1);
		// The picture loads in the background, and the view must also be laid out before its fit
		// scale can be read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getDrawable() != null && v.getWidth() > 0;
			}
		});
		View root = a.getWindow().getDecorView();
		float fit = scale(v);
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		// a vertical pinch: the pager takes only horizontal drags
		touch(root, MotionEvent.ACTION_DOWN, cx, cy - 20);
		// ACTION_POINTER_DOWN with index 1 shifted into the action adds the second finger. Each of
		// the ten moves spreads the fingers 10 px further each way, from 40 to 240 px apart.
		touch(root, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 20, cx, cy + 20);
		for (int i = 1; i <= 10; i++)
			touch(root, MotionEvent.ACTION_MOVE, cx, cy - 20 - 10 * i, cx, cy + 20 + 10 * i);
		touch(root, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 120, cx, cy + 120);
		touch(root, MotionEvent.ACTION_UP, cx, cy - 120);
		// Spreading the fingers sixfold must zoom more than 20% past the fit scale. The zoomed
		// picture has a negative x translation and getIsNone is false.
		assertTrue(scale(v) > fit * 1.2f);
		assertTrue(v.getTransX() < 0);
		assertFalse(v.getIsNone());

		float before = v.getTransX();
		touch(root, MotionEvent.ACTION_DOWN, cx, cy);
		touch(root, MotionEvent.ACTION_MOVE, cx + 30, cy);
		touch(root, MotionEvent.ACTION_UP, cx + 30, cy);
		// A 30 px drag while zoomed pans the picture by 30 px, within 1, and the pager stays on
		// page 1.
		assertEquals(before + 30, v.getTransX(), 1);
		assertEquals(1, pager.getCurrentItem());

		// dragged to its edge, the picture lets the pager take the swipe to the previous page
		touch(root, MotionEvent.ACTION_DOWN, cx, cy);
		// Five 40 px moves add up to 200 px, more than the zoomed picture can pan right, so
		// getIsNone turns true and the release leaves the pager on page 0.
		for (int i = 1; i <= 5; i++)
			touch(root, MotionEvent.ACTION_MOVE, cx + 40 * i, cy);
		assertTrue(v.getIsNone());
		touch(root, MotionEvent.ACTION_UP, cx + 200, cy);
		assertEquals(0, pager.getCurrentItem());
		// shown again, the picture is back to fit
		pager.setCurrentItem(1);
		// Back on page 1, the picture is at the fit scale measured before the pinch.
		assertEquals(fit, scale(v), 0.001);
		assertTrue(v.getIsNone());
	}
}
