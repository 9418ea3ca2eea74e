/*
 * Collects candidate intents for device-specific settings screens that control auto-start and
 * background running, and reports which of them this device can actually open. The constructor
 * fills two ordered lists, a first-level set and a second-level set, and each getter returns the
 * first entry the package manager resolves, or null. The class also builds the system request to
 * ignore battery optimizations, checks whether the app is already exempt, and stores a
 * deep-setting flag in shared preferences. KPASettingFragment uses these results to decide which
 * setting rows to show.
 */
package com.common.kpa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the vendor settings screens that let the app keep running in the background.
 */
public class KPAIntentSetting {
    /**
     * Assigned before initIntents runs, because that method reads this field for the package
     * manager, package name and app label.
     */
    public Context context;
    /**
     * Kept in insertion order; the getters return the first resolvable entry, so list order sets
     * the priority.
     */
    public List<IntentWrapper> primaryIntents = new ArrayList<>();
    public List<IntentWrapper> secondaryIntents = new ArrayList<>();

    public KPAIntentSetting(Context context) {
        this.context = context;
        initIntents(context);
    }

    /**
     * Scans primaryIntents in order and returns the first intent that has a matching activity;
     * returns null when none resolves, for example on a device with none of the listed screens.
     */
    public Intent getPrimaryIntent() {
        for (IntentWrapper wrapper : primaryIntents) {
            if (canResolveIntent(wrapper.intent)) {
                return wrapper.intent;
            }
        }
        return null;
    }

    public Intent getBatteryOptimizationIntent(){
        // Returns null below API 24. Otherwise it builds the standard request to ignore battery
        // optimizations, addressed by a URI of "package:" followed by this app's package name.
        if(Build.VERSION.SDK_INT < 24){
            return null;
        }
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // The intent is returned only if some activity handles it, so a null result lets callers
        // hide the option.
        if (canResolveIntent(intent)) {
            return intent;
        }
        return null;
    }

    /**
     * Same first-match scan as getPrimaryIntent, over the second-level list; it returns null when
     * nothing resolves.
     */
    public Intent getSecondaryIntent() {
        for (IntentWrapper wrapper : secondaryIntents) {
            if (canResolveIntent(wrapper.intent)) {
                return wrapper.intent;
            }
        }
        return null;
    }

