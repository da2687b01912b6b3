/*
 * Turns an image path into a full URL. Null or empty gives "", a path starting with http is kept
 * as is, and anything else is appended to DOMAIN with one leading slash dropped: "/img/a.png"
 * gives DOMAIN + "img/a.png".
 */
package com.quanotix.manager;

import com.quanotix.engine.DataHandler;

public class Utils {

	/** 服务器上的图片路径（相对DOMAIN）转为完整地址 */
	public static String getImageUrl(String path) {
		if (path == null || path.length() == 0)
			return "";
		if (path.startsWith("http"))
			return path;
		return DataHandler.DOMAIN + (path.startsWith("/") ? path.substring(1) : path);
	}
}
