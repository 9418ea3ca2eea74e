package com.syrorix.emoij;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the drawable of an emoji of the People, Nature and Objects tables, by its text or by the
 * lowercase hex of its code point (the suffix of its drawable name, e.g. "1f600").
 */
public class EmojiUtil {
    private static Map<String, Integer> icons;

    private static synchronized Map<String, Integer> icons() {
        if (icons == null) {
            Map<String, Integer> map = new HashMap<>();
            for (Emojicon[] table : new Emojicon[][]{People.DATA, Nature.DATA, Objects.DATA}) {
                for (Emojicon e : table) {
                    map.put(e.getEmoji(), e.getIcon());
                    map.put(Integer.toHexString(e.getEmoji().codePointAt(0)), e.getIcon());
                }
            }
            icons = map;
        }
        return icons;
    }

    /**
     * 0 when the key names no emoji of the tables.
     */
    static int getIcon(String key) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        Integer icon = icons().get(key);
        if (icon == null) {
            icon = icons().get(key.toLowerCase(Locale.ROOT));
        }
        return icon == null ? 0 : icon;
    }

    /**
     * null when the key names no emoji of the tables.
     */
    public static Drawable getDrawable(Context context, String key) {
        int icon = getIcon(key);
        if (icon == 0 || context == null) {
            return null;
        }
        try {
            return ContextCompat.getDrawable(context, icon);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
