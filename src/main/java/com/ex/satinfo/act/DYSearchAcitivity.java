/*
 * Runs one article search with the key from the launching intent and lists the results. Tapping a
 * result opens DetailsActivity with its id, the itemList table and an empty type. A progress
 * dialog covers the request, from onPreExecute until onPostExecute.
 */
package com.ex.satinfo.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ex.satinfo.DetailsActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.act.adapter.Adapter_search;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.SearchResult;
import com.ex.satinfo.user.LoginActivity;
import com.ex.satinfo.utils.NetworkHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYSearchAcitivity extends TopActivity{

	private ListView listView;
	private List<SearchResult> list;
	private Adapter_search adapter;
	private String key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dy_search);
		setText("订阅搜索");
		listView = (ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DYSearchAcitivity.this, DetailsActivity.class);
				// The position is used directly as the index because this plain ListView has no
				// header row.
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("table", "itemList");
				intent.putExtra("type", "");
				startActivity(intent);
			}
		});
		key = getIntent().getStringExtra("key");
		// The key is sent as the task parameter and also kept in the field, which the adapter
		// receives.
		new LoadResult().execute(key);
	}
	
	private class LoadResult extends AsyncTask<String, Void, String>{
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = NetworkHandle.getProgressDialog(DYSearchAcitivity.this, getResources().getString(R.string.loading));
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Only the search word goes through LoginActivity.encodeParam; uid is added to the
			// query string as it is.
			return NetworkHandle.requestByGet("article_search.aspx?uid="+Constant.uid+"&word="+LoginActivity.encodeParam(params[0]));
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog is cancelled before parsing, so it closes even when the reply cannot be
			// parsed.
			dialog.cancel();
			System.out.println("search:"+result);
			try {
				JSONObject ob = new JSONObject(result);
				JSONArray array = ob.getJSONArray("list");
				// Each reply gets a fresh list and a fresh adapter.
				list = new ArrayList<SearchResult>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					list.add(new SearchResult(object));
				}
				adapter = new Adapter_search(DYSearchAcitivity.this, list, key);
				listView.setAdapter(adapter);
			} catch (JSONException e) {
				// On an unparsable reply, no new adapter is set, so the list view keeps whatever
				// it showed before.
				e.printStackTrace();
			}
			
		}
	}

}
