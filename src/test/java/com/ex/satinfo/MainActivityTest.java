/*
 * Tests the home screen MainActivity against the test server: the first load and its caching as
 * type 99 in itemList, the banner and its timer, the first-run hints, the section tiles and the
 * left menu with its login-dependent items. It also covers the settings switches, sharing, the
 * version check, the stored theme and the double back press. Each home() call builds a fresh
 * activity that reads whatever preferences and database rows earlier calls left. timersSince finds
 * the Timer threads started during a test, which lets the banner tests check whether the banner's
 * timer ends.
 */
package com.ex.satinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import appserver.AppServer;

import com.ex.satinfo.act.*;
import com.ex.satinfo.db.MyDataBaseHelper;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.user.LoginActivity;
import com.ex.satinfo.user.RegisterActivity;
import com.ex.satinfo.user.UserInfoActivity;
import com.ex.satinfo.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen. */
public class MainActivityTest extends AppTest {

	private MainActivity home() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list is filled by background work, so the helper waits until the adapter is set.
		waitFor(() -> list(a).getAdapter() != null);
		return a;
	}

	private static ListView list(MainActivity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	private static void opens(MainActivity a, int id, Class<?> screen) {
		click(a, id);
		assertEquals(screen.getName(), next(a).getComponent().getClassName());
	}

	private static int res(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeLoadsCachesShowsAndOpensArticleWithFirstRunHints() throws Exception {
		MainActivity a = home();
		// The first run stores the home reply under the main preference key. It also caches 8 list
		// rows in itemList as type 99, the first with id 1901.
		assertTrue(prefs().getString("main", "").contains("new_news"));
		Cursor c = MyDataBaseHelper.getReadDB(a).rawQuery("select id from itemList where type = ?", new String[] { "99" });
		assertEquals(8, c.getCount());
		c.moveToFirst();
		assertEquals("1901", c.getString(0));
		c.close();

		ListView lv = list(a);
		// Position 0 is the header row, which holds the news line, the banner pager and its 3
		// dots.
		View top = lv.getAdapter().getView(0, null, lv);
		assertTrue(((TextView) top.findViewById(R.id.news_text)).getText().toString().startsWith("关于开展科技统计工作的通知"));
		ViewGroup dots = (ViewGroup) top.findViewById(R.id.viewGroup);
		assertEquals(3, dots.getChildCount());
		ViewPager banner = (ViewPager) top.findViewById(R.id.pager);
		// Turning the banner to page 1 colours dot 1 with blue_line_color and leaves dot 0 another
		// colour.
		banner.setCurrentItem(1);
		int blue = a.getResources().getColor(R.color.blue_line_color);
		assertEquals(blue, ((ColorDrawable) dots.getChildAt(1).getBackground()).getColor());
		assertFalse(blue == ((ColorDrawable) dots.getChildAt(0).getBackground()).getColor());
		((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
		assertEquals("http://app-server.example/news/1.html", next(a).getDataString());

		// Row 1 shows a date and a picture; row 2 has both views gone.
		View row1 = lv.getAdapter().getView(1, null, lv), row2 = lv.getAdapter().getView(2, null, lv);
		assertEquals("2026-12-01", ((TextView) row1.findViewById(R.id.time)).getText().toString());
		assertEquals(View.VISIBLE, row1.findViewById(R.id.image).getVisibility());
		assertEquals(View.GONE, row2.findViewById(R.id.time).getVisibility());
		assertEquals(View.GONE, row2.findViewById(R.id.image).getVisibility());
		// Clicking row 1 opens article 1901 with type 99, the type the home list is cached under.
		lv.performItemClick(row1, 1, 1);
		Intent details = next(a);
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1901", details.getStringExtra("id"));
		assertEquals("99", details.getStringExtra("type"));

		// On a first run hint1 shows. Tapping it hides it and shows hint2, which closes on a tap
		// on its second child.
		assertEquals(View.VISIBLE, a.findViewById(R.id.hint1).getVisibility());
		click(a, R.id.hint1);
		assertEquals(View.GONE, a.findViewById(R.id.hint1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.hint2).getVisibility());
		((ViewGroup) a.findViewById(R.id.hint2)).getChildAt(1).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.hint2).getVisibility());
	}

	@Test
	public void newsLineOpensItsArticle() throws Exception {
		MainActivity a = home();
		TextView news = (TextView) list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.news_text);
		((View) news.getParent()).performClick();
		Intent details = next(a);
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("602", details.getStringExtra("id"));
		DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
		waitFor(() -> ((TextView) d.findViewById(R.id.details_article_title)).getText().toString().equals(news.getText().toString().trim()));
	}

	@Test
	public void offlineLaterRunShowsCachedCopyWithoutHints() throws Exception {
		home();
		// The first home() cached the list. Offline, the second shows 9 adapter rows, the header
		// plus the 8 cached items, with home.aspx requested only once and no hints.
		offline();
		MainActivity a = home();
		waitForToast(a.getString(R.string.wangluoyichang));
		assertEquals(9, list(a).getAdapter().getCount());
		assertEquals(1, Collections.frequency(server.requests(), "home.aspx"));
		assertEquals(View.GONE, a.findViewById(R.id.hint1).getVisibility());
	}

	@Test
	public void tilesOpenSectionsAndTrackLoggedInRightButtonFollowsLogin() throws Exception {
		MainActivity a = home();
		opens(a, R.id.main_item1, KJXX_new_Activity.class);
		opens(a, R.id.main_item2, ZCCSActivity.class);
		opens(a, R.id.main_item3, KJSJActivity.class);
		opens(a, R.id.main_item4, CKKJActivity.class);
		opens(a, R.id.main_item5, CXDTActivity.class);
		opens(a, R.id.top_right_btn, DYZXActivity.class);
		// Tracking depends on login: the CKKJ tap while logged out sends nothing, and the one
		// after login sends exactly one track with the section name and uid 1. Logged in, the top
		// right button opens MyDYActivity instead of DYZXActivity.
		login();
		opens(a, R.id.main_item4, CKKJActivity.class);
		waitFor(() -> server.tracks().size() > 0);
		Map<String, String> track = server.tracks().get(0);
		assertEquals(1, server.tracks().size());
		assertEquals("创客空间", track.get("mod"));
		assertEquals("1", track.get("uid"));
		opens(a, R.id.top_right_btn, MyDYActivity.class);
	}

	@Test
	public void leftPanelOpensClosesAndFollowsLogin() throws Exception {
		MainActivity a = home();
		View panel = a.findViewById(R.id.main_left);
		click(a, R.id.top_left_btn);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(a, R.id.right_bg);
		assertEquals(View.GONE, panel.getVisibility());
		click(a, R.id.top_left_btn);
		a.onBackPressed();
		// Back with the panel open hides the panel instead of finishing; the hide is polled.
		waitFor(() -> panel.getVisibility() == View.GONE);
		assertFalse(a.isFinishing());

		assertEquals("未登录/点击", ((TextView) a.findViewById(R.id.user_text)).getText().toString());
		// item9 is hidden while logged out and shown once logged in. item4 leads to LoginActivity
		// when logged out and to MyCollectActivity when logged in.
		assertEquals(View.GONE, a.findViewById(R.id.item9).getVisibility());
		opens(a, R.id.user_text_login, LoginActivity.class);
		opens(a, R.id.user_text_register_1, RegisterActivity.class);
		opens(a, R.id.item4, LoginActivity.class);

		login();
		a = home();
		assertEquals("test", ((TextView) a.findViewById(R.id.user_text)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.item9).getVisibility());
		opens(a, R.id.item2, UserInfoActivity.class);
		opens(a, R.id.item3, MyDYActivity.class);
		opens(a, R.id.item3_3, JDCXActivity.class);
		opens(a, R.id.item4, MyCollectActivity.class);
		// item9 logs out: userid becomes "0", isLogin turns false and the label returns to the
		// logged-out text.
		click(a, R.id.item9);
		assertEquals("0", prefs().getString("userid", ""));
		assertFalse(Constant.isLogin(a));
		assertEquals("未登录/点击", ((TextView) a.findViewById(R.id.user_text)).getText().toString());
	}

	@Test
	public void settingsSwitchesShowKeepStateAndDrivePush() throws Exception {
		// JPushInterface here exposes static stopped and builders fields. They outlast a test, so
		// they are reset first.
		JPushInterface.stopped = false;
		JPushInterface.builders.clear();
		MainActivity a = home();
		((View) a.findViewById(R.id.jiantou).getParent()).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.set_layout).getVisibility());
		int on = R.drawable.xuanzhong_icon, off = R.drawable.weixuanzhong_icon;
		int[] ids = { R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5 };
		// Initial state: switches 1, 2, 3 and 5 are on and switch 4 is off.
		int[] start = { on, on, on, off, on };
		for (int i = 0; i < 5; i++)
			assertEquals(start[i], res(a.findViewById(ids[i])));

		// image3 toggles push: the first click stops it and the second resumes it.
		click(a, R.id.image3);
		assertTrue(JPushInterface.stopped);
		click(a, R.id.image3);
		assertFalse(JPushInterface.stopped);
		// After image1 is clicked, the builder at index 1 has DEFAULT_VIBRATE as its defaults;
		// after image2, it has DEFAULT_LIGHTS.
		click(a, R.id.image1);
		assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.builders.get(1).notificationDefaults);
		click(a, R.id.image2);
		assertEquals(Notification.DEFAULT_LIGHTS, JPushInterface.builders.get(1).notificationDefaults);
		click(a, R.id.image4);
		click(a, R.id.image5);

		// A new home screen reads the saved states. The two image3 clicks cancel out, while
		// switches 1, 2, 4 and 5 each flipped once: on, on, on, off, on becomes off, off, on, on,
		// off.
		a = home();
		int[] kept = { off, off, on, on, off };
		for (int i = 0; i < 5; i++)
			assertEquals(kept[i], res(a.findViewById(ids[i])));
	}

	@Test
	public void menuClearsCacheChecksVersionAboutRateAndShare() throws Exception {
		MainActivity a = home();
		click(a, R.id.item6);
		waitForToast("缓存已清除！");
		click(a, R.id.item7);
		waitForToast("当前已是最新版本.");
		opens(a, R.id.item8, AboutActivity.class);
		click(a, R.id.item10);
		Intent rate = next(a);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// item10 opens the market details URI for the app's package.
		assertEquals("market://details?id=com.ex.satinfo", rate.getDataString());

		click(a, R.id.item5);
		assertEquals(View.VISIBLE, a.findViewById(R.id.share_layout).getVisibility());
		int[] buttons = { R.id.share1, R.id.share2, R.id.share3, R.id.share4, R.id.share5 };
		String[] names = { WechatMoments.NAME, Wechat.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME };
		// share1 to share5 map in order to one platform each, and all share as a web page. At
		// least one of them showed the success toast.
		for (int i = 0; i < 5; i++) {
			click(a, buttons[i]);
			assertEquals(names[i], Platform.lastName);
			assertEquals(Platform.SHARE_WEBPAGE, Platform.lastParams.shareType);
		}
		assertTrue(ShadowToast.showedToast("分享成功"));
	}

	@Test
	public void startOffersNewerVersionAndKeepsThemeForNextStart() throws Exception {
		// Server version 9 brings up the update dialog. Theme 2 for user 1 ends up stored as style
		// 1 in the preferences.
		server.setVersion(9);
		server.setTheme("1", 2);
		login();
		final MainActivity a = home();
		assertTrue(a.findViewById(R.id.top_text) instanceof TypefaceTextView);
		assertTrue(((TextView) a.findViewById(R.id.top_text)).getTypeface() != null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && prefs().getInt("style", 0) == 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，是否立即更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("http://app-server.example/download/kjt.apk", next(a).getDataString());
		// The running screen keeps the default user icon; the stored style shows only on the next
		// start.
		assertEquals(R.drawable.yonghu_icon, res(a.findViewById(R.id.user_icon)));
		// A manual version check through item7 shows a new dialog.
		click(a, R.id.item7);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);

		// The next start goes through WelcomeFirstActivity before MainActivity. That home screen
		// shows the red user icon and the top_bg_1 background.
		Robolectric.buildActivity(WelcomeFirstActivity.class).create();
		MainActivity red = home();
		assertEquals(R.drawable.yonghu_icon_red, res(red.findViewById(R.id.user_icon)));
		assertEquals(R.drawable.top_bg_1, shadowOf(red.findViewById(R.id.top).getBackground()).getCreatedFromResId());
	}

	@Test
	public void backTwiceWithinWindowCloses() throws Exception {
		MainActivity a = home();
		// The first back only shows the press2 toast, and a second back within the window
		// finishes. After 1.7 s, past the 1.5 s window, the second back counts as a first again.
		a.onBackPressed();
		assertEquals(a.getString(R.string.press2), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());

		a = home();
		a.onBackPressed();
		Thread.sleep(1700); // the window is timed by a thread sleeping 1.5 s
		a.onBackPressed();
		assertFalse(a.isFinishing());
	}

	/** A failed home load (server stopped) ends its transaction: the next load stores and shows the list. */
	@Test
	public void failedHomeLoadLeavesDatabaseFreeForNextLoad() throws Exception {
		// With the server stopped the load fails. The progress bar going GONE marks the end of the
		// failed load before a new server starts.
		server.stop();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		server = AppServer.start();
		assertEquals(9, list(home()).getAdapter().getCount());
	}

	@Test
	public void bannerTimerEndsWithTheHomeScreen() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Waiting for list children ensures the banner timer has started. Destroying the activity
		// must then end every Timer thread started since the snapshot.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> list(c.get()).getChildCount() > 0);
		List<Thread> timers = timersSince(before);
		assertFalse(timers.isEmpty());
		c.pause().stop().destroy();
		for (Thread t : timers) {
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	/** The list drops the banner's header when it scrolls away; back on screen, the banner turns again. */
	@Test
	public void bannerTurnsAgainAfterScrollingAwayAndBack() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ListView lv = list(home());
		// Selecting the last row scrolls the header out of view. Selecting row 0 brings it back,
		// and its banner must be turning again.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(getMainLooper()).idle();
		assertTrue(lv.getFirstVisiblePosition() > 0);
		lv.setSelection(0);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, lv.getFirstVisiblePosition());
		boolean turning = false;
		for (Thread t : timersSince(before)) {
			t.join(500); // a cancelled timer's thread ends at once; a live one waits 10 s for its turn
			turning |= t.isAlive();
		}
		assertTrue(turning);
	}

	/**
	 * java.util.Timer names its thread Timer-N unless given a name, so new threads with that
	 * prefix are the timers started since the snapshot was taken.
	 */
	private static List<Thread> timersSince(Set<Thread> before) {
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer-"))
				timers.add(t);
		return timers;
	}
}
