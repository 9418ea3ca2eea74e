/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils): only the members this app calls. */
package com.yuyh.library.utils;

import android.content.Context;

/** Display size and density of a context. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Density (px per dp). */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Height in px. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
