/*
 * Formats a millisecond timestamp relative to now, in chat style.
 */
package com.lordebex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具类
 */
public class TimeUtil {

	/**
	 * 聊天式时间：一分钟内 刚刚，一小时内 N分钟前，今天 N小时前，昨天 昨天 HH:mm，更早 日期
	 * 
	 * @param time 毫秒时间戳
	 */
	public static String getChatTime(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		if (time >= startOfToday) {
			// Same-day times over an hour old show whole hours, truncated: 3 h 40 min ago gives
			// 3小时前.
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		Date date = new Date(time);
		// Yesterday begins 24 h before today's midnight. A future time never reaches this point,
		// because its negative diff returns 刚刚 in the first branch.
		if (time >= startOfToday - 24 * 60 * 60 * 1000L) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		today.setTimeInMillis(time);
		// The timestamp's year is compared with the current year to decide whether the date shows
		// the year.
		String pattern = today.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
				? "MM-dd" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
