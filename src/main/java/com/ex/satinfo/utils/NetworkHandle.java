package com.ex.satinfo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求与网络状态判断
 */
public class NetworkHandle {

	/**
	 * GET Constant.BASEURL + path and return the body, or "" when the request fails.
	 */
	public static String requestByGet(String path) {
		HttpURLConnection conn = null;
		try {
			// Constant.BASEURL is prefixed here, so path must not carry its own host.
			URL url = new URL(encodeIllegal(Constant.BASEURL + path));
			conn = (HttpURLConnection) url.openConnection();
			// Connecting gives up after 10 s; each read may wait up to 20 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("GET");
			// HttpURLConnection throws for error statuses, so those replies also end in "".
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever the response headers say.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Stores a reply under key in the "satinfo" preferences only when it holds a list, so a failed
	 * request keeps the copy cached before.
	 */
	public static void cacheListReply(Context context, String key, String result) {
		try {
			// This throws for "" or for a reply without a list array, which skips the write.
			new JSONObject(result).getJSONArray("list");
			// commit() writes synchronously on the calling thread.
			context.getSharedPreferences("satinfo", Context.MODE_PRIVATE).edit()
					.putString(key, result).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Percent-encodes (as UTF-8) only the characters that may not stand in a URL: non-ASCII,
	 * controls, space and " # < > \ ^ ` { | }. Values the caller already encoded keep their '%',
	 * '+', '&' and '=' as they are, so nothing is encoded twice; raw values arrive as typed.
	 */
	private static String encodeIllegal(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Keeps the printable ASCII characters from '!' to '~', except the ones listed.
			if (c > 0x20 && c < 0x7f && "\"#<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				int end = i + 1;
				// A surrogate pair is encoded as one code point: "中" becomes %E4%B8%AD, and an
				// emoji becomes four %XX groups.
				if (Character.isHighSurrogate(c) && end < s.length()) {
					end++;
				}
				for (byte b : s.substring(i, end).getBytes("UTF-8")) {
					// The mask turns a negative byte into the range 0–255, so -28 prints as E4.
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				// Skips the low surrogate already consumed, since the loop adds one.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	/**
	 * 判断网络是否连接，不提示
	 */
	public static boolean testNetUndo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 判断网络是否连接，没有网络时提示
	 */
	public static boolean testNetToast(Context context) {
		if (testNetUndo(context)) {
			return true;
		}
		Toast.makeText(context, R.string.wangluoyichang, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 提交表单前判断网络
	 */
	public static boolean testNet(Context context) {
		return testNetToast(context);
	}

	public static ProgressDialog getProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// The back key can cancel the dialog, but a touch outside cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
