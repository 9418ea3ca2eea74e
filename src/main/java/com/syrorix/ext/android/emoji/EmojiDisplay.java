/*
 * Finds emoji characters in text with a regular expression and puts an image span over each match.
 * For each match, the first code point becomes a lowercase hex code. Either a caller-supplied
 * listener handles that code, or applyEmojiSpan loads a resource named from it and sets an
 * EmojiSpan on the given spannable. The spannable is edited in place and then returned, so match
 * offsets taken from the source must line up with it.
 */
package com.syrorix.ext.android.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiDisplay {

    public static final Pattern emojiPattern = Pattern.compile(
            "[\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee]"
    );

    public static Spannable replaceEmojis(Context context, Spannable spannable, CharSequence source, int iconSize, EmojiDisplayListener defaultEmojiDisplayListener) {
        Matcher emojiMatcher = matchEmojis(source);
        if (null != emojiMatcher) {
            while (emojiMatcher.find()) {
                // Only the first code point of the match is used; for example code point 0x1F600
                // becomes "1f600", because Integer.toHexString gives lowercase digits with no
                // leading zeros.
                int codePoint = Character.codePointAt(emojiMatcher.group(), 0);
                String emojiCode = Integer.toHexString(codePoint);

                if (null == defaultEmojiDisplayListener)
                    applyEmojiSpan(context, spannable, emojiCode, iconSize, emojiMatcher.start(), emojiMatcher.end());
                else
                    defaultEmojiDisplayListener.onEmojiMatch(context, spannable, emojiCode, iconSize, emojiMatcher.start(), emojiMatcher.end());
            }
        }
        return spannable;
    }

    public static Drawable loadEmojiDrawable(Context context, String name) {
        // getIdentifier returns 0 when no resource exists, so the drawable folder is tried second;
        // if both miss, getDrawable(0) throws, the exception is caught and null comes back.
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if (id <= 0)
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        try {
            return context.getResources().getDrawable(id, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static void applyEmojiSpan(Context context, Spannable spannable, String code, int w, int start, int end) {
        Drawable drawable = loadEmojiDrawable(context, "emoji_0x" + code);
        if (null != drawable) {
            int h;
            // An icon size of -1 keeps the drawable's intrinsic size; any other value gives a
            // square box w by w.
            if (-1 == w) {
                w = drawable.getIntrinsicWidth();
                h = drawable.getIntrinsicHeight();
            } else {
                h = w;
            }
            drawable.setBounds(0, 0, w, h);
            Object emojiSpan = new EmojiSpan(drawable);
            spannable.setSpan(emojiSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public static Matcher matchEmojis(CharSequence input) {
        return emojiPattern.matcher(input);
    }

    public static Spannable replaceEmojisWithDefaults(Context context, Spannable spannable, CharSequence source, int iconSize) {
        return replaceEmojis(context, spannable, source, iconSize, null);
    }


}
