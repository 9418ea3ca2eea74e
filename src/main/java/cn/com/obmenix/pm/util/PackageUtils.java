package cn.com.obmenix.pm.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

public class PackageUtils {
    /**
     * Returns null for a null package name or a package that is not installed.
     */
    public static PackageInfo getPackageInfo3(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Start a launch application
     *
     * @param context     {@link Context}
     * @param packageName package name of the application
     * @param bundle      {@link Bundle}
     */
    public static void launchApp(Context context, String packageName, Bundle bundle) {
        // Lookup order: the pstore action first, then MAIN with CATEGORY_INFO, then MAIN with
        // CATEGORY_LAUNCHER. If none matches, componentName stays null and startComponent reports
        // the failure with its toast.
        String component = "pstore.intent.action.MAIN";
        String componentName = findLaunchActivityName(context, packageName, component);

        if (componentName == null) {
            component = Intent.ACTION_MAIN;
            componentName = findLaunchActivityName(context, packageName, component, Intent.CATEGORY_INFO);

            if (componentName == null) {
                componentName = findLaunchActivityName(context, packageName, component, Intent.CATEGORY_LAUNCHER);
            }
        }

        startComponent(context, packageName, componentName, bundle);
    }

    /**
     * Start a activity
     *
     * @param context       {@link Context}
     * @param packageName   package name of the application
     * @param componentName component name of the activity
     * @param bundle        {@link Bundle}
     */
    public static void startComponent(Context context, String packageName, String componentName, Bundle bundle) {
        // Any failure, such as a missing activity, shows a toast instead of propagating.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, componentName));
            // Required when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtras(bundle);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "应用界面未找到\n{ " + packageName + "/" + componentName + " }。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取componentName
     *
     * @param context     {@link Context}
     * @param packageName package name of the application
     * @param action      the action of Intent
     * @return class name of the first matching activity, or null if none
     */
    public static String findLaunchActivityName(Context context, String packageName, String action, String... categories) {
        // With no categories, only the package and action are matched. Only the class name of the
        // first match is returned.
        Intent resolveIntent = new Intent();
        resolveIntent.setPackage(packageName);
        resolveIntent.setAction(action);
        for (String category : categories) {
            resolveIntent.addCategory(category);
        }

        PackageManager pm = context.getPackageManager();

        //获取到能启动制定 action 和 category 的 Activities
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(resolveIntent, 0);
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            return resolveInfos.get(0).activityInfo.name;
        }

        return null;
    }

    /**
     * 检测是否安装
     *
     * @param context {@link Context}
     * @return true 已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo3(context, packageName) != null;
    }

}
