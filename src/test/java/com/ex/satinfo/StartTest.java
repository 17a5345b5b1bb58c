/*
 * Walks the app from its launcher intent through splash, guide and home, and captures each screen
 * only once the pictures the server sent have been drawn. Each activity is built from the intent
 * the previous screen started, so the splash, guide and home order is fixed. screen draws the
 * activity's decor view into a bitmap, writes it as a numbered PNG under buildDir()/screens and
 * prints the screen's title. The field shot is shared by every screen call and numbers the files
 * in capture order.
 */
package com.ex.satinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app as the launcher does and taps through splash,
 * guide and home, printing each screen's title and writing a PNG of it under the build dir's
 * screens/ (target/screens/ for a plain build).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

	/**
	 * Number of screens captured so far; screen pre-increments it, so the first file is named
	 * 1-..., the second 2-... and so on.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		// A main/launcher intent with an explicit component, so the splash gets the same intent a
		// launcher tap would give it.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, WelcomeFirstActivity.class.getName());
		final Activity splash = Robolectric.buildActivity(WelcomeFirstActivity.class, launch).setup().get();
		// The splash picture has no view id, so the first child of the content frame is taken as
		// its ImageView.
		waitFor(() -> served((ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)));
		screen(splash);

		// Advances the main looper's clock past the splash timer so that the splash starts its
		// next screen; 1600 ms is over the 1500 ms WelcomeTest measures.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Intent toGuide = next(splash);
		assertEquals(WelcomeActivity.class.getName(), toGuide.getComponent().getClassName());
		final Activity guide = Robolectric.buildActivity(WelcomeActivity.class, toGuide).setup().get();
		waitFor(() -> served((ImageView) guide.findViewById(R.id.welcome_image1)));
		screen(guide);
		((ViewPager) guide.findViewById(R.id.adv_pager)).setCurrentItem(2, false);
		// The pager is moved without smooth scrolling, so the third page is current at once and
		// only its picture has to arrive.
		waitFor(() -> served((ImageView) guide.findViewById(R.id.welcome_image3)));
		screen(guide);

		// welcome_use is the guide's way to the home screen; the next assertion checks that it
		// targets MainActivity.
		click(guide, R.id.welcome_use);
		Intent toHome = next(guide);
		assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
		final Activity home = Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.listview);
		// Each poll forces a relayout and drains the main looper so the ListView creates its rows.
		// The first row must show a served picture in its pager and the second a served row image.
		waitFor(() -> {
			home.getWindow().getDecorView().requestLayout();
			shadowOf(Looper.getMainLooper()).idle();
			return list.getChildCount() > 1
					&& served((ImageView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.pager)).getChildAt(0))
					&& served((ImageView) list.getChildAt(1).findViewById(R.id.image));
		});
		// The hint overlay has to be on screen before the first home capture.
		assertEquals(View.VISIBLE, home.findViewById(R.id.hint1).getVisibility());
		screen(home);
		click(home, R.id.hint1);
		// performClick returns true only if the view has a click listener, so the second child of
		// hint2 must handle the tap, and that tap must hide hint2.
		assertTrue(((ViewGroup) home.findViewById(R.id.hint2)).getChildAt(1).performClick());
		assertEquals(View.GONE, home.findViewById(R.id.hint2).getVisibility());
		screen(home);
	}

	/** True once the view shows a picture the server sent (its sizes differ from the bundled ones). */
	private static boolean served(ImageView v) {
		// A missing view or a drawable that is not a bitmap counts as not served yet.
		if (v == null || !(v.getDrawable() instanceof BitmapDrawable))
			return false;
		int w = ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
		// Bitmaps 480, 640 or 300 pixels wide count as served; any other width counts as not
		// loaded yet.
		return w == 480 || w == 640 || w == 300;
	}

	private void screen(Activity a) throws Exception {
		TextView top = (TextView) a.findViewById(R.id.top_text);
		// Screens without a top_text bar are labelled with the window title and the class name,
		// e.g. "<title> (WelcomeFirstActivity)".
		String title = top != null ? top.getText().toString() : a.getTitle() + " (" + a.getClass().getSimpleName() + ")";
		View decor = a.getWindow().getDecorView();
		// The size comes from the laid-out decor view, so the activity must already be set up. A
		// zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File(buildDir(), "screens");
		dir.mkdirs();
		// File name from the capture count and class, e.g. the third capture, on the guide, is
		// 3-WelcomeActivity.png.
		File png = new File(dir, ++shot + "-" + a.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + shot + ": " + title + " -> " + png);
		// An empty file means the PNG encoding wrote nothing.
		assertTrue(png.length() > 0);
	}

	/** The build dir the test classes were compiled into (target/ unless -Dbuild.dir is given). */
	private static File buildDir() {
		try {
			// Finds this class's own .class file. It sits under com/ex/satinfo, so four
			// getParentFile calls reach the classes root.
			URL self = ClassLoader.getSystemClassLoader().getResource("com/ex/satinfo/StartTest.class");
			File classes = new File(self.toURI()).getParentFile().getParentFile().getParentFile().getParentFile();
			// Only a classes root named test-classes yields its parent. Any other layout, a
			// non-file URL or any exception falls back to target relative to the working
			// directory.
			if (classes.getName().equals("test-classes"))
				return classes.getParentFile();
		} catch (Exception e) {
			// falls back below
		}
		return new File("target");
	}
}
