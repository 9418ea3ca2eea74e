/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.content;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * The application context behind these helpers (taken from the running ActivityThread), and
 * starting activities from it.
 */
public class ContextUtil {
    public static Context getContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    public static Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public static void startActivity(Class<?> activity) {
        startActivity(new Intent(getContext(), activity));
    }
}
