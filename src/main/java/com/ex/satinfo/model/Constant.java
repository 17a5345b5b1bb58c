/*
 * Holds app-wide settings and the logged-in user's session in static fields. Server addresses and
 * the database and preference names are fixed, while STYLE, the version fields, currentAct and the
 * user fields can change at runtime. The user fields are loaded from the SP_NAME preferences by
 * getUserInfo, and uid "0" means no user. isLogin reloads from preferences only while uid is still
 * "0".
 */
package com.ex.satinfo.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class Constant {
	public static final String BASEURL = "http://app-server.example/app/";
	public static final String shareUrl = "http://app-server.example/share/index.aspx?id=";

	public static final int GREEN = 0;
	public static final int RED = 1;
	public static int STYLE = GREEN;

	public static final String DB_NAME = "satinfodb";
	/**
	 * Passed to every database helper; onUpgrade moves old versions 1 and 2 to this same value.
	 */
	public static final int DB_VERSION = 3;
	public static final String SP_NAME = "satinfo";
	public static final int ONECOUNT = 19;

	public static int VERSION = 8;
	public static String VERSIONName = "3.0";

	public static Activity currentAct = null;

	public static String access_token = "";
	public static String user_state = "1";
	public static String user_name = "";
	public static String uid = "0";

	/**
	 * Computed once, when the class loads, from the external storage root.
	 */
	public static final String SDFILE_PATH = Environment
			.getExternalStorageDirectory() + "/kejitong/cache/";
	public static final String LOGPATH = Environment
			.getExternalStorageDirectory() + "/kejitong/log/";

	public static boolean isLogin(Context context) {
		if (uid.equals("0"))
			getUserInfo(context);
		return !uid.equals("0");
	}

	public static void getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
		Constant.uid = sp.getString("userid", "0");
		Constant.access_token = sp.getString("access_token", "0");
		Constant.user_state = sp.getString("userstate", "1");
		Constant.user_name = sp.getString("username", "");
	}
	
	/**
	 * Writes logged-out values to both preferences and memory. A later getUserInfo then reads the
	 * stored empty strings rather than its defaults, except uid, which stays "0".
	 */
	public static void clearUserInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userid", "0");
		editor.putString("access_token", "");
		editor.putString("userstate", "");
		editor.putString("username", "");
		editor.commit();
		Constant.uid = "0";
		Constant.access_token = "";
		Constant.user_state = "";
		Constant.user_name = "";
	}

	public static final String JDCX = "http://mobile-server.example/jdcx_app";

	public static final String DSJ = "http://data-server.example/bigDataLink/index.html";

	public static final String DT = "http://geo-server.example";
}
