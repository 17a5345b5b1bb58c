/*
 * Lets a logged-in user edit their profile and password. onCreate fills the form from the
 * "satinfo" SharedPreferences, and LoadAreaTask fetches the area list in the background to fill
 * the spinner, preselecting the stored area code. On submit, the click handler checks the fields,
 * maps the chosen area name to its code through map, and starts ModifyAsyncTask. ModifyAsyncTask
 * sends a GET request and, when the reply's state is "1", writes the returned profile back to the
 * same preferences and finishes. The name array and map are shared by the area loader, the spinner
 * listener and the submit handler, and stay null until the area reply is parsed.
 */
package com.ex.satinfo.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity{
	/**
	 * Opened in onCreate before any init method runs, because initView and LoadAreaTask both read
	 * stored profile values from it.
	 */
	private SharedPreferences preferences;
	private EditText password,newpassword,surepassword,phone,email,realname,card,work;
	private TextView address;
	/**
	 * Maps an area's display name to its xcode and is built in LoadAreaTask. If two areas share a
	 * name, the later one's code wins.
	 */
	private HashMap<String,String> map;
	private Spinner spinner;
	/**
	 * Area names in spinner order, so a spinner position indexes straight into this array.
	 */
	private String[] name;
	/**
	 * Position to preselect. It stays 0 (the first area) when no xcode matches the stored
	 * area_code, and the last match wins if several do.
	 */
	private int areaIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		preferences = getSharedPreferences("satinfo", Context.MODE_PRIVATE);
		// initView must run before the red style block, because that block uses the EditText
		// fields initView assigns. initSpinner's listener writes to the address field, which
		// initView also sets.
		initEditText();
		initView();
		initSpinner();
		if(Constant.STYLE == Constant.RED){
			findViewById(R.id.scroll).setBackgroundColor(Color.rgb(247,247,247));
			findViewById(R.id.submit).setBackgroundColor(Color.rgb(255,76,1));
			StyleUtils.setImageView((ImageView) findViewById(R.id.spinner_img), R.drawable.xiala_icon_red);
			this.password.setHintTextColor(Color.rgb(254,211,177));
			this.newpassword.setHintTextColor(Color.rgb(254,211,177));
			this.surepassword.setHintTextColor(Color.rgb(254,211,177));
			this.password.setBackgroundResource(R.drawable.userinfo_edittext_bg_red);
			this.newpassword.setBackgroundResource(R.drawable.userinfo_edittext_bg_red);
			this.surepassword.setBackgroundResource(R.drawable.userinfo_edittext_bg_red);
			this.phone.setBackgroundResource(R.drawable.userinfo_edittext_bg_red);
			this.email.setBackgroundResource(R.drawable.userinfo_edittext_bg_red);
			this.realname.setBackgroundResource(R.drawable.userinfo_edittext_bg_red);
			this.card.setBackgroundResource(R.drawable.userinfo_edittext_bg_red);
			this.work.setBackgroundResource(R.drawable.userinfo_edittext_bg_red);
			findViewById(R.id.address_layout).setBackgroundResource(R.drawable.userinfo_edittext_bg_red);
		}
	}
	/**
	 * Opens the spinner's list so the address row acts as the picker. The chosen name then reaches
	 * the address label through the listener set in initSpinner.
	 */
	public void onAddressClick(View v){
		this.spinner.performClick();
	}
	public void onBackClick(View v){
		finish();
	}
	private void initSpinner(){
		spinner = (Spinner) findViewById(R.id.spinner);
		// This also fires for the selection made in showSpinner, so the label shows the stored
		// area once the list arrives.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				address.setText(name[arg2]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	}
		});
		// The load is asynchronous, so the spinner has no adapter and no selected item until
		// LoadAreaTask finishes.
		new LoadAreaTask().execute();
	}
	/**
	 * 显示spinner
	 */
	private void showSpinner(){
		// Runs only from LoadAreaTask.onPostExecute on the UI thread, after name has been fully
		// filled.
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, name);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(aa);
		spinner.setSelection(areaIndex);
	}
	/**
	 * 初始化view，包括头部数据显示，以及各个editText、btn绑定事件
	 */
	private void initView(){
		((TextView)findViewById(R.id.name)).setText(preferences.getString("username", ""));
		((TextView)findViewById(R.id.phone)).setText(preferences.getString("phone", ""));
		
		password = (EditText) findViewById(R.id.register_password);
		newpassword = (EditText) findViewById(R.id.new_password);
		surepassword = (EditText) findViewById(R.id.new_password_sure);
	    phone=(EditText) findViewById(R.id.register_phone);
	    // Phone, card and work are editable only while no value is stored. For example, a stored
	    // phone of "" leaves the field focusable, while any stored number locks it.
	    phone.setText(preferences.getString("phone", ""));
	    if(phone.getText().toString().equals("")){
	    	phone.setFocusable(true);
	    }else{
	    	phone.setFocusable(false);
	    }
		email=(EditText) findViewById(R.id.register_email);
		email.setText(preferences.getString("email", ""));
		realname=(EditText) findViewById(R.id.register_realname);
		realname.setText(preferences.getString("realname", ""));
		card=(EditText) findViewById(R.id.register_card);
		card.setText(preferences.getString("card", ""));
		if(card.getText().toString().equals("")){
			card.setFocusable(true);
	    }else{
	    	card.setFocusable(false);
	    }
		work=(EditText) findViewById(R.id.register_work);
		work.setText(preferences.getString("work", ""));
		if(work.getText().toString().equals("")){
			work.setFocusable(true);
	    }else{
	    	work.setFocusable(false);
	    }
		address=(TextView) findViewById(R.id.address_text);
		// The checks run in order: all profile fields must be filled, then the current password,
		// then the new password must equal its confirmation. Two empty new-password fields count
		// as equal.
		findViewById(R.id.submit).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String passwordTxt=password.getText().toString();
				String newpasswordTxt=newpassword.getText().toString();
				String surepasswordTxt=surepassword.getText().toString();
				String phoneTxt=phone.getText().toString();
				String emailTxt=email.getText().toString();
				String realnameTxt=realname.getText().toString();
				String cardTxt=card.getText().toString();
				String workTxt=work.getText().toString();
				// no area selected yet when the area list failed to load
				Object selectedArea=spinner.getSelectedItem();
				// A selected item exists only after showSpinner ran, and by then map has been
				// built. The map lookup is therefore reached only with a non-null map, and a
				// missing selection becomes "" and triggers the fill-in toast.
				String address=selectedArea==null?"":map.get(selectedArea.toString());
				if(phoneTxt.equals("") || emailTxt.equals("") || realnameTxt.equals("") || cardTxt.equals("") || address.equals("") || workTxt.equals("")){						
					Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.wanshanxinxi), Toast.LENGTH_SHORT).show();
				}else{
					if(passwordTxt.equals("")){
						Toast.makeText(UserInfoActivity.this, "请填写当前密码！", Toast.LENGTH_SHORT).show();
					}else if(!newpasswordTxt.equals(surepasswordTxt)){
						Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.mimabutongyi), Toast.LENGTH_SHORT).show();
					}else if(NetworkHandle.testNet(UserInfoActivity.this)){
						// The order of arguments is fixed by the query built in ModifyAsyncTask:
						// index 0 is the new password, 1 the current one, then tel, email,
						// true_name, id_card, workunit, and 7 the area code.
						new ModifyAsyncTask().execute(newpasswordTxt,passwordTxt,phoneTxt,emailTxt,realnameTxt,cardTxt,workTxt,address);
					}
				}
			}
		});
	}
	/**
	 * 初始化各个editText，这些主要是控制焦点变化时，是否清空hint
	 */
	private void initEditText(){
		// Each field clears its hint while focused and restores a hint string on blur. The views
		// are looked up again here, because the fields are assigned later in initView.
		final EditText passwordEdit = (EditText) findViewById(R.id.register_password);
		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					passwordEdit.setHint("");
				}else{
					passwordEdit.setHint(getResources().getString(R.string.oldpass));
				}
			}
		});
		
		final EditText newPasswordEdit = (EditText) findViewById(R.id.new_password);
		newPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					newPasswordEdit.setHint("");
				}else{
					newPasswordEdit.setHint(getResources().getString(R.string.newpass));
				}
			}
		});
		
		final EditText surePasswordEdit = (EditText) findViewById(R.id.new_password_sure);
		surePasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					surePasswordEdit.setHint("");
				}else{
					surePasswordEdit.setHint(getResources().getString(R.string.register3));
				}
			}
		});
		
		final EditText phoneEdit = (EditText) findViewById(R.id.register_phone);
		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					phoneEdit.setHint("");
				}else{
					phoneEdit.setHint(getResources().getString(R.string.register4));
				}
			}
		});
		final EditText emailEdit = (EditText) findViewById(R.id.register_email);
		emailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					emailEdit.setHint("");
				}else{
					emailEdit.setHint(getResources().getString(R.string.register5));
				}
			}
		});
		
		final EditText realnameEdit = (EditText) findViewById(R.id.register_realname);
		realnameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					realnameEdit.setHint("");
				}else{
					realnameEdit.setHint(getResources().getString(R.string.register6));
				}
			}
		});
		
		final EditText cardEdit = (EditText) findViewById(R.id.register_card);
		cardEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					cardEdit.setHint("");
				}else{
					cardEdit.setHint(getResources().getString(R.string.register7));
				}
			}
		});
		
		final EditText workEdit = (EditText) findViewById(R.id.register_work);
		workEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					workEdit.setHint("");
				}else{
					workEdit.setHint(getResources().getString(R.string.register8));
				}
			}
		});
	}
	/**
	 * 加载区域信息
	 */
	private class LoadAreaTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			return NetworkHandle.requestByGet("area.aspx");
		}
		@Override
		protected void onPostExecute(String result) {
			System.out.println("area:"+result);
			try {
				// The reply is expected as an object whose "data" array holds entries with "name"
				// and "xcode". On a JSONException the trace is printed, showSpinner is skipped,
				// and the spinner stays empty.
				JSONArray areas = new JSONObject(result).getJSONArray("data");
				name = new String[areas.length()];
				map = new HashMap<String, String>();
				// The stored area code is compared against each entry's xcode to find areaIndex;
				// an empty stored code matches only an empty xcode.
				String area = preferences.getString("area_code", "");
				for(int i = 0;i<areas.length();i++){
					JSONObject obj = areas.getJSONObject(i);
					name[i] = obj.getString("name");
					map.put(name[i], obj.getString("xcode"));
					if(area.equals(obj.getString("xcode"))){
						areaIndex = i;
					}
				}
				showSpinner();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 提交信息
	 */
	private class ModifyAsyncTask
	     extends AsyncTask<String, Void, String>{
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
	    	// The dialog is shown before the background request and closed in onPostExecute.
	    	dialog = NetworkHandle.getProgressDialog(UserInfoActivity.this,getResources().getString(R.string.submiting));
	    	dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Each value is replaced in place by LoginActivity.encodeParam before being
			// concatenated into the query string.
			for (int i = 0; i < params.length; i++) params[i] = LoginActivity.encodeParam(params[i]);
			// app_model and app_version are fixed values, and uid comes from Constant.uid rather
			// than from the form.
			return NetworkHandle.requestByGet("user_modify.aspx?newpassword="+params[0]+"&password="+params[1]+"&tel="+params[2]+"&email="+params[3]+"&true_name="+params[4]+"&id_card="+params[5]+"&app_model=android&app_version=2.0&workunit="+params[6]+"&area_code="+params[7]+"&uid="+Constant.uid);
		}
		@Override
		protected void onPostExecute(String result) {
			// The dialog is cancelled before parsing, so it closes on success, on a server error
			// and on a JSON error alike.
			dialog.cancel();
			System.out.println("register:"+result);
			try {
				JSONObject obj = new JSONObject(result);
				// Only state "1" counts as success. The stored profile is then overwritten with
				// the values the server returns, not the values typed in the form.
				if(obj.getString("state").equals("1")){
					Toast.makeText(UserInfoActivity.this,"修改成功！", Toast.LENGTH_SHORT).show();
					// This local variable shadows the field but opens the same "satinfo" file.
					final SharedPreferences preferences = getSharedPreferences("satinfo", Context.MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putBoolean("login", true);
					editor.putString("userid", obj.getString("user_id"));
					editor.putString("username", obj.getString("uname"));
					editor.putString("phone", obj.getString("tel"));
					editor.putString("email", obj.getString("email"));
					editor.putString("realname", obj.getString("true_name"));
					editor.putString("card", obj.getString("id_card"));
					editor.putString("work", obj.getString("workunit"));
					editor.putString("area_code", obj.getString("area_code"));
					// commit writes synchronously, so the stored profile is saved before finish
					// closes the screen.
					editor.commit();
					finish();
				}else{
					// For any other state, the server's msg text is shown and the form stays open
					// for another try.
					Toast.makeText(UserInfoActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not the expected JSON, or that lacks a field read above, ends
				// here with the wangluoyichang message.
				Toast.makeText(UserInfoActivity.this, getString(R.string.wangluoyichang), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
