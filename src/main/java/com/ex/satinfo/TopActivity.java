/*
 * Base activity with top-bar click handlers: back finishes the activity, the right button opens
 * SearchAcitivity, and setText sets the R.id.top_text label.
 */
package com.ex.satinfo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ex.satinfo.act.SearchAcitivity;

public class TopActivity extends Activity{
	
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
