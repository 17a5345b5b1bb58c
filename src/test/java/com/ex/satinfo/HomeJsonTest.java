/*
 * Reads the server's home.aspx reply and checks that JsonUtils.jsonArrayToList maps its top array
 * onto TopImage and its list array onto Item. For each array the count must match and the first
 * entry must carry the same values. The JSON and model names differ, so intro lands in getInfo and
 * image_url in getImage.
 */
package com.ex.satinfo;

import static org.junit.Assert.assertEquals;

import com.ex.satinfo.model.Item;
import com.ex.satinfo.model.TopImage;
import com.ex.satinfo.utils.JsonUtils;
import com.ex.satinfo.utils.NetworkHandle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HomeJsonTest extends AppTest {

	/** home.aspx read as MainActivity.initLocalContent reads it, onto what Adapter_main shows. */
	@Test
	public void homePageMapsOntoItemAndTopImage() throws Exception {
		JSONObject home = new JSONObject(NetworkHandle.requestByGet("home.aspx"));
		JSONArray top = home.getJSONArray("top");
		JSONArray list = home.getJSONArray("list");

		List<TopImage> topList = JsonUtils.jsonArrayToList(TopImage.class, top);
		List<Item> items = JsonUtils.jsonArrayToList(Item.class, list);

		assertEquals(top.length(), topList.size());
		assertEquals(top.getJSONObject(0).getString("image_url"), topList.get(0).getImage_url());
		assertEquals(top.getJSONObject(0).getString("url"), topList.get(0).getUrl());
		assertEquals(list.length(), items.size());
		JSONObject first = list.getJSONObject(0);
		Item item = items.get(0);
		// Only the first entry is compared field by field; the equal sizes show that no entries
		// were dropped.
		assertEquals(first.getString("id"), item.getId());
		assertEquals(first.getString("name"), item.getName());
		assertEquals(first.getString("intro"), item.getInfo());
		assertEquals(first.getString("image_url"), item.getImage());
		assertEquals(first.getString("time"), item.getTime());
	}
}
