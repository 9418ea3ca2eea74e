/*
 * Maps text one character at a time through a table that is loaded once from chinese.properties
 * when the class initializes. PinyinHelper runs its input through this before it looks up pinyin.
 */
package cn.com.obmenix.pm.pinyin;

import java.util.Map;

public class ChineseHelper {

    public static final Map<String, String> charToPinyin;

    static {
        charToPinyin = PinyinResource.loadChineseMap();
    }

    /**
     * Returns true for '〇' and for any single character that falls inside the regex range below.
     */
    public static boolean isChineseChar(char c) {

        if ('〇' == c) {
            return true;
        }

        String ChineseCharReg = "[\\u4e00-\\u9fa5]";

        boolean hit = String.valueOf(c).matches(ChineseCharReg);
        return hit;
    }

    public static char convertChar(char chineseChar) {
        String pinyin = charToPinyin.get(String.valueOf(chineseChar));

        if (pinyin != null) {
            // Only the first character of the mapped value is kept, so convertString returns
            // exactly one char for each input char.
            return pinyin.charAt(0);
        } else {
            return chineseChar;
        }
    }

    public static String convertString(String chineseString) {
        StringBuilder sb = new StringBuilder();
        int length = chineseString.length();

        char c;
        for (int i = 0; i < length; i++) {
            c = chineseString.charAt(i);
            sb.append(convertChar(c));
        }

        return sb.toString();
    }
}
