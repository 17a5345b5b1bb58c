/*
 * Offers three categories, each with an article count, and lists the articles of the chosen one.
 * Counts are fetched once, cached in shared preferences under "kjjh_count" and always displayed
 * from that cache. Choosing a category sets type_id, updates the host activity's location text,
 * hides the chooser and loads that category. The list is backed by the itemList table: first pages
 * replace the cached rows, and load-more appends to them. setLayoutShow returns to the chooser and
 * resets paging, so the next load counts as a first page.
 */
package com.ex.satinfo.act.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ex.satinfo.DetailsActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.act.KJGLActivity;
import com.ex.satinfo.act.adapter.Adapter_kjgl;
import com.ex.satinfo.db.CVHelper;
import com.ex.satinfo.db.MyDataBaseHelper;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.view.pullistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_kjjh extends Fragment{
	
	/**
	 * Stays null until a category is chosen, and both LoadTask and initLocalView filter by it.
	 */
	private String type_id;
	/**
	 * types, itemNames and counts are parallel by index: item1, item2 and item3 map to 0, 1 and 2.
	 */
	private String[] types = {"20", "21", "22"};
	private String[] itemNames = {"申报指南", "科技计划体系", "申报状态"};
	
	private XListView listView;
	private Adapter_kjgl adapter;
	private List<Item> list;
	
	private LinearLayout item_layout;
	private TextView[] counts;
	private ProgressBar bar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_kjjh, null);
		initView(v);
		return v;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An unmatched view id leaves current at 0, which selects the first category.
			int current = 0;
			switch (v.getId()) {
			case R.id.item1:current = 0;break;
			case R.id.item2:current = 1;break;
			case R.id.item3:current = 2;break;
			}
			type_id = types[current];
			((KJGLActivity)getActivity()).setWeizhiValue("科技计划", itemNames[current]);
			// INVISIBLE hides the chooser but keeps its space in the layout.
			item_layout.setVisibility(View.INVISIBLE);
			initListViewContent();
		}
	};
	
	private void initView(View v){
		v.findViewById(R.id.item1).setOnClickListener(onClickListener);
		v.findViewById(R.id.item2).setOnClickListener(onClickListener);
		v.findViewById(R.id.item3).setOnClickListener(onClickListener);
		
		
		bar = (ProgressBar) v.findViewById(R.id.progressBar);
		item_layout = (LinearLayout) v.findViewById(R.id.item_layout);
		counts = new TextView[]{(TextView) v.findViewById(R.id.item_count1),
				(TextView) v.findViewById(R.id.item_count2),
				(TextView) v.findViewById(R.id.item_count3)};
		listView = (XListView) v.findViewById(R.id.listview);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if(NetworkHandle.testNetToast(getActivity())){
					new LoadTask().execute("0");
				}else{
					listView.stopRefresh();
				}
			}
			@Override
			public void onLoadMore() {
				if(NetworkHandle.testNetToast(getActivity())){
					new LoadTask().execute(list.get(list.size()-1).getId());
				}else{
					listView.stopLoadMore();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position>0&&position<=list.size()){
					Intent intent = new Intent(getActivity(), DetailsActivity.class);
					intent.putExtra("id", list.get(position-1).getId());
					intent.putExtra("table", "itemList");
					intent.putExtra("type", type_id);
					startActivity(intent);
				}
			}
		});
		if(NetworkHandle.testNetUndo(getActivity())){
			bar.setVisibility(View.VISIBLE);
			new LoadCountTask().execute();
		}else{
			initLocalCount();
		}
	}
	
	public void setLayoutShow(){
		item_layout.setVisibility(View.VISIBLE);
		// Resetting paging here makes the next reply for a newly chosen category replace cached
		// rows instead of appending to the old category's list.
		listView.setPageOne();
		listView.setVisibility(View.GONE);
	}
	
	private void initLocalCount(){
		// Counts come from the reply cached under "kjjh_count"; an empty or non-JSON value throws
		// JSONException and leaves the chooser hidden.
		String result = getActivity().getSharedPreferences("satinfo", Context.MODE_PRIVATE)
				.getString("kjjh_count", "");
		try {
			JSONArray array = new JSONObject(result).getJSONArray("list");
			for(int i=0;i<array.length();i++){
				JSONObject ob = array.getJSONObject(i);
				// Each reply entry is matched to a category by its id. For example, an entry with
				// id "21" fills counts[1], and entries with other ids are skipped.
				for(int j=0;j<types.length;j++){
					if(ob.getString("id").equals(types[j])){
						counts[j].setText(ob.getString("count"));
						// setFlags replaces the paint's flags with underline alone.
						counts[j].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						break;
					}
				}
			}
			// The chooser appears only after the whole array has been parsed without error.
			item_layout.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initListViewContent(){
		// Without network the list is not loaded. The cached counts are shown again and the
		// chooser becomes visible.
		if(NetworkHandle.testNetUndo(getActivity())){
			bar.setVisibility(View.VISIBLE);
			new LoadTask().execute("0");
		}else{
			initLocalCount();
		}
	}
	
	private void initLocalView(){
		SQLiteDatabase db = MyDataBaseHelper.getReadDB(getActivity());
		Cursor cursor = db.rawQuery("select * from itemList where type="+type_id, null);
		list = new ArrayList<Item>();
		while(cursor.moveToNext()){
			list.add(new Item(cursor.getString(1), cursor.getString(2), 
					cursor.getString(3), cursor.getString(4), cursor.getString(5), 
					cursor.getString(6), cursor.getString(7), cursor.getString(8), 
					cursor.getInt(9), cursor.getInt(10)));
		}
		cursor.close();
		MyDataBaseHelper.closeDB();
		adapter = new Adapter_kjgl(getActivity(), list);
		listView.setAdapter(adapter);
		// The list becomes visible only here, because setLayoutShow hides it while the chooser is
		// shown.
		listView.setVisibility(View.VISIBLE);
	}
	
	private class LoadCountTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// The count request always sends id=14 together with the user id.
			return NetworkHandle.requestByGet("article_type_count.aspx?id=14"
					+"&uid="+Constant.uid);
		}
		@Override
		protected void onPostExecute(String result) {
			bar.setVisibility(View.GONE);
			// A failed reply shows the counts cached before; a detached fragment has nothing to show.
			if(getActivity()!=null){
				NetworkHandle.cacheListReply(getActivity(), "kjjh_count", result);
				initLocalCount();
			}
		}
	}
	
	private class LoadTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			return NetworkHandle.requestByGet("article_list.aspx?uid="+Constant.uid
					+"&type_id="+type_id+"&id="+params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			bar.setVisibility(View.GONE);
			try {
				JSONObject object = new JSONObject(result);
				// isPageOne tells a first-page reply from a load-more reply.
				if(listView.isPageOne()){
					SQLiteDatabase db = MyDataBaseHelper.getWriteDB(getActivity());
					// The delete and inserts are one transaction, so a reply without a "list"
					// array leaves this category's cached rows untouched.
					db.beginTransaction();
					try {
						db.execSQL("delete from itemList where type="+type_id);
						JSONArray array = object.getJSONArray("list");
						for(int i=0;i<array.length();i++){
							db.insert("itemList", null, CVHelper.getCV(array.getJSONObject(i), type_id));
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						MyDataBaseHelper.closeDB();
					}
					// Rebuilding from the database means the list shows only what was stored for
					// the current type_id.
					initLocalView();
				}else{
					SQLiteDatabase db = MyDataBaseHelper.getWriteDB(getActivity());
					db.beginTransaction();
					try {
						JSONArray array = object.getJSONArray("list");
						for(int i=0;i<array.length();i++){
							JSONObject ob = array.getJSONObject(i);
							db.insert("itemList", null, CVHelper.getCV(ob, type_id));
							// Rows go to both the database and the list, in reply order.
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
				if(!listView.isPageOne()){
					listView.notifyDataSetChanged(adapter);
				}else if(getActivity()!=null){
					initLocalView();
				}
			}
		}
	}
	
}
