/*
 * Joins two font-colored runs into one HTML string: hex1 "#ff0000" and text1 "A" give <font
 * color="#ff0000">A</font>, followed by the second run.
 */
package com.quanotix.manager;

public class PersonUtils {

	/** 两段不同颜色的html文字 */
	public static String gethtmlText(String hex1, String text1, String hex2, String text2) {
		return "<font color=\"" + hex1 + "\">" + text1 + "</font><font color=\"" + hex2 + "\">"
				+ text2 + "</font>";
	}
}
