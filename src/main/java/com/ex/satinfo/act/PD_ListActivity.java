/*
 * Shows the articles of one channel in a pull-to-refresh list backed by the SQLite table itemList,
 * in rows whose type equals type_id. The first load and each refresh request id "0"; load-more
 * requests with the last shown article's id. A first-page reply replaces all of the channel's rows
 * in one transaction and the list is reloaded from the database. A later page is inserted and also
 * appended to the in-memory list. Without a network the stored rows are shown.
 */
package com.ex.satinfo.act;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.ex.satinfo.DetailsActivity_pd;
import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.act.adapter.Adapter_pd;
import com.ex.satinfo.db.CVHelper;
import com.ex.satinfo.db.MyDataBaseHelper;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;
import com.ex.satinfo.view.pullistview.XListView;
import com.ex.satinfo.view.pullistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PD_ListActivity extends TopActivity {

	private Adapter_pd adapter;

	private List<Item> list;

	private XListView listView;

	private String type_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pd_list);
		setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.weizhi)).setText(getIntent()
				.getStringExtra("title"));
		type_id = getIntent().getStringExtra("type_id");
		initView();

		StyleUtils.setTextColor((TextView) findViewById(R.id.weizhi));

	}

	private void initView() {
		listView = (XListView) findViewById(R.id.listview);
		// Refresh and load-more both end the pull state themselves when the network check fails,
		// since no task will run to end it.
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {

				if (NetworkHandle.testNetToast(PD_ListActivity.this)) {
					new LoadTask().execute("0");
				} else {
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (NetworkHandle.testNetToast(PD_ListActivity.this)) {
					// The last shown article's id marks where the next page starts, e.g. a last id
					// of 120 requests id=120.
					new LoadTask().execute(list.get(list.size() - 1).getId());
				} else {
					listView.stopLoadMore();
				}

			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View clickView,
					int position, long id) {

				// Row 0 is skipped and position n opens list element n-1.
				if (position > 0 && position <= list.size()) {
					Intent intent = new Intent(PD_ListActivity.this,
							DetailsActivity_pd.class);
					intent.putExtra("id", list.get(position - 1).getId());
					intent.putExtra("table", "itemList");
					intent.putExtra("type", type_id);
					startActivity(intent);
				}

			}
		});

		// With a network the first page is fetched; otherwise the stored rows are shown.
		if (NetworkHandle.testNetUndo(this)) {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			new LoadTask().execute("0");
		} else {
			initLocalView();
		}

	}

	private void initLocalView() {

		// Columns are read by position, with column 0 skipped, so the Item constructor's argument
		// order is tied to the column order of itemList.
		SQLiteDatabase db = MyDataBaseHelper.getReadDB(this);
		Cursor cursor = db.rawQuery("select * from itemList where type=?",
				new String[] { String.valueOf(type_id) });

		list = new ArrayList<Item>();

		while (cursor.moveToNext()) {
			list.add(new Item(cursor.getString(1), cursor.getString(2), cursor
					.getString(3), cursor.getString(4), cursor.getString(5),

			cursor.getString(6), cursor.getString(7), cursor.getString(8),
					cursor.getInt(9), cursor.getInt(10)));

		}

		// The cursor and database are closed before the adapter is built; the adapter gets only
		// the in-memory list.
		cursor.close();
		MyDataBaseHelper.closeDB();
		adapter = new Adapter_pd(this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * params[0] is "0" for the first page or the last shown id for the next page.
	 */
	private class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return NetworkHandle
					.requestByGet("article_list.aspx?uid=" + Constant.uid
							+ "&type_id=" + type_id + "&id=" + params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result:" + result);
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			try {
				JSONObject jsonobject = new JSONObject(result);

				// The list view's paging state picks between replacing the channel's rows and
				// appending to them.
				if (listView.isPageOne()) {
					// first page replaces the cached rows of this channel
					SQLiteDatabase db = MyDataBaseHelper
							.getWriteDB(PD_ListActivity.this);
					// The delete and the inserts commit together; if parsing throws first,
					// endTransaction rolls back and the old rows stay.
					db.beginTransaction();
					try {
						db.execSQL("delete from itemList where type=?",
								new Object[] { type_id });

						JSONArray jsonarray = jsonobject.getJSONArray("list");

						for (int i = 0; i < jsonarray.length(); i++) {
							db.insert("itemList", null, CVHelper.getCV(
									jsonarray.getJSONObject(i), type_id));
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						// Runs on success and failure alike, so the database is always closed
						// before initLocalView reopens it.
						MyDataBaseHelper.closeDB();
					}
					// Rebuilds the list and adapter from the rows just written.
					initLocalView();

				} else {

					// Appended pages are also written to the database, so an offline open shows
					// every page loaded so far.
					SQLiteDatabase db = MyDataBaseHelper.getWriteDB(PD_ListActivity.this);
					db.beginTransaction();
					try {
						JSONArray jsonarray = jsonobject.getJSONArray("list");

						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsObject = jsonarray.getJSONObject(i);
							db.insert("itemList", null,
									CVHelper.getCV(jsObject, type_id));
							Item item = new Item(jsObject);
							list.add(item);
						}
						 db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						MyDataBaseHelper.closeDB();
					}
					// Lets the list view refresh the adapter and end its load-more state.
					listView.notifyDataSetChanged(adapter);

				}

			} catch (Exception e) {
				e.printStackTrace();
				// A failed reply still ends the refresh, or the load-more with the rows it added.
				listView.stopRefresh();
				if (!listView.isPageOne()) {
					listView.notifyDataSetChanged(adapter);
				}
			}
		}
	}

}
