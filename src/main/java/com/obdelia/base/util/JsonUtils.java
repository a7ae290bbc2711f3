/*
 * One Gson instance serves every call. fromJson returns null for blank input and logs, then
 * swallows, parse errors. toJson of null gives the text null.
 */
package com.obdelia.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Bean to JSON and back through Gson. A null, "null" or unreadable input gives null.
 */
public class JsonUtils {

	private static final Gson GSON = new Gson();

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			LogUtils.error(e.getMessage(), e);
			return null;
		}
	}
}
