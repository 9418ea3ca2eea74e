/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.thefinestartist.utils.content.ContextUtil;

/**
 * The app's default shared preferences. Getters: get for float, long, String and boolean,
 * getObject for an object. Setters: put for long, String and boolean, putObject for an object. Objects are kept as their
 * class name and Gson JSON.
 */
public class PreferencesUtil {
    private static SharedPreferences prefs() {
        Context context = ContextUtil.getContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static float get(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static long get(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(String key, T defValue) {
        String stored = prefs().getString(key, null);
        if (stored == null) return defValue;
        int split = stored.indexOf('\n');
        if (split < 0) return defValue;
        try {
            Class<?> type = Class.forName(stored.substring(0, split));
            return (T) new Gson().fromJson(stored.substring(split + 1), type);
        } catch (ClassNotFoundException e) {
            return defValue;
        }
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putObject(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
            return;
        }
        prefs().edit().putString(key, value.getClass().getName() + "\n" + new Gson().toJson(value)).apply();
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
