/*
 * Keeps the newest received message timestamp as a string under last_msg_recv_ts in the private
 * "state" preferences. Saving compares the values numerically and only moves the stored value
 * forward.
 */
package cn.com.obmenix.pm.content.msg;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.data.NumberUtils;

/**
 * 消息时间、漫游 时间监控
 * 记录当前已收到的最新消息时间
 */
public class MessageTimeWatcher {

    /**
     * 获取上次接收的时间戳
     */
    public static String getLastReceivedTime() {
        SharedPreferences pref = AppUtils.getAppContext().getSharedPreferences("state", Context.MODE_PRIVATE);
        return pref.getString("last_msg_recv_ts", null);
    }

    /**
     * 保存消息接收最新时间戳
     */
    public static synchronized void saveLastReceivedTime(String timestamp) {
        // Empty input is ignored, so the stored value is never cleared.
        if (TextUtils.isEmpty(timestamp)) {
            return;
        }

        SharedPreferences pref = AppUtils.getAppContext().getSharedPreferences("state", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Both values are compared as longs with 0 as the fallback; for example, with 100 stored,
        // a new value of 90 keeps 100, while 120 replaces it.
        long prevTimestamp = NumberUtils.parseLong(pref.getString("last_msg_recv_ts", null), 0L);
        long newTimestamp = NumberUtils.parseLong(timestamp, 0L);
        if (newTimestamp > prevTimestamp) {
            editor.putString("last_msg_recv_ts", timestamp);
            editor.commit();
        }
    }
}
