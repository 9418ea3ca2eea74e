/*
 * Works out once which vendor system the device runs and caches its name and version in two static
 * fields that every public getter reads through check(). check() probes vendor-specific system
 * properties in a fixed order, reading them through reflection in prop(), then looks at the build
 * display string, then falls back to the upper-cased manufacturer. The is* methods only compare
 * the cached name against known constants or upper-case literals.
 */
package com.common.setting;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Tells the vendor system (ROM) the device runs, from its system properties. Unknown systems are
 * named by the manufacturer, with version "unknown".
 */
public class RomUtil {

    private static final String MIUI = "MIUI";
    private static final String EMUI = "EMUI";
    private static final String OPPO = "OPPO";
    private static final String VIVO = "VIVO";
    private static final String FLYME = "FLYME";
    private static final String SMARTISAN = "SMARTISAN";

    /**
     * Null until the first check() call, and never null after it, because the fallback uses an
     * empty string when there is no manufacturer; this lets check() run its probes only once.
     */
    private static String name;
    private static String version;

    public static String getName() {
        check();
        return name;
    }

    public static String getVersion() {
        check();
        return version;
    }

    public static String getRomName() {
        return getName();
    }

    public static String getRomVersion() {
        return getVersion();
    }

    public static boolean isMiui() {
        return MIUI.equals(getName());
    }

    public static boolean isEmui() {
        return EMUI.equals(getName());
    }

    /** Systems with their own start-up / background manager that the user must allow the app in. */
    public static boolean isKeepAliveRom() {
        String n = getName();
        return MIUI.equals(n) || EMUI.equals(n) || OPPO.equals(n) || VIVO.equals(n) || FLYME.equals(n);
    }

    /** Other systems known to stop background apps. */
    public static boolean isBackgroundLimitRom() {
        String n = getName();
        return SMARTISAN.equals(n) || "SAMSUNG".equals(n) || "ONEPLUS".equals(n) || "LENOVO".equals(n)
                || "LETV".equals(n) || "ZTE".equals(n) || "MEIZU".equals(n) || "HUAWEI".equals(n);
    }

    /**
     * Synchronized, so concurrent first callers wait for the probe and then see both fields set.
     */
    private static synchronized void check() {
        if (name != null) return;
        String v;
        // The first non-empty property wins and is also kept as the version, so the order matters
        // on a device that sets more than one of these properties.
        if (!TextUtils.isEmpty(v = prop("ro.miui.ui.version.name"))) {
            name = MIUI;
        } else if (!TextUtils.isEmpty(v = prop("ro.build.version.emui"))) {
            name = EMUI;
        } else if (!TextUtils.isEmpty(v = prop("ro.build.version.opporom"))) {
            name = OPPO;
        } else if (!TextUtils.isEmpty(v = prop("ro.vivo.os.version"))) {
            name = VIVO;
        } else if (!TextUtils.isEmpty(v = prop("ro.smartisan.version"))) {
            name = SMARTISAN;
        } else if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase(Locale.ROOT).contains(FLYME)) {
            name = FLYME;
            v = Build.DISPLAY;
        } else {
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
            // For example, a manufacturer of "Samsung" becomes "SAMSUNG", which
            // isBackgroundLimitRom then matches.
            name = manufacturer.toUpperCase(Locale.ROOT);
            v = null;
        }
        // A null or empty property value, and every manufacturer fallback, gives "unknown".
        version = TextUtils.isEmpty(v) ? "unknown" : v;
    }

    @SuppressLint("PrivateApi")
    private static String prop(String key) {
        // SystemProperties is a hidden platform class, so it is reached by reflection; any failure
        // makes the probe count as empty.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
