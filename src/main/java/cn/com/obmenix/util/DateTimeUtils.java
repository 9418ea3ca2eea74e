/*
 * Converts between millisecond timestamps, Date objects and pattern-formatted strings. formatNow,
 * formatDefault and formatTime all build a Date and hand it to formatDate. formatNow reads the
 * current time from the TimeHelper singleton, so it follows any server time stored there.
 */
package cn.com.obmenix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {
	/**
	 * 把时间戳转换成指定模式的字符串
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String formatDate(Date date, String pattern) {
		String str = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			str = sdf.format(date);

		} catch (Exception e) {
			// A null or malformed pattern makes the constructor throw, so the date is formatted
			// with the default pattern instead.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			str = sdf.format(date);
		}
		return str;
	}

	/**
	 * 把符合指定格式的字符串转换成时间戳型数,如 yyyy-MM-dd hh:mm:ss 如果转换出错会返回 0
	 * 
	 * @param str
	 * @param pattern
	 * @return
	 */
	public static long parseDate(String str, String pattern) {
		// Kept at 0 when the text does not match the pattern.
		long date = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date d = sdf.parse(str);
			if (d != null) {
				date = d.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Date toDate(long timestamp) {
		return new Date(timestamp);
	}

	/**
	 * Example: formatNow("HH:mm") gives the hours and minutes of TimeHelper's current time.
	 */
	public static String formatNow(String pattern) {
		Date date = toDate(TimeHelper.getInstance().getCurrentTime());
		return formatDate(date, pattern);
	}

	
	public static String formatDefault(long date) {
		
		return formatDate(toDate(date), "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatTime(long date, String f) {
		
		return formatDate(toDate(date), f);
	}
}
