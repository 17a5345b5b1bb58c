/*
 * Requests a password reset by e-mail. The button handler rejects an empty address; otherwise
 * ReceivePwdAsyncTask sends it to find_pwd.aspx. On a state of "1" it shows a long confirmation
 * toast and closes the screen. Other states show the server's msg, and replies that are not
 * parseable JSON show the wangluoyichang string.
 */
package com.ex.satinfo.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ex.satinfo.R;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceivePwActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_pw);
		StyleUtils.setBg(findViewById(R.id.layout));
		Button login = (Button) findViewById(R.id.login_login);
		login.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String email = ((EditText) findViewById(R.id.email)).getText()
						.toString();
				// Only emptiness is checked. Unlike the login screen there is no testNet call, so
				// the request is attempted whatever the connectivity.
				if (email.equals("")) {
					showMessage("请填写邮箱");
				} else {
					new ReceivePwdAsyncTask().execute(email);
				}
			}
		});
	}

	private void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	public void onViewClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Opens RegisterServiceTermsActivity on top without finishing this screen, so back returns
	 * here.
	 */
	public void onXieyi(View v) {
		Intent intent = new Intent(this, RegisterServiceTermsActivity.class);
		startActivity(intent);
	}

	/**
	 * Only closes this screen, which returns to whichever activity started it.
	 */
	public void onLogin(View v) {
		finish();
	}

	private class ReceivePwdAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = NetworkHandle.getProgressDialog(ReceivePwActivity.this,
					getResources().getString(R.string.submiting));
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The address is URL-encoded so that characters such as + or & keep their meaning
			// inside the query string.
			return NetworkHandle.requestByGet("find_pwd.aspx?email="
					+ encodeParam(params[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing, so the dialog closes on every outcome, including the
			// JSONException path.
			dialog.cancel();
			System.out.println(result);
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("state").equals("1")) {
					Toast.makeText(ReceivePwActivity.this, "已将密码发送到您的邮箱，请及时查收",
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(ReceivePwActivity.this,
							object.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ReceivePwActivity.this,
						getResources().getString(R.string.wangluoyichang),
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}
