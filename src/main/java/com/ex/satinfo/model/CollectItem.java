/*
 * Holds one saved entry parsed from JSON, plus a selection flag used only for the collection
 * screen's edit mode.
 */
package com.ex.satinfo.model;

import org.json.JSONObject;

/**
 * 收藏条目：id, name, time；edit 表示编辑模式下是否被选中
 */
public class CollectItem {

	private String id;
	private String name;
	private String time;
	/**
	 * Starts false so a freshly parsed list has nothing selected; only setEdit changes it.
	 */
	private boolean edit = false;

	public CollectItem(JSONObject ob) {
		id = ob.optString("id");
		name = ob.optString("name");
		time = ob.optString("time");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

}
