/*
 * Tests the favourites screen for a logged-in user against the test server: the listing, opening a
 * row in DetailsActivity and unfavouriting it there, the cached list offline, and edit mode with
 * multi-select delete. open waits until the list has an adapter. The helpers read rows through
 * that adapter (row id, selection mark, item click) instead of laid-out children, so they work
 * before layout. Each test calls login first, because the listed favourites are the seeded ones of
 * the logged-in user.
 */
package com.ex.satinfo.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ex.satinfo.AppTest;
import com.ex.satinfo.DetailsActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.model.CollectItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyCollectTest extends AppTest {

	/** Opens the screen and waits for the favourites the server holds for the seeded user (1901, 602). */
	private MyCollectActivity open() throws Exception {
		final MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-null adapter is taken to mean the first load has been handled.
				return list(a).getAdapter() != null;
			}
		});
		return a;
	}

	private static ListView list(MyCollectActivity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	private static String id(MyCollectActivity a, int row) {
		// Adapter items are CollectItem, and row numbers are plain adapter positions with no
		// header offset.
		return ((CollectItem) list(a).getAdapter().getItem(row)).getId();
	}

	private static int mark(MyCollectActivity a, int row) {
		// Builds a fresh view for the row instead of reading a laid-out child. The state icon must
		// be visible, which holds only in edit mode.
		ImageView state = (ImageView) list(a).getAdapter().getView(row, null, list(a)).findViewById(R.id.state);
		assertEquals(View.VISIBLE, state.getVisibility());
		return shadowOf(state.getDrawable()).getCreatedFromResId();
	}

	private static void tap(MyCollectActivity a, int row) {
		ListView lv = list(a);
		// Both the position and the id passed are the row index.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	@Test
	public void tapOpensDetailsAndRowGoesWhenUnfavouritedThere() throws Exception {
		login();
		MyCollectActivity a = open();
		// Two seeded favourites, with 1901 first.
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals("1901", id(a, 0));
		TextView name = (TextView) list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.name);
		assertTrue(name.getText().length() > 0);

		tap(a, 0);
		// The tap must start DetailsActivity with the favourite's id as extra id.
		Intent intent = next(a);
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1901", intent.getStringExtra("id"));
		final DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		// The title text being filled shows that the article has loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) d.findViewById(R.id.details_article_title)).length() > 0;
			}
		});
		// The collect button on a favourited article unfavourites it, confirmed by the toast.
		click(d, R.id.tools_mycollect);
		waitForToast("取消收藏成功");
		click(d, R.id.tools_home);
		// Separately built activities are not linked, so the details result is handed to the list
		// by hand. After it arrives, the list must already hold only 602.
		shadowOf(a).receiveResult(intent, shadowOf(d).getResultCode(), null);
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("602", id(a, 0));
	}

	@Test
	public void offlineShowsTheCachedList() throws Exception {
		login();
		// The first open fills the cache; the screen built offline must show the same two rows,
		// with 602 second.
		open();
		offline();
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals("602", id(a, 1));
	}

	@Test
	public void editMarksRowsAndDeleteRemovesThem() throws Exception {
		login();
		MyCollectActivity a = open();
		// Edit mode relabels the button 取消 and shows delete. Deleting with nothing picked only
		// shows a toast.
		click(a, R.id.top_right_text);
		assertEquals("取消", ((TextView) a.findViewById(R.id.top_right_text)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete).getVisibility());
		click(a, R.id.delete);
		assertEquals("请先选择需要删除的内容", ShadowToast.getTextOfLatestToast());

		// In edit mode a tap selects the row instead of opening it: row 1 gets the selected icon
		// and row 0 keeps the unselected one.
		tap(a, 1);
		assertEquals(R.drawable.weixuanzhong_icon, mark(a, 0));
		assertEquals(R.drawable.xuanzhong_icon, mark(a, 1));
		click(a, R.id.delete);
		// After the deletion the server keeps only 1901 for user 1, the list shrinks to 1901, and
		// edit mode ends with the label back to 编辑 and delete hidden.
		waitForToast("删除成功");
		assertEquals(new HashSet<String>(Arrays.asList("1901")), server.favorites("1"));
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("1901", id(a, 0));
		assertEquals("编辑", ((TextView) a.findViewById(R.id.top_right_text)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.delete).getVisibility());
	}

	@Test
	public void offlineWithoutCacheEditAndDeleteAskForAChoice() throws Exception {
		login();
		// Going offline before any load leaves no cache, yet edit still shows delete and delete
		// still asks for a choice.
		offline();
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		click(a, R.id.top_right_text);
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete).getVisibility());
		click(a, R.id.delete);
		assertEquals("请先选择需要删除的内容", ShadowToast.getTextOfLatestToast());
	}
}
