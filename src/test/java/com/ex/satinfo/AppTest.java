/*
 * Base class for the Robolectric tests. Before each test it starts an AppServer, takes the
 * Robolectric application, grants the phone-state permission and resets the static fields of
 * Constant and TrackUtils; after each test it stops the server. Subclasses change what the screens
 * read through login and offline. click and waitFor pump the main looper so that posted work runs,
 * and next and waitForToast read what the shadows recorded.
 */
package com.ex.satinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import appserver.AppServer;

import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.TrackUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh replacement server, with the app's static state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Set again by startServer for each test. A subclass may stop it and assign a new one, and
	 * stopServer then stops whichever server is held at the end.
	 */
	protected AppServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		// Constant and TrackUtils keep static fields that outlive a single test in the same JVM,
		// so each test puts them back to user 0 and the green style; otherwise one test's login
		// would carry into the next.
		Constant.uid = "0";
		Constant.user_name = "";
		Constant.STYLE = Constant.GREEN;
		TrackUtils.utils = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * This is the preference file that login writes and that tests read userid, main and style
	 * from.
	 */
	protected SharedPreferences prefs() {
		return app.getSharedPreferences("satinfo", Context.MODE_PRIVATE);
	}

	/** Stores the seeded user as LoginActivity does. */
	protected void login() {
		// commit writes synchronously, so the stored user is in place before Constant.getUserInfo
		// runs.
		prefs().edit().putString("userid", "1").putString("username", "test").commit();
		Constant.getUserInfo(app);
	}

	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network info cleared, getActiveNetworkInfo returns null. DetailsTest
		// restores connectivity by passing back the NetworkInfo it saved.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds: AsyncTask work runs on other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop gives up after 10 seconds. Each round first idles the main looper so results
		// posted by background work are delivered, then checks the condition, then sleeps 20 ms to
		// let other threads progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		// performClick returns false when the view has no click listener, so an ignored click
		// fails here with the view's resource name.
		if (!v.performClick()) {
			throw new AssertionError("no click handler on " + activity.getResources().getResourceEntryName(id));
		}
		// Idling afterwards runs whatever the handler posted to the main looper, so callers can
		// assert on its effects at once.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
