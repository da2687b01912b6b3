/*
 * Writes booleans to the private "settings" SharedPreferences through the Application instance.
 * commit writes synchronously, so the calling thread waits until the value is stored.
 */
package com.quanotix.utils;

import android.content.Context;

import com.quanotix.BaseApplication;

/**
 * 应用的设置（SharedPreferences）
 */
public class MSettings {
	public static final String NAME = "settings";

	public static void setBoolean(String key, boolean value) {
		BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}
}
