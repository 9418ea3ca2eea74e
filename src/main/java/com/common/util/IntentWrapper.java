package com.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.kpa.KPAIntentSetting;

/**
 * Opens the screen where the user lets the app keep running in the background.
 */
public class IntentWrapper {

    /**
     * Tries the vendor's start-up manager first, then the battery-optimization request, then the
     * app's details page. A non-empty reason is shown as a toast first.
     */
    public static void openInvokeManager(Activity activity, String reason) {
        if (!TextUtils.isEmpty(reason)) {
            Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
        }
        KPAIntentSetting setting = new KPAIntentSetting(activity);
        Intent intent = setting.getPrimaryIntent();
        if (intent == null) {
            intent = setting.getBatteryOptimizationIntent();
        }
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            Intent battery = setting.getBatteryOptimizationIntent();
            if (battery != null && tryStart(activity, battery)) {
                return;
            }
            tryStart(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }

    private static boolean tryStart(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
