/*
 * Stores and reads single string values in a private preferences file whose name the caller
 * chooses.
 */
package cn.com.obmenix.util;

import android.content.Context;

/**
 * Strings kept in a named preferences file.
 */
public class SharedPreferenceHelper {

    public static void putString(Context context, String fileName, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so no
        // success result comes back.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String fileName, String key, String defValue) {
        // Returns defValue when the key is absent.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
