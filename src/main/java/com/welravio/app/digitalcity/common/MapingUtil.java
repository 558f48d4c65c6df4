package com.welravio.app.digitalcity.common;

import java.util.Map;

/**
 * Looks up a dotted path in maps built from JSON: "params.title" is map["params"]["title"]. Keys
 * may hold dots themselves (config ids such as "th.jx.feed.content"): a whole key is tried before
 * it is split.
 */
public class MapingUtil {

	/**
	 * The value at the path, or null when a step is missing.
	 */
	@SuppressWarnings("unchecked")
	public static Object getMappingObject(Map<String, Object> map, String path) {
		if (map == null || path == null) {
			return null;
		}
		if (map.containsKey(path)) {
			return map.get(path);
		}
		int dot = path.indexOf('.');
		while (dot != -1) {
			Object head = map.get(path.substring(0, dot));
			if (head instanceof Map) {
				Object value = getMappingObject((Map<String, Object>) head, path.substring(dot + 1));
				if (value != null) {
					return value;
				}
			}
			dot = path.indexOf('.', dot + 1);
		}
		return null;
	}

	/**
	 * The value at the path as text, or null when a step is missing.
	 */
	public static String getMappingValue(Map<String, Object> map, String path) {
		Object value = getMappingObject(map, path);
		return value == null ? null : value.toString();
	}
}
