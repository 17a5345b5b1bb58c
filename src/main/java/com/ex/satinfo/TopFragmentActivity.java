/*
 * The same top-bar handlers as TopActivity, but on FragmentActivity: back finishes, the right
 * button starts SearchAcitivity, and setText writes into R.id.top_text.
 */
package com.ex.satinfo;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ex.satinfo.act.SearchAcitivity;

public class TopFragmentActivity extends FragmentActivity{
	
	public void onBackClick(View v){
		finish();
	}
	public void onRightClick(View v){
		startActivity(new Intent(this, SearchAcitivity.class));
	}
	public void setText(String text){
		((TextView)findViewById(R.id.top_text)).setText(text);
	}

}
