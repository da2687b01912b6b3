/*
 * Checks a mobile number with one whole-string regex, so any string that is not exactly 11 digits,
 * like a 10-digit one, fails.
 */
package com.quanotix.manager;

public class StringManager {

	/** 11位手机号码，1开头、第二位3到9 */
	public static boolean isMobileNO(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}
}
