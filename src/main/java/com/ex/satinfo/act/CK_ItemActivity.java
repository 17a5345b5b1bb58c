/*
 * Shows a pull-to-refresh list of articles for one type_id, and the screen title picks the adapter
 * that draws the rows. Rows are kept in the itemList table. A page-one reply deletes that type's
 * rows, inserts the new ones and rebuilds the list from the database. A load-more reply inserts
 * its rows and also appends them to the in-memory list. Without a network, the screen is built
 * only from stored rows. Opening a row passes its id, the table name and type_id to
 * DetailsActivity.
 */
package com.ex.satinfo.act;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ex.satinfo.DetailsActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.act.adapter.Adapter_ckgc;
import com.ex.satinfo.act.adapter.Adapter_ckkf;
import com.ex.satinfo.act.adapter.Adapter_ckly;
import com.ex.satinfo.db.CVHelper;
import com.ex.satinfo.db.MyDataBaseHelper;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;
import com.ex.satinfo.view.pullistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CK_ItemActivity extends TopActivity{
	
	/**
	 * Comes from the launching intent. It filters itemList rows, is sent as type_id in each
	 * request, and picks the row converter ("12" uses the local getCV).
	 */
	private String type_id;
	private XListView listView;
	private BaseAdapter adapter;
	/**
	 * Replaced by each initLocalView call and grown by load-more replies.
	 */
	private List<Item> list;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ck_item);
		title = getIntent().getStringExtra("title");
		setText(title);
		StyleUtils.setTop(findViewById(R.id.top));
		type_id = getIntent().getStringExtra("type_id");
		initView();
		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
	}
	
	private void initView() {
		listView = (XListView)findViewById(R.id.listview);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				if(NetworkHandle.testNetToast(CK_ItemActivity.this)){
					// Refresh sends "0" as the id, the same value the first load uses.
					new LoadTask().execute("0");
				}else{
					listView.stopRefresh();
				}
			}
			
			@Override
			public void onLoadMore() {
				if(NetworkHandle.testNetToast(CK_ItemActivity.this)){
					// Load-more sends the id of the last row held, so the request is made relative
					// to that item.
					new LoadTask().execute(list.get(list.size()-1).getId());
				}else{
					listView.stopLoadMore();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if(position > 0 && position <= list.size()){
					Intent intent = new Intent(CK_ItemActivity.this, DetailsActivity.class);
					// Subtracting one turns the list position into a list index, e.g. position 1
					// opens list[0].
					intent.putExtra("id", list.get(position-1).getId());
					intent.putExtra("table", "itemList");
					intent.putExtra("type", type_id);
					startActivity(intent);
				}
			}
		});
		// With a network, the progress bar stays up until onPostExecute; without one, stored rows
		// are shown at once.
		if(NetworkHandle.testNetUndo(this)){
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			new LoadTask().execute("0");
		}else{
			initLocalView();
		}
	}

	private void initLocalView() {
		SQLiteDatabase db = MyDataBaseHelper.getReadDB(this);
		// Column 0 is skipped: columns 1 to 8 are read as strings and 9 to 10 as ints. The Item
		// constructor therefore depends on the table's column order.
		Cursor cursor = db.rawQuery("select * from itemList where type=?", new String[]{type_id});
		list = new ArrayList<Item>();
		while(cursor.moveToNext()){
			list.add(new Item(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getInt(10)));
		}
		cursor.close();
		MyDataBaseHelper.closeDB();
		// Two fixed titles select Adapter_ckgc or Adapter_ckkf; any other title falls back to
		// Adapter_ckly.
		if(title.equals("创新工场")){
			adapter = new Adapter_ckgc(this,list);
		}else if(title.equals("创业咖啡")){
			adapter = new Adapter_ckkf(this, list);
		}else{
			adapter = new Adapter_ckly(this, list);
		}
		listView.setAdapter(adapter);
	}
	
	private class LoadTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// params[0] is either "0" or the last row's id; uid and type_id are appended as they
			// are.
			return NetworkHandle.requestByGet("article_list.aspx?uid="+Constant.uid+"&type_id="+type_id+"&id="+params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			System.out.println("result:"+result);
			try {
				JSONObject ob = new JSONObject(result);
				// XListView's page-one state decides between replacing the stored rows and
				// appending to them.
				if(listView.isPageOne()){
					SQLiteDatabase db = MyDataBaseHelper.getWriteDB(CK_ItemActivity.this);
					// The delete and all inserts commit together. If parsing throws,
					// endTransaction runs without setTransactionSuccessful, the work is rolled
					// back, and the old rows stay.
					db.beginTransaction();	
					try {
						db.execSQL("delete from itemList where type=?", new Object[]{type_id});
						JSONArray array = ob.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							// Type "12" rows go through this class's getCV, which stores the ext
							// field as read; other types go through CVHelper.
							if(type_id.equals("12")){
								db.insert("itemList", null, getCV(array.getJSONObject(i), type_id));
							}else{
								db.insert("itemList", null, CVHelper.getCV(array.getJSONObject(i), type_id));
							}
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						MyDataBaseHelper.closeDB();
					}
					// The list and adapter are rebuilt from the table, so the screen shows exactly
					// what was stored.
					initLocalView();
				}else{
					SQLiteDatabase db = MyDataBaseHelper.getWriteDB(CK_ItemActivity.this);
					db.beginTransaction();
					try {
						JSONArray array = ob.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if(type_id.equals("12")){
								db.insert("itemList", null, getCV(obj, type_id));
							}else{
								db.insert("itemList", null, CVHelper.getCV(obj, type_id));
							}
							// For type "12", in-memory items get ext as their read value, matching
							// what initLocalView would load from the table.
							Item item = new Item(obj);
							if(type_id.equals("12")){
								item.setRead(obj.getString("ext"));
							}
							list.add(item);
						}		
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						MyDataBaseHelper.closeDB();
					}
									
					// The existing adapter is reused; only its data change is signalled.
					listView.notifyDataSetChanged(adapter);
				}
			} catch (Exception e) {
				// Any exception ends up here, including one from a null or non-JSON reply.
				e.printStackTrace();
				// a failed reply still ends the refresh, or the load-more with the rows it added
				listView.stopRefresh();
				if(!listView.isPageOne()){
					listView.notifyDataSetChanged(adapter);
				}
			}
		}
		
	}
	
	/**
	 * Maps one JSON article to itemList columns, with ext stored as read. The booleans become 1 or
	 * 0, e.g. is_love true and is_hot false give isLove 1 and isHot 0. A missing key throws
	 * JSONException, which aborts the whole batch.
	 */
	private ContentValues getCV(JSONObject ob,String id) throws JSONException{
		ContentValues values = new ContentValues();
		values.put("id", ob.getString("id"));
		values.put("name", ob.getString("name"));
		values.put("info", ob.getString("intro"));
		values.put("image", ob.getString("image_url"));
		values.put("time", ob.getString("time"));
		values.put("read", ob.getString("ext"));
		values.put("share", ob.getString("share_num"));
		values.put("love", ob.getString("love_num"));
		int isLove  = 0;
		int isHot = 0;
		if(ob.getBoolean("is_love")){
			isLove = 1;
		}
		if(ob.getBoolean("is_hot")){
			isHot = 1;
		}
		values.put("isLove", isLove);
		values.put("isHot", isHot);
		values.put("type", id);
		return values;
	}
}
