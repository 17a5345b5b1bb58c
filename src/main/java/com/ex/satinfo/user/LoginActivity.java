/*
 * Signs a user in: the button handler checks that both fields are filled and that a network is
 * available. It then passes the username, password and a URL-encoded device string, built from the
 * stored info and mac preferences, to LoginAsyncTask. The task sends a GET to Login.aspx off the
 * main thread. On a state of "1" it copies the returned profile into the satinfo preferences, sets
 * Constant.uid and the push alias, and closes the screen; any other state shows the server's msg
 * text. Side buttons open password recovery and registration.
 */
package com.ex.satinfo.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.AliasHandle;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Copy of Constant.STYLE taken in onCreate and written back to Constant.STYLE after a
	 * successful login, once Constant.getUserInfo has run.
	 */
	private int style = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		style = Constant.STYLE;
		setContentView(R.layout.activity_login);
		StyleUtils.setBg(findViewById(R.id.layout));
		Button login = (Button) findViewById(R.id.login_login);
		login.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String user = ((EditText) findViewById(R.id.login_username))
						.getText().toString();
				String pass = ((EditText) findViewById(R.id.login_password))
						.getText().toString();
				// Only the exact empty string is rejected, so a field holding just spaces passes
				// and is sent. When testNet returns false nothing further happens here.
				if (user.equals("") || pass.equals("")) {
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(R.string.wanshanxinxi),
							Toast.LENGTH_SHORT).show();
				} else if (NetworkHandle.testNet(LoginActivity.this)) {
					SharedPreferences preferences = getSharedPreferences(
							"satinfo", Context.MODE_PRIVATE);
					String info = preferences.getString("info", "");
					String mac = preferences.getString("mac", "");
					String deviceInfo;
					try {
						// Encoded here rather than in the task, because doInBackground appends
						// params[2] to the query as is. The two preference values are joined with
						// no separator, and each defaults to empty when it was never stored.
						deviceInfo = URLEncoder.encode(info + mac, "utf-8");
					} catch (UnsupportedEncodingException e) {
						deviceInfo = "手机信息参数错误";
						e.printStackTrace();
					}
					// Argument order matters: doInBackground reads the user, the password and the
					// device string as params[0], params[1] and params[2].
					new LoginAsyncTask().execute(user, pass, deviceInfo);
				}

			}
		});
		initEdit();
	}

	public void onViewClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void onReceivepwd(View v) {
		startActivity(new Intent(this, ReceivePwActivity.class));
	}

	/**
	 * Finishing here keeps this screen off the back stack. RegisterActivity.onLogin does the same
	 * in reverse, so the two screens replace each other.
	 */
	public void onRegister(View v) {
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBackClick(View view) {
		finish();
	}

	private class LoginAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = NetworkHandle.getProgressDialog(LoginActivity.this,
					getResources().getString(R.string.logining));
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on the worker thread. The user and password are encoded so that characters such
			// as & or = cannot split the query.
			return NetworkHandle.requestByGet("Login.aspx?uname="
					+ encodeParam(params[0]) + "&password="
					+ encodeParam(params[1])
					+ "&app_model=android&app_version="
					+ Constant.VERSIONName + "&devinfo=" + params[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so the dialog shown in onPreExecute can be dismissed and
			// toasts shown. It is dismissed before parsing, so it closes on every outcome.
			dialog.cancel();
			System.out.println(result);
			try {
				// getString throws JSONException when a key is absent. A success reply missing any
				// profile field therefore jumps to the catch before commit, leaves the preferences
				// unwritten and shows the wangluoyichang string.
				JSONObject object = new JSONObject(result);
				if (object.getString("state").equals("1")) {
					Toast.makeText(LoginActivity.this,
							getResources().getString(R.string.chenggong),
							Toast.LENGTH_SHORT).show();
					Constant.uid = object.getString("user_id");
					AliasHandle.setAlias(LoginActivity.this, Constant.uid);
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
					// Called after commit, so it sees the values just stored.
					Constant.getUserInfo(LoginActivity.this);
					Constant.STYLE = style;
					Constant.uid = object.getString("user_id");
					finish();
				} else {
					Toast.makeText(LoginActivity.this,
							object.getString("msg"), Toast.LENGTH_SHORT) .show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this,
						getResources().getString(R.string.wangluoyichang),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Every Java platform must support UTF-8, so the catch is not reached in practice. Example: "a
	 * b&c" becomes "a+b%26c".
	 */
	public static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hides each field's hint while it has focus and restores its string resource when focus
	 * leaves.
	 */
	private void initEdit() {
		final EditText editText = (EditText) findViewById(R.id.login_username);
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editText.setHint("");
				} else {
					editText.setHint(getResources().getString(
							R.string.inputusername));
				}
			}
		});
		final EditText passwordEdit = (EditText) findViewById(R.id.login_password);
		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordEdit.setHint("");
				} else {
					passwordEdit.setHint(getResources().getString(
							R.string.inputpassword));
				}
			}
		});
	}
}
