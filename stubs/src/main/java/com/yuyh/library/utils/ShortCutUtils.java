/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils): only the members this app calls. */
package com.yuyh.library.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/** Home-screen shortcuts, identified by their title. */
public final class ShortCutUtils {

    private ShortCutUtils() {
    }

    /** True when a pinned shortcut with this title exists. */
    public static boolean hasShortcut(Context context, String title) {
        for (ShortcutInfoCompat info : ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED)) {
            if (TextUtils.equals(info.getShortLabel(), title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the launcher to pin a shortcut with the title and icon that starts the intent; unless
     * duplicate is set, nothing is done when one with the title exists.
     */
    public static void addShortcut(Context context, Intent intent, String title, boolean duplicate, Bitmap icon) {
        if (!duplicate && hasShortcut(context, title)) {
            return;
        }
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, title)
                .setShortLabel(title)
                .setIntent(intent);
        if (icon != null) {
            builder.setIcon(IconCompat.createWithBitmap(icon));
        }
        ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
    }
}
