/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.callbacks): only the members this app calls. */
package com.yuyh.library.callbacks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells when the app goes to the background (no activity started) and back to the foreground,
 * counting started activities through the activity lifecycle callbacks it is registered as.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    /** Told when the app goes to the background and when it comes back to the foreground. */
    public interface AppStatusListener {
        default void onEnterBackground() {
        }

        default void onEnterForeground(Activity activity) {
        }
    }

    private static ForegroundCallbacks instance;

    private final List<AppStatusListener> listeners = new CopyOnWriteArrayList<>();
    private int started;
    private boolean foreground;

    /** Makes the shared instance on first call and registers it with the application. */
    public static synchronized ForegroundCallbacks init(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /** The shared instance made by init(Application). */
    public static ForegroundCallbacks get() {
        return instance;
    }

    public void addListener(AppStatusListener listener) {
        listeners.add(listener);
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        if (!foreground) {
            foreground = true;
            for (AppStatusListener listener : listeners) {
                listener.onEnterForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started = Math.max(0, started - 1);
        if (started == 0 && foreground) {
            foreground = false;
            for (AppStatusListener listener : listeners) {
                listener.onEnterBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
