/*
 * Checks the fuzzy time buckets against the current clock. Times seconds or minutes old read as
 * "刚刚" or "N分钟前". Yesterday reads as "昨天 HH:mm". A time two years back reads as a plain yyyy-MM-dd
 * date. getTimeAgo, called with both millisecond and Date arguments, counts whole hours or days.
 */
package com.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The time buckets that lists of files, moments and leave requests show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FuzzyDateTimeFormatterTest {
    private static final long MINUTE = 60_000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recentTimesAreRelative() {
        // now is read once, but the formatter reads the clock again later, so each offset carries
        // a margin. 5 * MINUTE + 1000 is 301 s back, which still truncates to 5 minutes if a few
        // milliseconds pass.
        long now = System.currentTimeMillis();
        assertEquals("刚刚", FuzzyDateTimeFormatter.formatFuzzyDateTime(context, now - 10_000));
        assertEquals("5分钟前", FuzzyDateTimeFormatter.formatFuzzyDateTime(context, now - 5 * MINUTE - 1000));
    }

    @Test
    public void olderTimesShowDayAndClock() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Only hour and minute are set. The seconds keep the current value, which does not affect
        // the "10:05" text.
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        yesterday.set(Calendar.MINUTE, 5);
        assertEquals("昨天 10:05", FuzzyDateTimeFormatter.formatFuzzyDateTime(context, yesterday.getTimeInMillis()));

        Calendar twoYearsAgo = Calendar.getInstance();
        twoYearsAgo.add(Calendar.YEAR, -2);
        long time = twoYearsAgo.getTimeInMillis();
        // The expectation is formatted in the JVM's default time zone, so it matches whatever zone
        // the test machine uses.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)),
                FuzzyDateTimeFormatter.formatFuzzyDateTime(context, time));
    }

    @Test
    public void timeAgoCountsWholeUnits() {
        long now = System.currentTimeMillis();
        // 3 hours plus one minute is 181 minutes, which must count as 3 whole hours, not round to
        // anything else.
        assertEquals("3小时前", FuzzyDateTimeFormatter.getTimeAgo(context, now - 3 * 60 * MINUTE - MINUTE));
        assertEquals("2天前", FuzzyDateTimeFormatter.getTimeAgo(context, new Date(now - 2 * 24 * 60 * MINUTE - MINUTE)));
    }
}
