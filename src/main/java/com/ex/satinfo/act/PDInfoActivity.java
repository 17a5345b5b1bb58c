/*
 * Shows the details of one channel, chosen by the type_id extra, as a list. LoadTask fetches the
 * channel's articles; only a reply that contains a "list" array is stored under "pdinfo" plus
 * type_id, and initLocalView then redraws from it. Without a network the stored copy is drawn
 * directly. The adapter gets the title and icon from the starting intent and the subscribe,
 * is_love and count fields from the reply. Clicks are offset by one, so the adapter's row 0 never
 * opens an article.
 */
package com.ex.satinfo.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ex.satinfo.DetailsActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.act.adapter.Adapter_pd_info;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.utils.NetworkHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDInfoActivity extends TopActivity {

	private ListView listView;

	private List<Item> list;
	private String type_id = "";

	private Adapter_pd_info adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pd_info);
		setText("频道详情");
		// Also keys the per-channel cache, so each channel keeps its own stored reply.
		type_id = getIntent().getStringExtra("type_id");
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);

		if (NetworkHandle.testNetUndo(this)) {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			new LoadTask().execute("0");
		} else {
			initLocalView();
		}
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View clickView,
					int position, long id) {

				// Position 0 is skipped and position n opens list element n-1, e.g. position 1
				// opens the first article; positions past the list are ignored.
				if (position > 0 && position <= list.size()) {
					Intent intent = new Intent(PDInfoActivity.this,
							DetailsActivity.class);
					intent.putExtra("id", list.get(position - 1).getId());
					intent.putExtra("table", "itemList");
					intent.putExtra("type", type_id);
					startActivity(intent);
				}

			}
		});
	}

	private void initLocalView() {

		SharedPreferences sp = getSharedPreferences("satinfo",
				Context.MODE_PRIVATE);
		// When nothing is stored, the JSONObject constructor throws, the exception is logged and
		// the list stays empty with no adapter set.
		String result = sp.getString("pdinfo" + type_id, "");

		list = new ArrayList<Item>();

		try {
			JSONObject jsonobject = new JSONObject(result);
			JSONArray jsonarray = jsonobject.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsObject = jsonarray.getJSONObject(i);
				// Every field is read with getString, so one missing key aborts the whole parse
				// and keeps the previous adapter.
				Item item = new Item();
				item.setId(jsObject.getString("id"));
				item.setName(jsObject.getString("name"));
				item.setImage_url(jsObject.getString("image_url"));
				item.setRead(jsObject.getString("read_num"));
				item.setTime(jsObject.getString("time"));
				item.setShare(jsObject.getString("from"));
				list.add(item);
			}
			Intent intent = getIntent();
			// Besides the articles, the reply must carry subscribe, is_love and count; the count
			// is shown with the suffix " 篇文章" (articles).
			adapter = new Adapter_pd_info(this, list,
					intent.getStringExtra("title"),
					intent.getStringExtra("icon"),
					jsonobject.getString("subscribe"),
					jsonobject.getBoolean("is_love"), type_id,
					jsonobject.getString("count") + " 篇文章");
			listView.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests the article list of this channel for the current user.
	 */
	private class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return NetworkHandle
					.requestByGet("article_list_de.aspx?uid=" + Constant.uid
							+ "&id=" + type_id);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("pdinfo:" + result);
			findViewById(R.id.progressBar).setVisibility(View.GONE);

			try {
				// Only a reply that holds a list replaces the cache and the shown list; a failed
				// request keeps both.
				new JSONObject(result).getJSONArray("list");
				// The raw reply is stored only after the check above passes, and commit writes it
				// before initLocalView reads it back.
				SharedPreferences sp = getSharedPreferences("satinfo",
						Context.MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putString("pdinfo" + type_id, result);
				edit.commit();
				initLocalView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