    /**
     * Appends every candidate to the lists, so a second call would add duplicate entries. It is
     * final because the constructor calls it.
     */
    public final void initIntents(Context context) {

        /**
         * 第一级设置  跳转关联器
         */
        // 华为
        Intent intent = new Intent();
        // Some entries use a custom action and others an explicit component; all of them are only
        // candidates until canResolveIntent checks them against the device.
        intent.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
        primaryIntents.add(new IntentWrapper(intent, 99));

        // 小米
        intent = new Intent();
        intent.setAction("miui.intent.action.OP_AUTO_START");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        primaryIntents.add(new IntentWrapper(intent, 101));

        // 三星
        PackageManager packageManager = this.context.getPackageManager();
        // This entry is added only when a launch intent exists, since getLaunchIntentForPackage
        // returns null for a package that is not installed or has no launcher activity.
        intent = packageManager.getLaunchIntentForPackage("com.samsung.android.sm");
        if (intent != null) {
            primaryIntents.add(new IntentWrapper(intent, 103));
        }
        // 三星 CN
        intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.sm_cn",
                "com.samsung.android.sm.ui.battery.BatteryActivity"));
        primaryIntents.add(new IntentWrapper(intent, 107));

        // 魅族
        intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", this.context.getPackageName());
        primaryIntents.add(new IntentWrapper(intent, 104));

        // OPPO
        intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        primaryIntents.add(new IntentWrapper(intent, 106));

        // A second component for the same vendor family is listed right after the first; whichever
        // resolves first in list order is used.
        intent = new Intent();
        intent.setComponent(new ComponentName("com.color.safecenter",
                "com.color.safecenter.permission.startup.StartupAppListActivity"));
        primaryIntents.add(new IntentWrapper(intent, 108));

        // VIVO
        intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.abe",
                "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
        primaryIntents.add(new IntentWrapper(intent, 109));

        // 金立
        intent = new Intent();
        intent.setComponent(new ComponentName("com.gionee.softmanager",
                "com.gionee.softmanager.MainActivity"));
        primaryIntents.add(new IntentWrapper(intent, 110));

        // 乐视
        intent = new Intent();
        intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity"));
        primaryIntents.add(new IntentWrapper(intent, 111));

        // 酷派
        intent = new Intent();
        intent.setComponent(new ComponentName("com.yulong.android.security",
                "com.yulong.android.seccenter.tabbarmain"));
        primaryIntents.add(new IntentWrapper(intent, 113));

        // 联想
        intent = new Intent();
        intent.setComponent(new ComponentName("com.lenovo.security",
                "com.lenovo.security.purebackground.PureBackgroundActivity"));
        primaryIntents.add(new IntentWrapper(intent, 114));

        // 中兴
        intent = new Intent();
        intent.setComponent(new ComponentName("com.zte.heartyservice",
                "com.zte.heartyservice.autorun.AppAutoRunManager"));
        primaryIntents.add(new IntentWrapper(intent, 116));

        // 以下是次一级设置  有的机型没有次一级设置
        /***
         * 第二级设置
         */
        // 华为
        intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        secondaryIntents.add(new IntentWrapper(intent, 100));

        // 小米
        intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        intent.putExtra("package_name", this.context.getPackageName());
        // Requires the application label to be a string resource: labelRes is 0 for a literal
        // label, and getString would then throw.
        intent.putExtra("package_label", this.context.getString(this.context.getApplicationInfo().labelRes));
        secondaryIntents.add(new IntentWrapper(intent, 102));

        // 魅族
        intent = new Intent();
        intent.setComponent(new ComponentName("com.meizu.safe",
                "com.meizu.safe.powerui.PowerAppPermissionActivity"));
        secondaryIntents.add(new IntentWrapper(intent, 105));

        // 乐视
        intent = new Intent();
        intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.BackgroundAppManageActivity"));
        secondaryIntents.add(new IntentWrapper(intent, 112));

        // 联想
        intent = new Intent();
        intent.setComponent(new ComponentName("com.lenovo.powersetting",
                "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity"));
        secondaryIntents.add(new IntentWrapper(intent, 115));

        // 中兴
        intent = new Intent();
        intent.setComponent(new ComponentName("com.zte.heartyservice",
                "com.zte.heartyservice.setting.ClearAppSettingsActivity"));
        secondaryIntents.add(new IntentWrapper(intent, 117));
    }

    /**
     * Uses queryIntentActivities with MATCH_DEFAULT_ONLY, so only activities that accept the
     * default category count. A null or empty result, or a missing package manager, means the
     * screen is treated as absent.
     */
    public final boolean canResolveIntent(Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        if(packageManager == null){
            return false;
        }
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isDeepSettingEnabled() {
        // Stored under the key deep_setting in the private KPA_CORE preferences file; it reads
        // false when never set.
        return context.getSharedPreferences("KPA_CORE", Context.MODE_PRIVATE).getBoolean("deep_setting", false);
    }

    public void setDeepSettingEnabled(boolean enabled) {
        // commit writes synchronously and blocks the calling thread until the write finishes,
        // unlike apply.
        context.getSharedPreferences("KPA_CORE", Context.MODE_PRIVATE).edit().putBoolean("deep_setting", enabled).commit();
    }

    public boolean isIgnoringBatteryOptimizations(){
        // Reports false below API 24 and when the power service is unavailable, so callers treat
        // an unknown state as not exempt.
        if(Build.VERSION.SDK_INT < 24){
            return false;
        }
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return false;
        }
        if (pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Pairs an intent with a numeric tag; the lookups in this class read only the intent.
     */
    public static class IntentWrapper {
        public Intent intent;
        public int code;

        public IntentWrapper(Intent intent, int code) {
            this.intent = intent;
            this.code = code;
        }
    }
}
