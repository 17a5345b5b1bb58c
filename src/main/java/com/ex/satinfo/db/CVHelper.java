/*
 * Turns one server item into a row for itemList, renaming keys such as intro to info and read_num
 * to read, storing is_love and is_hot as 1 or 0, and tagging the row with the given type.
 */
package com.ex.satinfo.db;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class CVHelper {
	public static ContentValues getCV(JSONObject ob, String id)
			throws JSONException {
		ContentValues values = new ContentValues();
		// Any missing key throws JSONException, which leaves the caller's transaction unmarked.
		values.put("id", ob.getString("id"));
		values.put("name", ob.getString("name"));
		values.put("info", ob.getString("intro"));
		values.put("image", ob.getString("image_url"));
		values.put("time", ob.getString("time"));

		values.put("read", ob.getString("read_num"));
		values.put("share", ob.getString("share_num"));
		values.put("love", ob.getString("love_num"));

		int isLove = 0;
		int isHot = 0;
		if (ob.getBoolean("is_love"))
			isLove = 1;
		if (ob.getBoolean("is_hot"))
			isHot = 1;
		values.put("isLove", isLove);
		values.put("isHot", isHot);
		values.put("type", id);
		return values;
	}
}
