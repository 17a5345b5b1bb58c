/*
 * Holds one search hit parsed from JSON for Adapter_search, which shows name, intro and time.
 */
package com.ex.satinfo.model;

import org.json.JSONObject;

/**
 * 搜索结果：id, name, intro, time
 */
public class SearchResult {

	private String id;
	private String name;
	private String intro;
	private String time;

	/**
	 * optString yields "" for a missing key, which lets Adapter_search test the intro against ""
	 * without a null check.
	 */
	public SearchResult(JSONObject ob) {
		id = ob.optString("id");
		name = ob.optString("name");
		intro = ob.optString("intro");
		time = ob.optString("time");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntro() {
		return intro;
	}

	public String getTime() {
		return time;
	}

}
