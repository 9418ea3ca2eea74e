/*
 * Wraps private SharedPreferences files split by value type (BOOLEAN, INT, LONG, STRING), plus a
 * UserSetting file, so a key must be read from the file it was written to. The put and remove
 * methods call commit, which writes before returning, while saveWithdrawIfNewer uses apply. Two
 * keyed records sit on top of the STRING file. One is the last-message opaque timestamp, keyed by
 * login user id and only moved forward. The other is a set of withdraw timestamps keyed by id,
 * replaced only by a newer or equal value.
 */
package cn.com.obmenix.pm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;

import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;

public final class PrefUtil {

    public static boolean getBoolean(Context context, String key) {
        // An unset key reads as false.
        SharedPreferences prefs = context.getSharedPreferences("BOOLEAN", Context.MODE_PRIVATE);
        if (prefs == null) return false;
        return prefs.getBoolean(key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences("BOOLEAN", Context.MODE_PRIVATE);
        if (prefs == null) return false;
        return prefs.getBoolean(key, defValue);
    }

    public static int getIntWithDefault(Context context, String key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences("INT", Context.MODE_PRIVATE);
        if (prefs == null) return defValue;
        return prefs.getInt(key, defValue);
    }

    public static String getLastMsgOpaqueTs() {
        String ts = PrefUtil.getString2(PmApp.getInstance(), "lastMsgOpaqueTS:" + PmApp.getInstance().getLoginUserId());
        // Values shorter than 29 characters are reported as null, like empty or missing ones, so
        // callers see no stored timestamp.
        if (TextUtils.isEmpty(ts) || ts.length() < 29) {
            ts = null;
        }
        return ts;
    }

    public static long getLongWithDefault(Context context, String key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences("LONG", Context.MODE_PRIVATE);
        if (prefs == null) return defValue;
        return prefs.getLong(key, defValue);
    }

    public static String getString2(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("STRING", Context.MODE_PRIVATE);
        // Returns null for an unset key; this STRING file also holds the withdraw and
        // opaque-timestamp keys.
        return prefs.getString(key, null);
    }

    public static String getStringWithDefault(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences("STRING", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static void removeString(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("STRING", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("BOOLEAN", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("INT", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("LONG", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString2(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("STRING", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void updateLastMsgOpaqueTs(String ts) {
        String lastMsgOpaqueTs = PrefUtil.getLastMsgOpaqueTs();

        // Both sides are parsed by NumberUtils.parseLong with 0L as the fallback, and
        // getLastMsgOpaqueTs passes null for short or missing values.
        long lastTs = NumberUtils.parseLong(lastMsgOpaqueTs, 0L);
        long newTs = NumberUtils.parseLong(ts, 0L);
        // Replaced only when the new value is strictly greater after NumberUtils.parseLong; equal or older
        // values leave the stored one as it is.
        if (newTs > lastTs) {
            PrefUtil.putString2(PmApp.getInstance(), "lastMsgOpaqueTS:" + PmApp.getInstance().getLoginUserId(), ts);
        }
    }

    public static void saveWithdrawIfNewer(Context context, String id, String timestamp) {
        SharedPreferences sp = context.getSharedPreferences("STRING", Context.MODE_PRIVATE);
        String key = String.format("withdraw:%s", id);
        // When nothing is stored, the default is the new timestamp itself, so compareTo returns 0
        // and it gets written; equal values are rewritten as well.
        String old = sp.getString(key, timestamp);
        // Order is lexicographic on the text, so timestamps need a fixed width to compare
        // correctly: for example "99" sorts after "100".
        if (StringUtils.isEmpty(old) || timestamp.compareTo(old) >= 0) {
            sp.edit().putString(key, timestamp).apply();
        }
    }

    public static String getWithdrawString(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences("STRING", Context.MODE_PRIVATE);
        String key = String.format("withdraw:%s", id);
        return sp.getString(key, null);
    }

    public static SharedPreferences getUserSettingPrefs(Context c) {
        return c.getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
    }
}
