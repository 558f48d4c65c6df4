/*
 * Converts org.json trees into plain Java collections by recursion. jsonToList and jsonToMap pass
 * each element through toJava, which hands nested objects and arrays back to them, so the whole
 * tree is copied depth first.
 */
package com.welravio.app.digitalcity.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns org.json trees into plain collections: objects become HashMap&lt;String, Object&gt;,
 * arrays ArrayList&lt;Object&gt;, JSON null becomes null, other values stay as org.json read them.
 */
public class JsonUtil {

	public static List<?> jsonToList(JSONArray array) throws JSONException {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toJava(array.get(i)));
		}
		return list;
	}

	public static HashMap<String, Object> jsonToMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The result is a HashMap, so its iteration order need not follow the key order of the
		// JSON text.
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(object.get(key)));
		}
		return map;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return jsonToMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return jsonToList((JSONArray) value);
		}
		// JSONObject.NULL is a single sentinel object, so it is compared by identity; a member or
		// element that was JSON null therefore becomes a Java null in the result.
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
