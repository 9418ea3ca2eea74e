package com.syrorix.emoij;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Restores emoji that reached the server as numeric character references ("&#x1F600;" or
 * "&#128512;") to their characters. Only code points of the emoji and symbol ranges (U+2000 and
 * up) are turned back; other references and all other text stay as they are, so text without
 * references comes back unchanged and parsing twice gives the same result.
 */
public class EmojiParser {
    private static final Pattern REFERENCE = Pattern.compile("&#(?:[xX]([0-9a-fA-F]{1,6})|([0-9]{1,7}));");

    public static String parse(String text) {
        if (text == null || text.indexOf("&#") < 0) {
            return text;
        }
        Matcher m = REFERENCE.matcher(text);
        StringBuilder out = new StringBuilder(text.length());
        int last = 0;
        while (m.find()) {
            int codePoint;
            try {
                codePoint = m.group(1) != null ? Integer.parseInt(m.group(1), 16) : Integer.parseInt(m.group(2));
            } catch (NumberFormatException e) {
                continue;
            }
            if (codePoint < 0x2000 || codePoint > Character.MAX_CODE_POINT
                    || (codePoint >= Character.MIN_SURROGATE && codePoint <= Character.MAX_SURROGATE)) {
                continue;
            }
            out.append(text, last, m.start()).appendCodePoint(codePoint);
            last = m.end();
        }
        out.append(text, last, text.length());
        return out.toString();
    }
}
