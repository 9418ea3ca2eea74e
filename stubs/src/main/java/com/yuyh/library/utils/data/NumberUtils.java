/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils.data): only the members this app calls. */
package com.yuyh.library.utils.data;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Lenient number parsing (default on null or bad text) and the money format. */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static double parseDouble(String s, double def) {
        if (s == null) return def;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseInt(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        if (s == null) return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long toLong(String s, long def) {
        return parseLong(s, def);
    }

    /** An amount with two decimals, half up: 100 gives "100.00", 0.125 gives "0.13". */
    public static String formatMoney(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
