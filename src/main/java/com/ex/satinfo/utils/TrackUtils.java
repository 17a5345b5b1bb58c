/*
 * Sends usage-tracking records to the server. getInstance must be called first; it keeps the
 * Context and reads the stored "info" and "mac" strings from the "satinfo" preferences. handle
 * then sends one GET to user_track.aspx on an AsyncTask, and only while the user is logged in.
 */
package com.ex.satinfo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ex.satinfo.model.Constant;

import java.net.URLEncoder;

public class TrackUtils {

	public static TrackUtils utils;

	private static Context context;
	private static String info;
	private static String mac;

	/**
	 * Only the first call stores the context and reads the preferences; later calls ignore their
	 * context argument.
	 */
	public static TrackUtils getInstance(Context context) {
		if (utils == null) {
			utils = new TrackUtils();
			TrackUtils.context = context;
			SharedPreferences preferences = context.getSharedPreferences("satinfo", Context.MODE_PRIVATE);
			info = preferences.getString("info", "");
			mac = preferences.getString("mac", "");
		}
		return utils;
	}

	public void handle(String tid, String mod, String id, String des) {
		if (Constant.isLogin(context)) {
			// The argument order becomes params[0] to params[3], which are used as tid, mod, id
			// and des.
			new SubmitTrack().execute(tid, mod, id, des);
		}
	}

	private class SubmitTrack extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = "";

			try {
				// The device info, tid, mod, id and des are URL-encoded.
				String url = "user_track.aspx?uid=" + Constant.uid + "&device=android&app_ver=" + Constant.VERSION + "&devinfo=" + URLEncoder.encode(info + mac, "utf-8") + "&tid="
						+ URLEncoder.encode(params[0], "utf-8") + "&mod=" + URLEncoder.encode(params[1], "utf-8") + "&id=" + URLEncoder.encode(params[2], "utf-8") + "&des=" + URLEncoder.encode(params[3], "utf-8");

				// If encoding or the request throws, s stays "" and that is the result.
				s = NetworkHandle.requestByGet(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result:" + result);
		}
	}
}
