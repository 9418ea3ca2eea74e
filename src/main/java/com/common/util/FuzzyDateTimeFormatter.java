package com.common.util;

import android.content.Context;

import com.yuyh.library.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a timestamp (ms) into a short text relative to now.
 */
public class FuzzyDateTimeFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Under a minute ago: "just now"; under an hour: "N minutes ago"; earlier today: "today HH:mm";
     * yesterday: "yesterday HH:mm"; this year: "MM-dd HH:mm"; otherwise "yyyy-MM-dd".
     * Times in the future are shown by their calendar day like past ones.
     */
    public static String formatFuzzyDateTime(Context context, long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        if (diff >= 0 && diff < MINUTE) {
            return context.getString(R.string.fuzzy_just_now);
        }
        if (diff >= 0 && diff < HOUR) {
            return context.getString(R.string.fuzzy_minutes_ago, (int) (diff / MINUTE));
        }
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        int days = dayIndex(today) - dayIndex(target);
        String hm = format("HH:mm", time);
        if (today.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
            if (days == 0) {
                return context.getString(R.string.fuzzy_today, hm);
            }
            if (days == 1) {
                return context.getString(R.string.fuzzy_yesterday, hm);
            }
            return format("MM-dd HH:mm", time);
        }
        if (days == 1) {
            return context.getString(R.string.fuzzy_yesterday, hm);
        }
        return format("yyyy-MM-dd", time);
    }

    /** Always relative: just now, N minutes, hours, days (under 30), months (under 12) or years ago. */
    public static String getTimeAgo(Context context, long time) {
        long diff = Math.max(0, System.currentTimeMillis() - time);
        if (diff < MINUTE) {
            return context.getString(R.string.fuzzy_just_now);
        } else if (diff < HOUR) {
            return context.getString(R.string.fuzzy_minutes_ago, (int) (diff / MINUTE));
        } else if (diff < DAY) {
            return context.getString(R.string.fuzzy_hours_ago, (int) (diff / HOUR));
        } else if (diff < 30 * DAY) {
            return context.getString(R.string.fuzzy_days_ago, (int) (diff / DAY));
        } else if (diff < 365 * DAY) {
            return context.getString(R.string.fuzzy_months_ago, (int) (diff / (30 * DAY)));
        }
        return context.getString(R.string.fuzzy_years_ago, (int) (diff / (365 * DAY)));
    }

    public static String getTimeAgo(Context context, Date date) {
        return date == null ? "" : getTimeAgo(context, date.getTime());
    }

    private static int dayIndex(Calendar calendar) {
        // Days since the epoch in the calendar's own time zone.
        long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (int) Math.floorDiv(local, DAY);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
