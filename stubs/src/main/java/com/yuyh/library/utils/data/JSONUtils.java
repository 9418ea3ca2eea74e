/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils.data): only the members this app calls. */
package com.yuyh.library.utils.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtils {

    private JSONUtils() {
    }

    /** The value of key in the JSON object text as a string; def when the text or key is missing. */
    public static String getString(String json, String key, String def) {
        if (json == null || json.length() == 0) return def;
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) && !object.isNull(key) ? object.getString(key) : def;
        } catch (JSONException e) {
            return def;
        }
    }
}
