/*
 * Gives every Application.ActivityLifecycleCallbacks method an empty body. A subclass registered
 * on an Application then reacts only to the events it overrides, and every other event passes
 * without effect.
 */
package cn.com.obmenix.pm.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Adapter of Application.ActivityLifecycleCallbacks: every callback does nothing, so subclasses
 * override only the events they watch.
 */
public abstract class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Writes nothing into outState, so a subclass that does not override this adds no saved state.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
