/*
 * Reads a TextView's text with leading and trailing whitespace trimmed; trView is true when that
 * trimmed text is empty.
 */
package com.quanotix.utils;

import android.widget.TextView;

public class VUtil {

	/** 去掉首尾空白后为空 */
	public static boolean trView(TextView v) {
		return vtostr(v).length() == 0;
	}

	public static String vtostr(TextView v) {
		return v.getText().toString().trim();
	}
}
