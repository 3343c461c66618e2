/*
 * Turns a millisecond timestamp into relative text: under a minute (or in the future), whole
 * minutes, or whole hours below a day. Anything older is shown as MM-dd HH:mm.
 */
package com.game.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GameTimeRender {

	/* 毫秒时间转为显示文字 */
	public static String formatDate(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
