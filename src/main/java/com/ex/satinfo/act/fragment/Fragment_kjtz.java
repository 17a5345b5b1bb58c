/*
 * Shows a pull-to-refresh list of one category's items and keeps them in the local itemList table
 * so they can still be shown without a connection. The category id comes from the "id" argument.
 * On creation it either starts a LoadTask for the first page or, when offline, fills the list from
 * the table through initLocalView. A successful refresh replaces the category's cached rows and
 * rebuilds the list from them, while a load-more stores the next rows and appends them to the
 * list. Tapping a row opens DetailsActivity for that item.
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
import com.ex.satinfo.act.adapter.Adapter_kjtz;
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

public class Fragment_kjtz extends Fragment{

	private ProgressBar bar;
	private XListView listView;
	private List<Item> list;
	private Adapter_kjtz adapter;
	
	/**
	 * Set in onCreateView; it filters the itemList rows, goes into every request and is passed to
	 * DetailsActivity as "type".
	 */
	private String type_id;//分类id
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be given arguments holding an "id" string; getArguments() returns null
		// otherwise and this line throws.
		type_id = this.getArguments().getString("id");
		View view = inflater.inflate(R.layout.fragment_normal_listview, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		bar = (ProgressBar) view.findViewById(R.id.progressBar);
		listView = (XListView) view.findViewById(R.id.listview);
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
					// The request's id is the last item's id in list, while a refresh sends "0",
					// so list must already hold at least one item here.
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
				// Positions run one ahead of list: position 1 opens list element 0, and position 0
				// or any position past list.size() opens nothing.
				if(position>0 && position <=list.size()){
					Intent intent = new Intent(getActivity(),DetailsActivity.class);
					intent.putExtra("id", list.get(position-1).getId());
					intent.putExtra("table", "itemList");
					intent.putExtra("type", type_id);
					startActivity(intent);
				}
			}
		});
		
		// Only this first load shows the progress bar; onPostExecute hides it whatever the reply
		// is.
		if(NetworkHandle.testNetUndo(getActivity())){
			bar.setVisibility(View.VISIBLE);
			new LoadTask().execute("0");
		}else{
			initLocalView();
		}
		
	}
	
	private void initLocalView(){
		// Builds a fresh list and a new adapter, so right after this call the shown rows match the
		// cached rows; each row's columns 1 to 10 feed the Item constructor and column 0 is not
		// read.
		SQLiteDatabase db = MyDataBaseHelper.getReadDB(getActivity());
		Cursor cursor = db.rawQuery("select * from itemList where type="+type_id, null);
		list = new ArrayList<Item>();
		while(cursor.moveToNext()){
			list.add(new Item(cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getString(8),cursor.getInt(9),cursor.getInt(10)));
		}
		cursor.close();
		MyDataBaseHelper.closeDB();
		
		adapter = new Adapter_kjtz(getActivity(),list);
		listView.setAdapter(adapter);
	}
	
	//加载列表数据（刷新或加载更多）
	private class LoadTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; params[0] is "0" for the first page or the last shown item's
			// id for the next one.
			return NetworkHandle.requestByGet("article_list.aspx?uid="+Constant.uid+"&type_id="+type_id+"&id="+params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			bar.setVisibility(View.GONE);
			try {
				JSONObject object = new JSONObject(result);
				// The branch depends on listView.isPageOne(), not on the id that was sent.
				if(listView.isPageOne()){
					//第一页拿到数据后，删掉以前缓存的，再进行加载。
					SQLiteDatabase db = MyDataBaseHelper.getWriteDB(getActivity());
					// The delete and the inserts share one transaction: if the reply has no "list"
					// array, getJSONArray throws before setTransactionSuccessful, so
					// endTransaction rolls the delete back and the old rows stay for the catch
					// block to show.
					db.beginTransaction();
					try {
						db.execSQL("delete from itemList where type="+type_id);
						JSONArray array = object.getJSONArray("list");
						for(int i=0;i<array.length();i++){
							db.insert("itemList", null, CVHelper.getCV(array.getJSONObject(i),type_id));
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						MyDataBaseHelper.closeDB();
					}
					// Re-reading the table makes the refreshed list identical to the cache.
					initLocalView();
				}else{
					SQLiteDatabase db = MyDataBaseHelper.getWriteDB(getActivity());
					// The next rows are cached too, so a later offline start shows them, and each
					// is also appended to list, the object handed to the adapter, in reply order.
					db.beginTransaction();
					try {
						JSONArray array = object.getJSONArray("list");
						for(int i=0;i<array.length();i++){
							JSONObject o = array.getJSONObject(i);
							db.insert("itemList", null, CVHelper.getCV(o,type_id));
							list.add(new Item(o));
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
