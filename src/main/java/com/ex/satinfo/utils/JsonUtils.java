/*
 * Builds objects from JSON by reflection. Each declared field of the target class is looked up in
 * the JSON by its own name, or else by its upper-case name. The value is passed as a string to a
 * public one-String setter named "set" plus the capitalized field name. Both jsonArrayToList and
 * stringToClass go through jsonObjectToClass.
 */
package com.ex.satinfo.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	public static <T> List<T> jsonArrayToList(Class<T> clazz, JSONArray jsonArray) throws Exception {
		List<T> list = new ArrayList<T>();

		Log.i("JsonArrayToList", jsonArray.length() + "");

		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonObjectToClass(clazz, jsonArray.getJSONObject(i)));
		}

		return list;
	}

	public static <T> T stringToClass(Class<T> clazz, String s) throws Exception {
		return jsonObjectToClass(clazz, new JSONObject(s));
	}

	public static <T> T jsonObjectToClass(Class<T> clazz, JSONObject jsonObject) throws Exception {
		// The class needs an accessible no-argument constructor.
		T t = clazz.newInstance();
		Field[] fields = t.getClass().getDeclaredFields();

		for (Field field : fields) {

			String fieldName = field.getName();

			Log.i("JsonArrayToList", "fieldName: " + fieldName);

			String value = null;
			if (jsonObject.has(fieldName)) {
				// getString turns non-string JSON values, such as numbers, into text.
				value = jsonObject.getString(fieldName);
			} else if (jsonObject.has(fieldName.toUpperCase(Locale.ENGLISH))) {
				value = jsonObject.getString(fieldName.toUpperCase(Locale.ENGLISH));
			}

			Log.i("JsonArrayToList", "value: " + value);

			if (value != null) {
				String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH)
						+ fieldName.substring(1);

				// For example "title" gives setTitle(String). A field found in the JSON but
				// without such a setter makes getMethod throw. Fields missing from the JSON keep
				// their defaults.
				Method setMethod = clazz.getMethod(setMethodName, String.class);
				setMethod.invoke(t, value);
			}
		}

		return t;
	}
}
