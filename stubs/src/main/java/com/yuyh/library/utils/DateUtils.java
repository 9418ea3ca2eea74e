/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils): only the members this app calls. */
package com.yuyh.library.utils;

import com.yuyh.library.AppUtils;
import com.yuyh.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts. The list and record formats take their patterns from the date_format_pattern_*
 * string resources.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The text parsed with the pattern, in millis; 0 when it doesn't match. */
    public static long parseMillis(String text, String pattern) {
        if (text == null) return 0;
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String pattern(int resId) {
        return AppUtils.getAppContext().getString(resId);
    }

    private static boolean sameYear(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    /** A list time: the time of day for today, month and day this year, else the full date. */
    public static String formatListTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (sameYear(now, then) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return formatDate(millis, pattern(R.string.date_format_pattern_today));
        }
        if (sameYear(now, then)) {
            return formatDate(millis, pattern(R.string.date_format_pattern_month_day));
        }
        return formatDate(millis, pattern(R.string.date_format_pattern_year_month_day));
    }

    /** The day (year, month and day) of millis, e.g. for a date divider. */
    public static String formatDay(long millis) {
        return formatDate(millis, pattern(R.string.date_format_pattern_year_month_day));
    }

    /** Date and time of millis; the year is left out within the current year. */
    public static String formatDateTime(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (sameYear(Calendar.getInstance(), then)) {
            return formatDate(millis, pattern(R.string.date_format_pattern_month_day_time));
        }
        return formatDate(millis, pattern(R.string.date_format_pattern_year_month_day_time));
    }

    /** The span from start to end in its largest whole unit: "45秒", "3分钟", "2小时", "1天". */
    public static String formatDuration(long startMillis, long endMillis) {
        long seconds = Math.max(0, endMillis - startMillis) / 1000;
        if (seconds < 60) return seconds + "秒";
        if (seconds < 3600) return seconds / 60 + "分钟";
        if (seconds < 86400) return seconds / 3600 + "小时";
        return seconds / 86400 + "天";
    }
}
