/*
 * Reads and writes per-user boolean settings kept in the SharedPreferences that PrefUtil supplies
 * for user settings. Several getters fall back to an app config value from PmApp when the user
 * never stored a choice, so a stored preference always wins over the config. The other getters use
 * a fixed default. The shared instance is built on the first getInstance call, which also loads
 * the preferences.
 */
package cn.com.obmenix.pm.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.util.MyLog;

public class UserSettingManager {
    public static UserSettingManager instance;
    public SharedPreferences preferences;

    /**
     * Only the first call uses its context; later calls return the existing instance whatever
     * context they pass.
     */
    public static UserSettingManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserSettingManager();
            instance.init(context);
        }
        return instance;
    }

    public boolean isOsDisplayTree() {
        boolean defaultCanTree = TextUtils.equals("1", PmApp.getInstance().getConfigValue("os_display_tree"));
        // Example: the config gives "1" and nothing is stored, so the result is true; once the
        // user stores false under the key, false is returned.
        return preferences.contains("os_display_tree") ? preferences.getBoolean("os_display_tree", false) : defaultCanTree;
    }

    public boolean isRosterDisplayByList() {
        // The stored key, roster_display_by_list, differs from the config key,
        // roster_display_list.
        boolean defaultDisplayList = TextUtils.equals("1", PmApp.getInstance().getConfigValue("roster_display_list"));
        return preferences.contains("roster_display_by_list") ? preferences.getBoolean("roster_display_by_list", false) : defaultDisplayList;
    }

    public boolean isWaterMarkEnabled() {
        // A stored app_shui_yin value overrides the water_mark_enabled config, which counts as on
        // only when it is exactly "1".
        if (preferences.contains("app_shui_yin")) {
            return preferences.getBoolean("app_shui_yin", false);
        }
        return TextUtils.equals("1", PmApp.getInstance().getConfigValue("water_mark_enabled"));
    }

    public boolean isTabOnBottom() {
        String tabPositionConfig = PmApp.getInstance().getConfigValue("main_tab_position");
        MyLog.debug("UserSettingManager", "tabPosition: " + tabPositionConfig);
        boolean defaultTabOnBottom = TextUtils.equals("bottom", tabPositionConfig);
        if (defaultTabOnBottom) {
            MyLog.debug("UserSettingManager", "tabPosition equals");
        }
        // Config "bottom" with no stored value gives true; a stored tab_on_bottom value replaces
        // that result either way.
        if (preferences.contains("tab_on_bottom")) {
            MyLog.debug("UserSettingManager", "tabPosition contains");
            defaultTabOnBottom = preferences.getBoolean("tab_on_bottom", false);
        }
        return defaultTabOnBottom;
    }

    /**
     * A key that was never stored reads as false.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Must run before any getter, since each one reads preferences.
     */
    public final void init(Context context) {
        preferences = PrefUtil.getUserSettingPrefs(context);
    }

    /**
     * This toggle and the ones below it, up to vibrate, default to on when never stored, except
     * deleteMsgOnExit and exit_receive_msg, which default to off.
     */
    public boolean isPicEnabled() {
        return preferences.getBoolean("pic", true);
    }

    public boolean isPttEnabled() {
        return preferences.getBoolean("ptt", true);
    }

    public boolean isBackRunningShow() {
        return preferences.getBoolean("back_running_show", true);
    }

    public boolean isDeleteMsgOnExit() {
        return preferences.getBoolean("deleteMsgOnExit", false);
    }

    public boolean isExitReceiveMsg() {
        return preferences.getBoolean("exit_receive_msg", false);
    }

    public boolean isSoundMsg() {
        return preferences.getBoolean("sound_msg", true);
    }

    public boolean isSubSound() {
        return preferences.getBoolean("sub_sound", true);
    }

    public boolean isSound() {
        return preferences.getBoolean("sound", true);
    }

    public boolean isMsgNoticeDetail() {
        return preferences.getBoolean("msg_notice_detail", true);
    }

    public boolean isVibrate() {
        return preferences.getBoolean("vibrate", true);
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background.
     */
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Notifications are shown unless the user turned them off for the app in the system. */
    public boolean isNotificationEnabled() {
        return androidx.core.app.NotificationManagerCompat.from(cn.com.obmenix.pm.PmApp.getInstance()).areNotificationsEnabled();
    }

    /** An extension (e.g. "native://attendance") is enabled once the user went through its AppSplashActivity. */
    public boolean isExtensionEnabled(String url) {
        // A url that was never stored reads as false, through getBoolean.
        return getBoolean(url);
    }
}
