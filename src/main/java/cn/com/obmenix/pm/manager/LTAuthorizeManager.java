/*
 * Records, per user id, whether that user has been authorized, in the app's private "LT_Authorize"
 * preferences. getInstance creates the one shared instance on first call with double-checked
 * locking, and after setAuthorized marks an id, isAuthorized returns true for it; ids never set
 * read as false.
 */
package cn.com.obmenix.pm.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.yuyh.library.AppUtils;

public class LTAuthorizeManager {
    public static LTAuthorizeManager instance;
    public SharedPreferences prefs;

    public static LTAuthorizeManager getInstance() {
        if (instance == null) {
            synchronized (LTAuthorizeManager.class) {
                if (instance == null) {
                    instance = new LTAuthorizeManager();
                }
            }
        }
        return instance;
    }

    public LTAuthorizeManager() {
        prefs = AppUtils.getAppContext().getSharedPreferences("LT_Authorize", Context.MODE_PRIVATE);
    }

    public boolean isAuthorized(String userId) {
        return prefs.getBoolean(userId, false);
    }

    public void setAuthorized(String userId) {
        prefs.edit().putBoolean(userId, true).apply();
    }
}
