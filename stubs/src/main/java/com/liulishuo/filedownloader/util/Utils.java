/* Stand-in for com.liulishuo.filedownloader.util.Utils, which the served FileDownloader 1.7.7 does not have: only the members
 * this app calls (size text and progress percent). */
package com.liulishuo.filedownloader.util;

import java.util.Locale;

public class Utils {

    private Utils() {
    }

    /** A byte count as text: "512 B", "1.5 KB", "2.3 MB", "1.1 GB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** Progress in percent (0..100) of soFar out of total; 0 when the total is unknown. */
    public static float getProgressPercent(long soFar, long total) {
        if (total <= 0) {
            return 0f;
        }
        return Math.min(100f, soFar * 100f / total);
    }
}
