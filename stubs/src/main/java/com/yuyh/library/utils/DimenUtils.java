/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils): only the members this app calls. */
package com.yuyh.library.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.yuyh.library.AppUtils;

/** dp to px from the application's display metrics. */
public final class DimenUtils {

    private DimenUtils() {
    }

    private static DisplayMetrics metrics() {
        return AppUtils.a().getResources().getDisplayMetrics();
    }

    /** dp in px, unrounded. */
    public static float a(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    /** dp in whole px, rounded to nearest. */
    public static int b(float dp) {
        return Math.round(a(dp));
    }

    public static int dpToPx(float dp) {
        return b(dp);
    }

    /** Width of the display in px. */
    public static int d() {
        return metrics().widthPixels;
    }
}
