/*
 * Keeps a badge count in preferences under the key ShortcutBadge, defaulting to 0 when nothing is
 * stored.
 */
package cn.com.obmenix.pm.util;

import android.content.Context;

public class ShortcutBadgeUtil {


    /**
     * Returns the new count, e.g. 3 after a stored 2.
     */
    public static int increment(Context context) {
        int count = PrefUtil.getIntWithDefault(context, "ShortcutBadge", 0) + 1;
        PrefUtil.putInt(context, "ShortcutBadge", count);
        return count;
    }

    public static void decrement(Context context) {
        int count = PrefUtil.getIntWithDefault(context, "ShortcutBadge", 0);
        // The count never goes below zero; at 0, decrement does nothing.
        if (count <= 0) return;
        PrefUtil.putInt(context, "ShortcutBadge", count - 1);
    }

    public static void reset(Context context) {
        PrefUtil.putInt(context, "ShortcutBadge", 0);
    }

    public static int getCount(Context context) {
        return PrefUtil.getIntWithDefault(context, "ShortcutBadge", 0);
    }

}
