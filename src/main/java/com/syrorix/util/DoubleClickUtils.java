package com.syrorix.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a call made within the interval after the last accepted one counts as a
 * double click. The clock is shared by every caller, so a tap on one view also guards the others.
 */
public class DoubleClickUtils {
    /**
     * Used by the no-argument form.
     */
    public static final long DEFAULT_INTERVAL = 500L;

    private static long lastClickTime = 0L;

    public static boolean isDoubleClick() {
        return isDoubleClick(DEFAULT_INTERVAL);
    }

    /**
     * Returns true when less than interval ms passed since the last accepted tap. Only an accepted
     * tap (false) moves the mark, so a burst of taps cannot keep the guard closed forever. A check
     * at the same instant as the accepted one is that same tap (a guarded view whose action is
     * guarded again), not a second one.
     */
    public static synchronized boolean isDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime > 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
