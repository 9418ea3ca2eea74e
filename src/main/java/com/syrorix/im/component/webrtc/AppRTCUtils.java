package com.syrorix.im.component.webrtc;

import android.os.Build;

import timber.log.Timber;

/**
 * Logging helpers of the call audio code.
 */
public final class AppRTCUtils {

    private AppRTCUtils() {
    }

    /**
     * "@[name=..., id=...]" of the calling thread, for log lines.
     */
    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    /**
     * Logs the Android version and the device, which audio quirks depend on.
     */
    public static void logDeviceInfo(String tag) {
        Timber.tag(tag).d("Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE
                + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE + ", Id: " + Build.ID
                + ", Hardware: " + Build.HARDWARE + ", Manufacturer: " + Build.MANUFACTURER
                + ", Model: " + Build.MODEL + ", Product: " + Build.PRODUCT);
    }
}
