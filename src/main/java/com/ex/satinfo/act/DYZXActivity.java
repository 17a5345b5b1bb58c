/*
 * Lists subscription channels. NetworkHandle.cacheListReply stores the server reply in the
 * "satinfo" preferences under "dyzx", and the list is always drawn from that stored string by
 * initLocalView. Tapping a channel opens PDInfoActivity for a result. The result code then sets or
 * clears that channel's is_love flag and redraws the rows.
 */
package com.ex.satinfo.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.act.adapter.Adapter_dyzx;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.DYItem;
import com.ex.satinfo.utils.NetworkHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DYZXActivity extends TopActivity{

	private ListView listView;
	private List<DYItem> list;
	private BaseAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dyzx);
		setText("订阅中心");
		initView();
	}
	
	private void initView(){
		listView = (ListView) findViewById(R.id.listview);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Remembers the tapped row so onActivityResult knows which item to update.
				currentItem = position;
				Intent intent = new Intent(DYZXActivity.this, PDInfoActivity.class);
				intent.putExtra("title", list.get(position).getName());
				intent.putExtra("type_id", list.get(position).getId());
				intent.putExtra("icon", list.get(position).getImage_url());
				// Request code 100 is the only one onActivityResult handles.
				startActivityForResult(intent, 100);
			}
		});
		if(NetworkHandle.testNetUndo(this)){
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			new LoadTask().execute("0");
		}else{
			initLocalView();
		}
	}
	/**
	 * Index into list of the row opened last; it starts at 0.
	 */
	private int currentItem = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 100){
			// RESULT_OK: subscribed, 101: unsubscribed
			if(resultCode == RESULT_OK){
				list.get(currentItem).setIs_love(true);
				adapter.notifyDataSetChanged();
			}else if(resultCode == 101){
				// Code 101 clears the flag; any other code, such as RESULT_CANCELED, leaves it
				// unchanged.
				list.get(currentItem).setIs_love(false);
				adapter.notifyDataSetChanged();
			}
		}
	}
	private void initLocalView(){
		SharedPreferences sp = getSharedPreferences("satinfo", Context.MODE_PRIVATE);
		String result = sp.getString("dyzx", "");
		// An empty stored string means nothing has been saved yet, so no list or adapter is
		// created.
		if(!result.equals("")){
			try {
				JSONObject ob = new JSONObject(result);
				list = new ArrayList<DYItem>();
				JSONArray array = ob.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob2 = array.getJSONObject(i);
					list.add(new DYItem(ob2));
				}
				adapter = new Adapter_dyzx(DYZXActivity.this,list);
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class LoadTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// The "0" passed to execute is not used; only uid is sent.
			return NetworkHandle.requestByGet("subscription.aspx?uid="+Constant.uid);
		}
		
		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			System.out.println("dyzx=result:"+result);

			// a failed request keeps the cached channels
			NetworkHandle.cacheListReply(DYZXActivity.this, "dyzx", result);
			// initLocalView reads back whatever is stored now, which is either this reply or the
			// one kept earlier.
			initLocalView();
		}
	}
}
