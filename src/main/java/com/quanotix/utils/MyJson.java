/*
 * JSONObject parsed from text whose getString does not throw. A missing key or JSON null gives "",
 * and any other value gives optString's string form, so the number 5 gives "5".
 */
package com.quanotix.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject，getString在值缺少或为null时给""
 */
public class MyJson extends JSONObject {

	public MyJson(String json) throws JSONException {
		super(json);
	}

	@Override
	public String getString(String name) {
		return isNull(name) ? "" : optString(name);
	}
}
