/*
 * Menu screen whose three items each open CK_ItemActivity with a title and a type_id of "11", "12"
 * or "13". After opening the item, it reports the item's name to TrackUtils.
 */
package com.ex.satinfo.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ex.satinfo.R;
import com.ex.satinfo.TopActivity;
import com.ex.satinfo.utils.StyleUtils;
import com.ex.satinfo.utils.TrackUtils;

public class CKKJActivity extends TopActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ckkj);
		setText("创客空间");
		StyleUtils.setTop(findViewById(R.id.top));
		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Click handler for the item views. An id not in the switch leaves intent null and name empty,
	 * so nothing starts and nothing is tracked.
	 */
	public void onItemClick(View v){
		Intent intent = null;
		String name = "";
		switch (v.getId()) {
		case R.id.ck_item1:
			intent = new Intent(this,CK_ItemActivity.class);
			intent.putExtra("title", "项目路演");
			intent.putExtra("type_id", "11");
			name = "项目路演";
			break;
		case R.id.ck_item2:
			intent = new Intent(this,CK_ItemActivity.class);
			intent.putExtra("title", "创业咖啡");
			intent.putExtra("type_id", "12");
			name = "创业咖啡";
			break;
		case R.id.ck_item3:
			intent = new Intent(this,CK_ItemActivity.class);
			intent.putExtra("title", "创新工场");
			intent.putExtra("type_id", "13");
			name = "创新工场";
			break;

		default:
			break;
		}
		if(intent != null)
			startActivity(intent);
		
		// The empty name doubles as the "no item matched" flag, so tracking runs only for the
		// three known items.
		if(!name.equals("")){
			TrackUtils.getInstance(getApplicationContext()).handle("", name, "", "");
		}
	}
}
