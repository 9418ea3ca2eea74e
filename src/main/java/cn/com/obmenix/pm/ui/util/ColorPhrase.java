package cn.com.obmenix.pm.ui.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours a phrase in two colours: the parts between the separator pair (e.g. "{}") get the inner
 * colour, the rest the outer colour. The separators themselves are dropped.
 * e/o/i/m/d are the short names some callers use for from/withSeparator/innerColor/outerColor/format.
 */
public class ColorPhrase {

    public final CharSequence pattern;
    public String separator = "{}";
    public int innerColor = 0xFFE6454A;
    public int outerColor = 0xFF666666;

    private ColorPhrase(CharSequence pattern) {
        this.pattern = pattern;
    }

    public static ColorPhrase from(CharSequence pattern) {
        return new ColorPhrase(pattern == null ? "" : pattern);
    }

    /** Two characters: the opening and the closing separator. */
    public ColorPhrase withSeparator(String separator) {
        if (separator == null || separator.length() != 2) {
            throw new IllegalArgumentException("separator must be two characters: " + separator);
        }
        this.separator = separator;
        return this;
    }

    public ColorPhrase innerColor(int color) {
        this.innerColor = color;
        return this;
    }

    public ColorPhrase outerColor(int color) {
        this.outerColor = color;
        return this;
    }

    public CharSequence format() {
        char open = separator.charAt(0);
        char close = separator.charAt(1);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int segmentStart = 0;
        boolean inner = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if ((!inner && c == open) || (inner && c == close)) {
                append(builder, pattern.subSequence(segmentStart, i), inner ? innerColor : outerColor);
                inner = !inner;
                segmentStart = i + 1;
            }
        }
        // An unclosed separator leaves the rest in the colour it started with.
        append(builder, pattern.subSequence(segmentStart, pattern.length()), inner ? innerColor : outerColor);
        return builder;
    }

    private static void append(SpannableStringBuilder builder, CharSequence text, int color) {
        if (text.length() == 0) return;
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
