/*
 * Shows the user's favourites in a list and lets them delete several at once. A network check
 * decides whether LoadTask fetches the list, caches the reply in SharedPreferences under "mylove"
 * and redraws from that cache, or the cache is drawn straight away. The top-right text toggles
 * edit mode. In edit mode an item click flips that item's selection flag; otherwise it opens the
 * details screen with request code 200. Delete sends every selected id in one CollectTask request
 * and removes those rows only when the reply's state is "1".
 */
package com.ex.satinfo.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.satinfo.DetailsActivity;
import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.act.adapter.Adapter_my_collect;
import com.ex.satinfo.model.CollectItem;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends TopActivity{

	private ListView listview;
	private Adapter_my_collect adapter;
	/**
	 * Rows currently shown; initLocalView replaces this object and builds a new adapter around it,
	 * so the click handlers and the delete task always read the bound list.
	 */
	private List<CollectItem> list = new ArrayList<CollectItem>();
	private TextView right;

	/**
	 * Edit mode: flips between selecting rows and opening them, and decides which label and delete
	 * button are visible.
	 */
	private boolean isEdit = false;
	/**
	 * Position of the row last opened in details, removed by onActivityResult when that screen
	 * returns RESULT_OK.
	 */
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		setText("我的收藏");
		StyleUtils.setTop( findViewById(R.id.top));
		initView();
		right = (TextView)findViewById(R.id.top_right_text);
		right.setVisibility(View.VISIBLE);
		right.setText("编辑");
	}


	/**
	 * Toggles edit mode: the label switches between "编辑" (edit) and "取消" (cancel), and the delete
	 * button is shown only while editing.
	 */
	@Override
	public void onRightClick(View v) {

		if(isEdit){
			isEdit = false;
			right.setText("编辑");
			findViewById(R.id.delete).setVisibility(View.GONE);
		}else{
			isEdit = true;
			right.setText("取消");
			findViewById(R.id.delete).setVisibility(View.VISIBLE);
		}
		// no adapter yet while nothing is loaded or cached
		if(adapter != null){
			adapter.setState(isEdit);
		}
	}

	


	/**
	 * Joins the ids of all selected rows with commas, e.g. selected ids 3 and 7 give "3,7," and
	 * then "3,7" once the trailing comma is cut; no selection only shows a toast.
	 */
	public void onDeleteClick(View v){
		String id = "";
		for(CollectItem item : list){
			if(item.isEdit()){
				id += item.getId() +",";
			}

		}

		if(!id.equals("")){
			id = id.substring(0, id.length()-1);
			System.out.println("id:"+id);
			new CollectTask().execute(id);
		}else{
			Toast.makeText(this, "请先选择需要删除的内容", Toast.LENGTH_SHORT).show();
		}

	}






	private void initView() {
		listview =(ListView) findViewById(R.id.listview);

		// The listener reads isEdit on every click, so toggling the mode needs no re-registration.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View clickView,
					int position, long id) {
				if(!isEdit){
					current = position;
					Intent intent = new Intent(MyCollectActivity.this,DetailsActivity.class);
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("table", "itemList");
					intent.putExtra("type", "");
					startActivityForResult(intent, 200);
				}else{

					// Flips the clicked row's selection and redraws so the adapter can show the
					// new state.
					list.get(position).setEdit(!list.get(position).isEdit());
					adapter.notifyDataSetChanged();
				}

			}
		});

		// With a usable network the list is fetched; otherwise the cached copy is shown at once.
		if(NetworkHandle.testNetUndo(this)){
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			new LoadTask().execute("0");
		}else{
			initLocalView();
		}

	}


	/**
	 * Only a RESULT_OK from the request-200 details screen removes the row, using the position
	 * saved at click time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode:"+requestCode +"resultCode:"+resultCode);
		if(requestCode == 200 && resultCode == Activity.RESULT_OK){
			list.remove(current);
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * 
	 * 进行初始化操作
	 */
	private void initLocalView() {

		// Reads the raw list reply stored by LoadTask; the cache outlives this screen.
		SharedPreferences sp = getSharedPreferences("satinfo", Context.MODE_PRIVATE);
		String mylove = sp.getString("mylove", "");
		// An empty cache leaves the list empty and the adapter unset.
		if(!mylove.equals("")){
			try {
				JSONObject jsonobject = new JSONObject(mylove);


				// A fresh list, not a cleared one, so the old adapter keeps its own data until the
				// new adapter is set.
				list = new ArrayList<CollectItem>();

				JSONArray jsonarray = jsonobject.getJSONArray("list");
				for (int i = 0; i < jsonarray.length(); i++) {
					list.add(new CollectItem(jsonarray.getJSONObject(i)));
				}

				adapter = new Adapter_my_collect(this, list);
				listview.setAdapter(adapter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}





	/**
	 * Fetches the favourites for the current user id; the reply always goes through the cache
	 * before it is shown.
	 */
	private class LoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return NetworkHandle.requestByGet("favorite_list.aspx?uid="+ Constant.uid);
		}

		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			System.out.println("mylove=result:"+result);
			// A failed request keeps the cached favourites, and initLocalView shows them again.
			NetworkHandle.cacheListReply(MyCollectActivity.this, "mylove", result);
			// Draws from the cache whether or not this reply was stored.
			initLocalView();
		}
	}



	/**
	 * Sends the comma-joined ids with fav=0 in one request. A progress dialog is shown before the
	 * request and closed when the reply arrives.
	 */
	private class CollectTask extends AsyncTask<String, Void, String>{

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog =  NetworkHandle.getProgressDialog(MyCollectActivity.this, getResources().getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return NetworkHandle.requestByGet("favorite_main.aspx?uid="
					+ Constant.uid
					+ "&id="
					+ params[0]
					+ "&fav=0");
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			try {
				JSONObject jsonobject = new JSONObject(result);
				// State "1" means the server accepted the deletion; any other state shows the
				// reply's msg.
				if(jsonobject.getString("state").equals("1")){

					// Collects selected positions in ascending order, e.g. rows 1 and 3 are
					// removed as 3 and then 1.
					List<Integer> choiceList = new ArrayList<Integer>();
					for(int i = 0 ; i <list.size();i++){
						CollectItem item = list.get(i);
						if(item.isEdit()){
							choiceList.add(i);
						}
					}

					// remove from the end so earlier indices stay valid
					for(int i = choiceList.size() - 1; i >= 0 ; i--){
						// intValue() makes this call remove(int), by position, rather than
						// remove(Object), which would look for an equal Integer.
						list.remove(choiceList.get(i).intValue());
					}


					Toast.makeText(MyCollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					// Leaves edit mode the same way onRightClick's cancel branch does.
					isEdit = false;
					right.setText("编辑");
					findViewById(R.id.delete).setVisibility(View.GONE);
					adapter.setState(isEdit);

				}else{
					Toast.makeText(MyCollectActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only logged; the selection and edit mode stay
				// as they were.
				e.printStackTrace();
			}
		}
	}
}
