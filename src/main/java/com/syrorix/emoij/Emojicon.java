package com.syrorix.emoij;

import java.io.Serializable;

/**
 * One emoji of the keyboard: its text (one code point, as a String) and its drawable.
 */
public class Emojicon implements Serializable {
    private int icon;
    private final String emoji;

    public Emojicon(int icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint, int icon) {
        return new Emojicon(icon, new String(Character.toChars(codePoint)));
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getEmoji() {
        return emoji;
    }
}
