/*
 * Shows one type of item as a pull-to-refresh list whose first page always comes from the local
 * itemList cache. With a network, LoadTask fetches a page from the server. Page one replaces that
 * type's cached rows, which initLocalView then re-reads; later pages are added to both the cache
 * and the in-memory list. Without a network only the cached rows are shown, and tapping a row
 * opens DetailsActivity with its id, the table name and the type.
 */
package com.ex.satinfo.act.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.ex.satinfo.DetailsActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.act.adapter.Adapter_zcjd;
import com.ex.satinfo.db.CVHelper;
import com.ex.satinfo.db.MyDataBaseHelper;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.view.pullistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**政策解读**/
public class Fragment_zcjd extends Fragment {

	/**
	 * Selects this list's rows through itemList's type column, is sent to the server as type_id,
	 * and is passed on to the details screen.
	 */
	private String type_id;
	private ProgressBar bar;
	private XListView listView;
	private List<Item> list;
	private Adapter_zcjd adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type_id = "8";
		View v = inflater.inflate(R.layout.fragment_normal_listview, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		bar = (ProgressBar) v.findViewById(R.id.progressBar);

		listView = (XListView) v.findViewById(R.id.listview);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (NetworkHandle.testNetToast(getActivity()))
					new LoadTask().execute("0");
				else
					listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// The last shown item's id is the paging key, so the server is asked for what
				// follows it; "0" asks for the first page instead.
				if (NetworkHandle.testNetToast(getActivity()))
					new LoadTask().execute(list.get(list.size() - 1).getId());
				else
					listView.stopLoadMore();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are offset by one, so position 1 opens list index 0; position 0
				// and positions past the list do nothing.
				if (position > 0 && position <= list.size()) {
					Intent intent = new Intent(getActivity(),
							DetailsActivity.class);
					intent.putExtra("id", list.get(position - 1).getId());
					intent.putExtra("table", "itemList");
					intent.putExtra("type", type_id);
					startActivity(intent);
				}
			}
		});

		// With a network the list stays empty behind the progress bar until the first reply
		// arrives; otherwise the cached rows are shown at once.
		if (NetworkHandle.testNetUndo(getActivity())) {
			bar.setVisibility(View.VISIBLE);
			new LoadTask().execute("0");
		} else {
			initLocalView();
		}
	}

	private void initLocalView() {
		SQLiteDatabase db = MyDataBaseHelper.getReadDB(getActivity());
		Cursor cursor = db.rawQuery(
				"select * from itemList where type=" + type_id, null);
		list = new ArrayList<Item>();
		while (cursor.moveToNext()) {
			// Columns 1 to 10 follow itemList's create order (id, name, info, image, time, read,
			// share, love, isLove, isHot); column 0 is _id and column 11, type, is not read.
			list.add(new Item(cursor.getString(1), cursor.getString(2), cursor
					.getString(3), cursor.getString(4), cursor.getString(5),
					cursor.getString(6), cursor.getString(7),
					cursor.getString(8), cursor.getInt(9), cursor.getInt(10)));
		}
		cursor.close();
		MyDataBaseHelper.closeDB();
		adapter = new Adapter_zcjd(getActivity(), list);
		listView.setAdapter(adapter);
	}

	private class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return NetworkHandle.requestByGet("article_list.aspx?uid="
					+ Constant.uid + "&type_id=" + type_id + "&id=" + params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			bar.setVisibility(View.GONE);
			try {
				JSONObject object = new JSONObject(result);
				if (listView.isPageOne()) {
					SQLiteDatabase db = MyDataBaseHelper
							.getWriteDB(getActivity());
					// The delete and the inserts run in one transaction, so if any JSON item fails
					// to parse, endTransaction without setTransactionSuccessful rolls back and the
					// old cached rows stay.
					db.beginTransaction();
					try {
						db.execSQL("delete from itemList where type=" + type_id);
						JSONArray array = object.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							db.insert("itemList", null, CVHelper.getCV(
									array.getJSONObject(i), type_id));
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						MyDataBaseHelper.closeDB();
					}
					// Rebuilds list and adapter from the rows just written, so page one shows
					// exactly what the cache now holds.
					initLocalView();
				} else {
					SQLiteDatabase db = MyDataBaseHelper
							.getWriteDB(getActivity());
					db.beginTransaction();
					try {
						JSONArray array = object.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.getJSONObject(i);
							db.insert("itemList", null, CVHelper.getCV(ob, type_id));
							// Each new row goes both to the cache and to the shown list, keeping
							// them in the same order for the next paging key.
							list.add(new Item(ob));
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						MyDataBaseHelper.closeDB();
					}
					listView.notifyDataSetChanged(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed or unusable reply ends the load-more with the rows shown, or shows the
				// cached rows again, which ends the refresh; a detached fragment has nothing to show.
				if (!listView.isPageOne()) {
					listView.notifyDataSetChanged(adapter);
				} else if (getActivity() != null) {
					initLocalView();
				}
			}
		}
	}
}
