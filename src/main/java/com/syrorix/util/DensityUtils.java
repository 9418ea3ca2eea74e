package com.syrorix.util;

import android.content.Context;

public class DensityUtils {
    /**
     * dp to pixels by the screen density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * density + 0.5f);
    }
}
