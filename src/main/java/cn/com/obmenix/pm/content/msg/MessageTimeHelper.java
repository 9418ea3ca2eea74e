/*
 * Formats and parses message times. The smart and chat formatters pick one of three resource
 * patterns by comparing the time with the current date in the default time zone: same day, same
 * year, or another year. formatDuration renders milliseconds as minutes and seconds, adding hours
 * only when there is at least one. The full-date pair formats and parses one fixed pattern in
 * GMT+08:00.
 */
package cn.com.obmenix.pm.content.msg;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.util.TimeHelper;

import com.thefinestartist.utils.content.ResourcesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 *  消息时间辅助类
 */
public class MessageTimeHelper {

    // 智能格式化
    public static String formatSmartTime(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar currentDay = Calendar.getInstance();

        // The year is compared first, so the same month and day in a different year falls through
        // to the year pattern.
        if (time.get(Calendar.YEAR) == currentDay.get(Calendar.YEAR)) {

            // Today shows only the time; other days of this year use the month-day pattern.
            if (time.get(Calendar.MONTH) == currentDay.get(Calendar.MONTH) &&
                    time.get(Calendar.DAY_OF_MONTH) == currentDay.get(Calendar.DAY_OF_MONTH)) {

                return new SimpleDateFormat(ResourcesUtil.getString(R.string.date_format_pattern__time), Locale.getDefault()).format(new Date(millis));

            } else {
                return new SimpleDateFormat(ResourcesUtil.getString(R.string.date_format_pattern_month_day), Locale.getDefault()).format(new Date(millis));
            }

        } else {
            return new SimpleDateFormat(ResourcesUtil.getString(R.string.date_format_pattern_year_month_day), Locale.getDefault()).format(new Date(millis));
        }
    }

    /**
     * 毫秒转时间 小时:分钟:秒
     */
    public static String formatDuration(int duration) {
        // Example: 3725000 ms gives 3725 s, 62 min and 1 h, and the remainders leave 2 min and 5
        // s, so the result is 01:02:05; 65000 ms gives 01:05.
        int seconds = duration / 1000;
        int minutes = seconds / 60;
        int hour = minutes / 60;

        minutes = minutes % 60;
        seconds = seconds % 60;
        if(hour>0){
            return String.format("%02d:%02d:%02d", hour, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 时间显示
     */
    public static String formatChatTime(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar currentDay = Calendar.getInstance();

        if (time.get(Calendar.YEAR) == currentDay.get(Calendar.YEAR)) {

            if (time.get(Calendar.MONTH) == currentDay.get(Calendar.MONTH) &&
                    time.get(Calendar.DAY_OF_MONTH) == currentDay.get(Calendar.DAY_OF_MONTH)) {

                return new SimpleDateFormat(ResourcesUtil.getString(R.string.date_format_pattern__time), Locale.getDefault()).format(new Date(millis));
            } else {
                // Unlike formatSmartTime, the cases other than today include the time of day here.
                return new SimpleDateFormat(ResourcesUtil.getString(R.string.date_format_pattern_month_day_time), Locale.getDefault()).format(new Date(millis));
            }
        } else {

            return new SimpleDateFormat(ResourcesUtil.getString(R.string.date_format_pattern_year_month_day_time), Locale.getDefault()).format(new Date(millis));
        }
    }

    /**
     * 日期格式化
     */
    public static String formatFullDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The zone is fixed, so the output does not depend on the device's zone setting.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
        return sdf.format(new Date(timestamp));
    }

    /**
     * 解析日期，失败时返回当前时间
     */
    public static long parseFullDate(String date){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return TimeHelper.getInstance().getCurrentTime();
    }
}
