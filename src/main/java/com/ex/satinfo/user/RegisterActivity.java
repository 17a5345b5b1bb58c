/*
 * Collects a new account's details, validates them locally and sends them to reg.aspx. On a state
 * of "1" it stores the returned profile in the satinfo preferences, sets Constant.uid and the push
 * alias, and closes. The area chooser depends on LoadAreaTask, started from onCreate, which
 * fetches area.aspx and fills the name array and the name-to-code map before the spinner gets its
 * adapter. Until that finishes, or if it fails, the spinner has no items and submission stops at
 * the empty-field check. The isXieyi flag, toggled by tapping the agreement text, must be true to
 * submit.
 */
package com.ex.satinfo.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.AliasHandle;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private Spinner spinner;
	// area name shown in the spinner -> area code sent to the server
	private HashMap<String, String> map;
	/**
	 * Area names in server order, which spinner positions index into. It stays null until
	 * LoadAreaTask parses a reply.
	 */
	private String[] name;
	private EditText username, password, surepassword, phone, email, realname,
			card, work;
	/**
	 * Agreement text whose left icon shows the state of isXieyi.
	 */
	private TextView xieyi;
	/**
	 * Shows the selected area's name. The spinner itself is opened through onAddressClick.
	 */
	private TextView address;
	/**
	 * Starts true, so the agreement counts as accepted until the user taps to clear it.
	 */
	private boolean isXieyi = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		StyleUtils.setBg(findViewById(R.id.layout));
		// initView assigns address, which the spinner listener set up in initSpinner writes to.
		initView();
		initSpinner();
	}

	public void onViewClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void onXieYiClick(View v) {
		isXieyi = !isXieyi;
		Drawable drawable;
		if (isXieyi) {
			drawable = getResources().getDrawable(R.drawable.xieyi_icon);
		} else {
			drawable = getResources().getDrawable(R.drawable.xieyi_icon_1);
		}
		// setCompoundDrawables uses the drawable's current bounds, so they are set to its minimum
		// size first; otherwise it would draw at zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		xieyi.setCompoundDrawables(drawable, null, null, null);
	}

	public void onAddressClick(View v) {
		// Opens the spinner's dropdown from the address row. If no adapter is attached yet, it has
		// no items to show.
		spinner.performClick();
	}

	public void onBackClick(View v) {
		finish();
	}

	private void initSpinner() {
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same name array the adapter was built from, so it maps back
				// to the displayed name.
				address.setText(name[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Runs asynchronously; the adapter is attached only when the area list arrives in
		// onPostExecute.
		new LoadAreaTask().execute();
	}

	private void showSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, name);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	private void initView() {
		xieyi = (TextView) findViewById(R.id.bottom_text);
		this.username = (EditText) findViewById(R.id.register_username);
		this.password = (EditText) findViewById(R.id.register_password);
		this.surepassword = (EditText) findViewById(R.id.register_password_sure);
		this.phone = (EditText) findViewById(R.id.register_phone);
		this.email = (EditText) findViewById(R.id.register_email);
		this.realname = (EditText) findViewById(R.id.register_realname);
		this.card = (EditText) findViewById(R.id.register_card);
		this.work = (EditText) findViewById(R.id.register_work);
		this.address = (TextView) findViewById(R.id.address_text);
		findViewById(R.id.register_register).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						String usernameValue = username.getText().toString();
						String passwordValue = password.getText().toString();
						String surepasswordValue = surepassword.getText()
								.toString();
						String phoneValue = phone.getText().toString();
						String emailValue = email.getText().toString();
						String realnameValue = realname.getText().toString();
						String cardValue = card.getText().toString();
						String workValue = work.getText().toString();
						// no area selected yet when the area list failed to load
						Object selectedArea = spinner.getSelectedItem();
						// The map lookup turns the displayed name back into the area code sent to
						// the server.
						String area = selectedArea == null ? "" : map
								.get(selectedArea.toString());
						// Checks run in this order and stop at the first failure: any empty field,
						// a password mismatch, no @ in the e-mail, an ID length other than 18, the
						// agreement not accepted, then connectivity. For example, with every field
						// filled and matching passwords, an e-mail of abc.com stops at the @
						// check.
						if (usernameValue.equals("") || passwordValue.equals("")
								|| surepasswordValue.equals("")
								|| phoneValue.equals("")
								|| emailValue.equals("")
								|| realnameValue.equals("")
								|| cardValue.equals("")
								|| workValue.equals("") || area.equals("")) {
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.string.wanshanxinxi),
									Toast.LENGTH_SHORT).show();
						} else if (!passwordValue.equals(surepasswordValue)) {
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.string.mimabutongyi),
									Toast.LENGTH_SHORT).show();
						} else if (emailValue.indexOf("@") == -1) {
							Toast.makeText(RegisterActivity.this, "请输入正确的邮箱地址",
									Toast.LENGTH_SHORT).show();
						} else if (cardValue.length() != 18) {
							Toast.makeText(RegisterActivity.this, "请输入正确的身份证号",
									Toast.LENGTH_SHORT).show();
						} else if (!isXieyi) {
							Toast.makeText(RegisterActivity.this, "请选中用户协议",
									Toast.LENGTH_SHORT).show();
						} else if (NetworkHandle.testNet(RegisterActivity.this)) {
							// The order must match params[0] to params[7] in doInBackground. The
							// confirmation password is not sent.
							new RegisterAsyncTask().execute(usernameValue,
									passwordValue, phoneValue, emailValue,
									realnameValue, cardValue, workValue, area);
						}
					}
				});
	}

	public void onXieyi(View v) {
		Intent intent = new Intent(this, RegisterServiceTermsActivity.class);
		startActivity(intent);
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Finishing keeps the two account screens from stacking, mirroring LoginActivity.onRegister.
	 */
	public void onLogin(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private class RegisterAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = NetworkHandle.getProgressDialog(RegisterActivity.this,
					getResources().getString(R.string.registering));
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Every user value is URL-encoded. app_version is sent here as the literal 2.0, while
			// the login request uses Constant.VERSIONName.
			return NetworkHandle.requestByGet("reg.aspx?uname="
					+ encodeParam(params[0]) + "&password="
					+ encodeParam(params[1]) + "&tel="
					+ encodeParam(params[2]) + "&email="
					+ encodeParam(params[3]) + "&true_name="
					+ encodeParam(params[4]) + "&id_card="
					+ encodeParam(params[5])
					+ "&app_model=android&app_version=2.0&workunit="
					+ encodeParam(params[6]) + "&area_code="
					+ encodeParam(params[7]));
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("register:" + result);
			dialog.cancel();
			try {
				JSONObject object = new JSONObject(result);
				// Writes the same preference keys from the same JSON fields as LoginActivity's
				// success path. A missing key throws JSONException before commit and ends at the
				// wangluoyichang toast.
				if (object.getString("state").equals("1")) {
					Toast.makeText(RegisterActivity.this,
							getString(R.string.registersucess),
							Toast.LENGTH_SHORT).show();
					Constant.uid = object.getString("user_id");
					AliasHandle.setAlias(RegisterActivity.this, Constant.uid);
					SharedPreferences preferences = getSharedPreferences(
							"satinfo", Context.MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putBoolean("login", true);
					editor.putString("userid", object.getString("user_id"));
					editor.putString("username", object.getString("uname"));
					editor.putString("phone", object.getString("tel"));
					editor.putString("email", object.getString("email"));
					editor.putString("realname", object.getString("true_name"));
					editor.putString("card", object.getString("id_card"));
					editor.putString("area_code", object.getString("area_code"));
					editor.putString("work", object.getString("workunit"));
					editor.commit();
					Constant.getUserInfo(RegisterActivity.this);
					// Closes without opening LoginActivity; the login flag was already set true
					// above.
					finish();
				} else {
					Toast.makeText(RegisterActivity.this,
							object.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this,
						getString(R.string.wangluoyichang), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	private class LoadAreaTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return NetworkHandle.requestByGet("area.aspx");
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("area:" + result);
			try {
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("data");
				// Both collections are rebuilt on each load. showSpinner reads name, so it runs
				// only after the loop has filled it.
				name = new String[array.length()];
				map = new HashMap<String, String>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonobj = array.getJSONObject(i);
					name[i] = jsonobj.getString("name");
					// If two entries share a name, the later xcode overwrites the earlier one, so
					// both spinner rows resolve to the same code.
					map.put(name[i], jsonobj.getString("xcode"));
				}
				showSpinner();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
