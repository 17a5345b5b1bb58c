/*
 * Checks the splash and the guide against the test server. The splash stores an ad picture URL and
 * device details in preferences and then opens the guide; a later splash shows the stored picture
 * and goes home. The guide loads its pages from the server, moves its dot indicator with the
 * pager, and leaves through login or home. resId and shows read Robolectric shadow data to tell a
 * bundled resource drawable from a bitmap decoded from a downloaded file. When a test builds a
 * second activity, that activity sees what the first build stored.
 */
package com.ex.satinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import appserver.AppServer;

import com.ex.satinfo.user.LoginActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The splash and the guide. */
public class WelcomeTest extends AppTest {

	/**
	 * The full URL the splash is expected to store under the preference key image.
	 */
	private static final String AD = AppServer.HOST + "/img/ad_splash.png";

	private static int resId(ImageView v) {
		// The resource id the drawable was inflated from; -1 when it was made another way, such as
		// being decoded from a file.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The picture a view shows was decoded from the file of this name (fetched from the server). */
	private static Callable<Boolean> shows(final ImageView v, final String name) {
		// Both parts must hold: the drawable is not a resource, and the bitmap's source path ends
		// with name. String.valueOf turns a null path into "null", so the check fails instead of
		// throwing.
		return () -> resId(v) == -1
				&& String.valueOf(shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromPath()).endsWith(name);
	}

	@Test
	public void splashFirstRunCachesAdAndOpensGuideLaterRunsShowCachedAndOpenHome() throws Exception {
		// Only create() runs here, so the bundled drawable can be checked before start and resume.
		ActivityController<WelcomeFirstActivity> c = Robolectric.buildActivity(WelcomeFirstActivity.class).create();
		final Activity first = c.get();
		ImageView view = (ImageView) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.main_full_image, resId(view));
		// The clock is read before resume so that the elapsed-time check below covers the whole
		// timer.
		long start = SystemClock.uptimeMillis();
		c.start().resume().visible();
		// Waits until the stored picture URL equals AD.
		waitFor(() -> AD.equals(prefs().getString("image", "")));
		// Request log entries read as path?{params}. The splash must have queried ad.aspx with id
		// 4.
		assertTrue(server.requests().contains("ad.aspx?{id=4}"));
		// The stored device details must contain the 手机型号 label, and the mac entry must start with
		// its full-width-semicolon prefix.
		assertTrue(prefs().getString("info", "").contains("手机型号"));
		assertTrue(prefs().getString("mac", "").startsWith("；mac："));

		// the looper's clock has run the 1.5 s timer frame by frame
		Intent guide = next(first);
		// At least 1500 ms of looper time has passed, so the splash did not leave before its
		// timer.
		assertTrue(SystemClock.uptimeMillis() - start >= 1500);
		assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
		// On the first run the splash finishes itself after starting the guide.
		assertTrue(first.isFinishing());

		// a later run of this version: the cached picture at once, then the home screen
		Activity later = Robolectric.buildActivity(WelcomeFirstActivity.class).setup().get();
		// A fresh lookup is needed because the later activity has its own views.
		view = (ImageView) ((ViewGroup) later.findViewById(android.R.id.content)).getChildAt(0);
		// The later run shows the downloaded file rather than the bundled drawable.
		waitFor(shows(view, "ad_splash.png"));
		// Runs the timer out. This run must go to MainActivity instead of the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());
	}

	@Test
	public void guideShowsServerPagesWithDotsThenLoginOrHome() throws Exception {
		final Activity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(shows((ImageView) guide.findViewById(R.id.welcome_image1), "guide_1.png"));
		// The guide must have queried ad.aspx with id 5 for its pages.
		assertTrue(server.requests().contains("ad.aspx?{id=5}"));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.adv_pager);
		// Each dot has its own highlighted drawable. Before paging, dot 1 uses protise_dot_cur1;
		// after moving to index 2, dot 1 reverts to protise_dot and dot 3 takes protise_dot_cur3.
		assertEquals(R.drawable.protise_dot_cur1, resId((ImageView) guide.findViewById(R.id.item1)));
		pager.setCurrentItem(2);
		// Drains the looper so the page-change handling runs before the dots are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.protise_dot, resId((ImageView) guide.findViewById(R.id.item1)));
		assertEquals(R.drawable.protise_dot_cur3, resId((ImageView) guide.findViewById(R.id.item3)));
		waitFor(shows((ImageView) guide.findViewById(R.id.welcome_image3), "guide_3.png"));

		// Login opens LoginActivity with from=welcomeActivity and leaves the guide open, so going
		// back returns to it.
		click(guide, R.id.welcome_login);
		Intent login = next(guide);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("welcomeActivity", login.getStringExtra("from"));
		assertFalse(guide.isFinishing());
		// welcome_use opens MainActivity and finishes the guide.
		click(guide, R.id.welcome_use);
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// seen once: a later start passes straight to the home screen
		Activity again = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		// Only create() has run, so the jump to MainActivity must be started during onCreate.
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void guideOfflineShowsBundledPages() throws Exception {
		// With the server unreachable, the guide must fall back to its bundled drawables.
		offline();
		Activity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Drains the looper so any failed-load callbacks have run before the pictures are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.welcome1, resId((ImageView) guide.findViewById(R.id.welcome_image1)));
		((ViewPager) guide.findViewById(R.id.adv_pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.welcome3, resId((ImageView) guide.findViewById(R.id.welcome_image3)));
		// No id 5 page request may be recorded while offline.
		assertFalse(server.requests().contains("ad.aspx?{id=5}"));
	}
}
