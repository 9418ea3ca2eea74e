/*
 * Sends a page-stay report for each activity when it is created and when it is destroyed, and
 * keeps AppManager's list of live activities in step. Each reported activity gets a random UUID,
 * stored under its hash code, so its create and destroy reports carry the same id. When state is
 * saved, whether a call is active is written into the bundle. When an activity is recreated from
 * that bundle, the flag restores the foreground flag and, if it is true, triggers a relogin.
 */
package cn.com.obmenix.pm.callback;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.manager.AnalysisManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.util.AppManager;
import cn.com.obmenix.util.MyLog;

import java.util.UUID;

public class PmActivityLifecycleCallbacks extends SimpleActivityLifecycleCallbacks {
    /**
     * Maps an activity's hash code to its report id; an entry lives from the first report until
     * onActivityDestroyed removes it.
     */
    public final SparseArray<String> activityIds = new SparseArray<>();

    public final void reportActivityEvent(Activity activity, int eventType) {
        Class<? extends Activity> activityClass = activity.getClass();

        // Excluded pages get no id and no report.
        if (AnalysisManager.getInstance().isExcludedPage(activityClass)) {
            return;
        }
        String activityId = activityIds.get(activity.hashCode());
        if (activityId == null) {
            activityId = UUID.randomUUID().toString();
            activityIds.put(activity.hashCode(), activityId);
        }
        AnalysisManager.getInstance().reportStayPage(activity, activityId, eventType);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MyLog.debug("PmActivityLifecycleCallbacks", "onActivityCreated: " + activity.getClass().getName());
        // Creation is reported with event type 1 and destruction with type 2.
        reportActivityEvent(activity, 1);
        AppManager.push(activity);
        if (savedInstanceState != null) {
            // Reads the flag written under the same key by onActivitySaveInstanceState; defaults
            // to false if it is missing.
            boolean inLifeScope = savedInstanceState.getBoolean("lifeScope", false);
            MyLog.debug("PmActivityLifecycleCallbacks", "onActivityCreated lifeScope: " + inLifeScope);
            PmApp.getInstance().setForegroundFlag(inLifeScope);
            if (inLifeScope) {
                SGManager.getInstance().relogin();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        MyLog.debug("PmActivityLifecycleCallbacks", "onActivityDestroyed: " + activity.getClass().getName());
        // Reporting before the removal below lets the destroy event reuse the creation id; in the
        // reverse order a fresh UUID would be made.
        reportActivityEvent(activity, 2);
        activityIds.remove(activity.hashCode());
        AppManager.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        MyLog.debug("PmActivityLifecycleCallbacks", "onActivitySaveInstanceState: " + activity.getClass().getName());
        super.onActivitySaveInstanceState(activity, outState);
        outState.putBoolean("lifeScope", PmApp.getInstance().isCallActive());
    }
}
