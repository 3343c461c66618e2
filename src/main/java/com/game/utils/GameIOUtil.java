/*
 * Returns the part of a URL after its last slash.
 */
package com.game.utils;

public class GameIOUtil {

	/* URL 中的文件名部分 */
	public static String getFilename(String url) {
		// With no slash, lastIndexOf returns -1 and the whole string comes back.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
