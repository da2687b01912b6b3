/*
 * Thin wrappers over android.util.Log. v uses the fixed tag "quanotix", while d and e take the
 * caller's tag.
 */
package com.quanotix.manager;

import android.util.Log;

/**
 * 日志
 */
public class L {
	private static final String TAG = "quanotix";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
