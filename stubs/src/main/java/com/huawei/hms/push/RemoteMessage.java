/* Stand-in for the Huawei HMS push SDK (package com.huawei.hms.push), which cannot run here: only the members this app calls.
 * Nothing registers with a push server or delivers by itself; the service callbacks run when something starts them. */
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** A pushed data message: its string entries. */
public class RemoteMessage {

    private final Map<String, String> data = new LinkedHashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object v = bundle.get(key);
                if (v != null) {
                    data.put(key, String.valueOf(v));
                }
            }
        }
    }

    /** The data as a JSON object text. */
    public String getData() {
        return new JSONObject(data).toString();
    }

    public Map<String, String> getDataOfMap() {
        return new LinkedHashMap<>(data);
    }
}
