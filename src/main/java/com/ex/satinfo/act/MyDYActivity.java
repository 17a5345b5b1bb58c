/*
 * Shows the user's subscriptions in a grid and offers a keyword search. Each time the screen
 * resumes, LoadTask fetches the list when the network check passes, caches it under "mydy" and
 * redraws from that cache; without a network the cache is drawn directly. The field array holds
 * the parsed entries and is shared between initLocalView and the grid's click listener. A click on
 * an entry opens that channel's article list. A click on a cell past the entries, or any click
 * before data is loaded, opens DYZXActivity, which the top-right button also opens.
 */
package com.ex.satinfo.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.act.adapter.Adapter_mydy;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.NetworkHandle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDYActivity extends TopActivity {

	private Adapter_mydy adapter;
	private GridView gridView;
	/**
	 * Stays null until a cache has been parsed; while null, onResume shows the progress bar and
	 * grid clicks go to DYZXActivity.
	 */
	private JSONArray array = null;
	
	private String key ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydy);
		setText("我的订阅");
		initView();
		// The red style gives the search button a fixed background colour.
		if(Constant.STYLE == Constant.RED){
			findViewById(R.id.search).setBackgroundColor(Color.rgb(0xfb, 0x8b, 0x29));
		}
	}

	/**
	 * An empty keyword shows a toast; otherwise the search screen opens only if the network check
	 * passes, and the keyboard is then hidden.
	 */
	public void onSearch(View v){
		key = ((EditText)findViewById(R.id.editText)).getText().toString();
		if(key.equals("")){
			Toast.makeText(MyDYActivity.this, "请填写关键字", Toast.LENGTH_SHORT).show();
			
		}else if(NetworkHandle.testNetToast(MyDYActivity.this)){
			Intent intent = new Intent(MyDYActivity.this, DYSearchAcitivity.class);
			intent.putExtra("key", key);
			startActivity(intent);
			hideSoftInput();
		}
	}
	
	private void hideSoftInput() {  
        // peekDecorView returns null when the window has no decor view yet; then only the focus
        // change below runs.
        View view = getWindow().peekDecorView();//注view还没初画面哟。
        if(view != null)
        { //隐藏软键盘 
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } 
        ((EditText)findViewById(R.id.editText)).clearFocus();
        // Moving focus to the grid stops the edit field from taking focus again and reopening the
        // keyboard.
        gridView.requestFocus();
    } 
	
	
	/**
	 * Runs on every return to this screen, so the grid is reloaded each time it becomes visible;
	 * the spinner appears only while nothing has been shown yet.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (NetworkHandle.testNetUndo(this)) {
			if (array == null) {
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			}
			new LoadTask().execute("0");
		} else {
			initLocalView();
		}
		
	}
	
	/**
	 * 右侧按钮
	 */
	@Override
	public void onRightClick(View v) {
		startActivity(new Intent(MyDYActivity.this, DYZXActivity.class));
	}
	
	private void initView(){
		
		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.top_right_btn))
				.setImageResource(R.drawable.icon_dy_center);
		gridView  = (GridView) findViewById(R.id.gridView);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Positions at or past the number of entries have no subscription behind them, so
				// they open the subscription center instead.
				if(array == null || position>=array.length()){
					startActivity(new Intent(MyDYActivity.this, DYZXActivity.class));
				}else{
					try {
						// Each entry needs "name" and "id"; a missing key is logged and nothing
						// opens.
						JSONObject jsonobject = array.getJSONObject(position);
						Intent intent = new Intent(MyDYActivity.this, PD_ListActivity.class);
							intent.putExtra("title", jsonobject.getString("name"));
							intent.putExtra("type_id", jsonobject.getString("id"));
							startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
			}
		});
	}
	
	
	/**
	 * 
	 * 进行初始化操作
	 */
	private void initLocalView() {

		SharedPreferences sp = getSharedPreferences("satinfo",
				Context.MODE_PRIVATE);
		String mydy = sp.getString("mydy", "");
		// An empty cache leaves array and the adapter unchanged; a parse failure is only logged.
		if(!mydy.equals("")){
			try {
				JSONObject jsonobject = new JSONObject(mydy);
				array = jsonobject.getJSONArray("list");
				adapter = new Adapter_mydy(this, array);
				gridView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Requests the current user's subscriptions; the reply is passed to the cache helper before
	 * the grid is redrawn.
	 */
	private class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return NetworkHandle
					.requestByGet("subscription_my.aspx?uid=" + Constant.uid);
		}

		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			System.out.println("mydy=result:" + result);
			// A failed request keeps the cached subscriptions.
			NetworkHandle.cacheListReply(MyDYActivity.this, "mydy", result);
			initLocalView();
		}
	}
}
