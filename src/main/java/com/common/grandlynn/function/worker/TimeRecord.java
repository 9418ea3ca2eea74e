package com.common.grandlynn.function.worker;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures a stretch of start-up time: begin() marks the start, end(tag) logs the elapsed time.
 */
public class TimeRecord {

    private static long start;

    public static void begin() {
        start = SystemClock.uptimeMillis();
    }

    /** Logs and returns the milliseconds since begin(). */
    public static long end(String tag) {
        long cost = SystemClock.uptimeMillis() - start;
        Log.i("TimeRecord", tag + " cost " + cost + " ms");
        return cost;
    }
}
