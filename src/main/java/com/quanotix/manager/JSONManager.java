/*
 * Reads the common reply fields error and msg, and turns JSON arrays of objects into lists of
 * maps.
 */
package com.quanotix.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器回复的读取：error为-1时成功，-2时登录过期
 */
public class JSONManager {

	public static int getError(JSONObject jo) {
		// A missing or non-numeric error gives 0, which the callers here treat as neither success
		// (-1) nor expired login (-2).
		return jo.optInt("error");
	}

	public static String getMsg(JSONObject jo) {
		// A missing msg gives an empty string.
		return jo.optString("msg");
	}

	/** 数组中每个对象转为一个Map，null时为空列表 */
	public static List<Map<String, Object>> getlistForJson(JSONArray jarr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; jarr != null && i < jarr.length(); i++) {
			JSONObject jo = jarr.optJSONObject(i);
			// Elements that are not objects are skipped, so the list can be shorter than the
			// array.
			if (jo == null)
				continue;
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// JSON null becomes Java null instead of JSONObject.NULL, while nested objects and
				// arrays stay JSONObject and JSONArray.
				map.put(key, jo.isNull(key) ? null : jo.opt(key));
			}
			list.add(map);
		}
		return list;
	}
}
