/*
 * Carries one article for the list adapters. It can be built three ways: from an article_list JSON
 * object, from a row of itemList values, or empty and then filled through setters. The counts are
 * kept as strings, and the love and hot flags as 0 or 1 ints. The adapters read it through
 * getName, getInfo, getImage, getTime, getRead and isHot.
 */
package com.ex.satinfo.model;

import org.json.JSONObject;

/**
 * 列表条目。String 字段名与首页 list 的键（id, name, intro, image_url, time）相同，
 * JsonUtils 通过 set+字段名(String) 赋值，所以每个 String 字段都有这样的 setter。
 */
public class Item {

	/**
	 * The "" defaults keep getters from returning null for keys a setter-based fill never touched,
	 * and Adapter_item hides any optional view whose value is "".
	 */
	private String id = "";
	private String name = "";
	private String intro = "";
	private String image_url = "";
	private String time = "";
	private String read = "";
	private String share = "";
	private String love = "";
	/**
	 * Stored as 0 or 1 so they map directly onto the itemList row values taken by the ten-argument
	 * constructor.
	 */
	private int isLove;
	private int isHot;

	public Item() {
	}

	/**
	 * article_list 的一条
	 */
	public Item(JSONObject ob) {
		id = ob.optString("id");
		name = ob.optString("name");
		intro = ob.optString("intro");
		image_url = ob.optString("image_url");
		time = ob.optString("time");
		// JSON key names differ from field names here: read_num goes to read, share_num to share
		// and love_num to love.
		read = ob.optString("read_num");
		share = ob.optString("share_num");
		love = ob.optString("love_num");
		// A missing or non-boolean is_love becomes 0; is_hot is handled the same way on the next
		// line.
		isLove = ob.optBoolean("is_love") ? 1 : 0;
		isHot = ob.optBoolean("is_hot") ? 1 : 0;
	}

	/**
	 * itemList 表的列顺序
	 */
	public Item(String id, String name, String info, String image, String time,
			String read, String share, String love, int isLove, int isHot) {
		// The third argument info is stored in intro, the field that getInfo returns.
		this.id = id;
		this.name = name;
		this.intro = info;
		this.image_url = image;
		this.time = time;
		this.read = read;
		this.share = share;
		this.love = love;
		this.isLove = isLove;
		this.isHot = isHot;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * Returns image_url; Adapter_item treats "" or null as having no picture.
	 */
	public String getImage() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	/**
	 * Only the value 1 counts as hot, so any other int read from a row means not hot.
	 */
	public boolean isHot() {
		return isHot == 1;
	}

}
