/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library): only the members this app calls. */
package com.yuyh.library;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context given at start (PmApp.onCreate, PmCrashActivity, the picker's
 * init) and runs work on the main thread.
 */
public final class AppUtils {

    private static Context context;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppUtils() {
    }

    /** Keeps the application context of the given context; later calls replace it. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static AssetManager getAssets() {
        return context.getAssets();
    }

    /** Runs the task at once when called on the main thread, otherwise posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Posts the task to the main thread after delayMillis. */
    public static void runOnUIDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
