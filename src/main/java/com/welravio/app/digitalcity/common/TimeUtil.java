package com.welravio.app.digitalcity.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the feeds' date strings and words a time relative to now for comments and posts.
 */
public class TimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when the text is neither.
	 */
	public static Date strToDate(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).parse(str);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).parse(str);
			} catch (ParseException e2) {
				return null;
			}
		}
	}

	/**
	 * "刚刚" under a minute ago, then minutes, hours and days ago; from a week back (or for a
	 * time ahead of now) the date itself.
	 */
	public static String getStandardDate(long millis) {
		long diff = System.currentTimeMillis() - millis;
		if (diff < 0 || diff >= 7 * DAY) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date(millis));
		}
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		return diff / DAY + "天前";
	}
}
