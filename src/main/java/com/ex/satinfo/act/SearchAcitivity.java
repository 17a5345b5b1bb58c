/*
 * Runs a keyword search and lists the results. onSearch reads the text field and starts
 * LoadResult, which fetches article_search.aspx off the main thread. LoadResult then parses the
 * response's "list" array into SearchResult objects and puts a new Adapter_search on the ListView.
 * The list and key fields are shared between the task and the row click handler, so tapping row n
 * opens DetailsActivity for entry n of the latest successful search.
 */
package com.ex.satinfo.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ex.satinfo.DetailsActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.act.adapter.Adapter_search;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.SearchResult;
import com.ex.satinfo.user.LoginActivity;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAcitivity extends TopActivity {

	private ListView listView;
	private Adapter_search adapter;

	/**
	 * Replaced as a whole by each successful search, and null until the first one; until then the
	 * list view has no rows to tap.
	 */
	private List<SearchResult> list;
	/**
	 * Keyword of the most recent onSearch call. It is read again when results arrive, to build the
	 * adapter.
	 */
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		StyleUtils.setTop(findViewById(R.id.top));
		setText("搜索");
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SearchAcitivity.this,
						DetailsActivity.class);
				// arg2 is the tapped row's position, which is also the index into list because the
				// adapter is built from that same list.
				intent.putExtra("id", list.get(arg2).getId());
				intent.putExtra("table", "itemList");
				intent.putExtra("type", "");
				startActivity(intent);

			}
		});
		// In the red style the search button gets an orange background.
		if (Constant.STYLE == Constant.RED) {
			findViewById(R.id.search)
					.setBackgroundColor(Color.rgb(251, 139, 41));
		}
	}

	public void onSearch(View v) {
		key = ((EditText) findViewById(R.id.editText)).getText().toString();
		// An empty keyword only shows a toast and sends no request; a keyword of only spaces is
		// still sent.
		if (key.equals("")) {
			Toast.makeText(this, "请填写关键字", Toast.LENGTH_SHORT).show();
		} else {
			new LoadResult().execute(key);
		}
	}

	private class LoadResult extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = NetworkHandle.getProgressDialog(SearchAcitivity.this,
					getResources().getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The keyword is URL-encoded, so a space, '&' or '+' in it reaches the server as typed.
			return NetworkHandle.requestByGet("article_search.aspx?uid="
					+ Constant.uid + "&word=" + LoginActivity.encodeParam(params[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before parsing, so it goes away even when the response is not
			// valid JSON.
			dialog.cancel();
			System.out.println("search:" + result);
			try {
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("list");
				list = new ArrayList<SearchResult>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					list.add(new SearchResult(item));
				}
				adapter = new Adapter_search(SearchAcitivity.this, list, key);
				listView.setAdapter(adapter);
				hideSoftInput();
			} catch (JSONException e) {
				// On a parse failure the previous list and adapter are left as they were.
				e.printStackTrace();
			}
		}
	}

	private void hideSoftInput() {
		// peekDecorView returns null when the window has no decor view yet; then the keyboard call
		// is skipped and only the focus change below happens.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		((EditText) findViewById(R.id.editText)).clearFocus();
		listView.requestFocus();
	}

}
