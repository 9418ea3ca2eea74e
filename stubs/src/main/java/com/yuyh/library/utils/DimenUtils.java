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
        return AppUtils.getAppContext().getResources().getDisplayMetrics();
    }

    /** dp in px, unrounded. */
    public static float dpToPxFloat(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public static int dpToPx(float dp) {
        return Math.round(dpToPxFloat(dp));
    }

    /** Width of the display in px. */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }
}
