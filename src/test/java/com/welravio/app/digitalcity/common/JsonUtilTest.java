/*
 * Checks that JsonUtil.jsonToList turns a JSON array of objects into an ArrayList of HashMaps,
 * with nested arrays becoming lists and nested objects becoming maps, and that MapingUtil reads
 * one value both through the map picked out by a dotted key and through a single dotted path that
 * begins with that key.
 */
package com.welravio.app.digitalcity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	@SuppressWarnings("unchecked")
	public void nestedArraysAndObjectsBecomeListsAndMaps() throws Exception {
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) JsonUtil.jsonToList(new JSONArray(
				"[{\"id\":\"th.jx.app\",\"params\":{\"title\":\"t\",\"n\":null},"
						+ "\"numbers\":[\"1.0\",[\"2.0\"]]}]"));
		HashMap<String, Object> entry = list.get(0);
		ArrayList<Object> numbers = (ArrayList<Object>) entry.get("numbers");
		// The numbers are quoted in the JSON, so they stay the strings "1.0" and "2.0" and do not
		// become doubles; "2.0" sits one level deeper, in an inner list.
		assertEquals("1.0", numbers.get(0));
		assertEquals("2.0", ((ArrayList<Object>) numbers.get(1)).get(0));
		assertTrue(entry.get("params") instanceof Map);
		// The JSON null under params reads back as a Java null.
		assertNull(((Map<String, Object>) entry.get("params")).get("n"));
		// a dotted key is found whole, a dotted path step by step
		Map<String, Object> byId = new HashMap<String, Object>();
		byId.put("th.jx.app", entry);
		assertEquals("t", MapingUtil.getMappingValue((Map<String, Object>) MapingUtil.getMappingObject(byId, "th.jx.app"),
				"params.title"));
		assertEquals("t", MapingUtil.getMappingValue(byId, "th.jx.app.params.title"));
	}
}
