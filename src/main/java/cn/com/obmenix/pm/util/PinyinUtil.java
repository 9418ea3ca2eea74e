/*
 * Converts Chinese text to toneless pinyin and returns three strings: the first letter, the full
 * joined pinyin, and the initials of each syllable.
 */
package cn.com.obmenix.pm.util;

import android.text.TextUtils;

import cn.com.obmenix.pm.pinyin.PinyinFormat;
import cn.com.obmenix.pm.pinyin.PinyinHelper;

public class PinyinUtil {

    /**
     * If the converter returns "zhang,san", the result is {"z", "zhangsan", "zs"}. Empty input
     * gives three single spaces, and blank segments add nothing to the initials.
     */
    public static String[] toPinyinParts(String hanzi) {
        if (TextUtils.isEmpty(hanzi)) {
            return new String[]{" ", " ", " "};
        }
        String string = PinyinHelper.toPinyinWithSeparator(hanzi, ",", PinyinFormat.WITHOUT_TONE);
        String[] pinyins = string.split(",");// 通过分隔符来进行分割

        String pinyin = "";
        String pinyinTemp = "";
        for (String s : pinyins) {
            pinyin += s;

            if (s != null && !TextUtils.equals("", s.trim())) {
                pinyinTemp += s.trim().charAt(0);
            }
        }
        return new String[]{pinyin.isEmpty() ? " " : String.valueOf(pinyin.charAt(0)), pinyin, pinyinTemp};
    }
}
