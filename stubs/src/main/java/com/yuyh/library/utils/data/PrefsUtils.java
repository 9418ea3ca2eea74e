/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils.data): only the members this app calls. */
package com.yuyh.library.utils.data;

import android.content.Context;
import android.content.SharedPreferences;

/** String values in one named SharedPreferences file. */
public class PrefsUtils {

    private final SharedPreferences prefs;

    public PrefsUtils(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key, String def) {
        return prefs.getString(key, def);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
