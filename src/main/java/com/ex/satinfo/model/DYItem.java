/*
 * Holds one subscription-center channel parsed from JSON, with a subscribed flag that can be
 * changed in place after parsing.
 */
package com.ex.satinfo.model;

import org.json.JSONObject;

/**
 * 订阅中心的一个频道
 */
public class DYItem {

	private String id;
	private String name;
	private String info;
	private String image_url;
	private boolean is_love;

	public DYItem(JSONObject ob) {
		id = ob.optString("id");
		name = ob.optString("name");
		info = ob.optString("info");
		image_url = ob.optString("image_url");
		// optBoolean gives false when is_love is absent or not a boolean, so such a channel counts
		// as not subscribed.
		is_love = ob.optBoolean("is_love");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public String getImage_url() {
		return image_url;
	}

	public boolean getIs_love() {
		return is_love;
	}

	/**
	 * Changes only this object; keeping the server in step is left to the caller.
	 */
	public void setIs_love(boolean is_love) {
		this.is_love = is_love;
	}

}
