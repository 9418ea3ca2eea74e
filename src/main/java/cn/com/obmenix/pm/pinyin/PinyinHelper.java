/*
 * Turns text into pinyin. toPinyinWithSeparator first remaps the text through ChineseHelper and
 * then scans it. At each point it tries phrases of two to four characters against multiPinyinMap,
 * longest first, and otherwise looks up a single character in pinyinMap. Map values are
 * comma-separated tone-marked readings. formatPinyin keeps them, turns them into trailing tone
 * digits or strips their tones, according to the PinyinFormat. Both maps load during class
 * initialization, so a missing asset makes the class unusable.
 */
package cn.com.obmenix.pm.pinyin;

import java.util.LinkedHashSet;
import java.util.Map;

public class PinyinHelper {

    public static final Map<String, String> pinyinMap = PinyinResource.loadPinyinMap();
    public static final Map<String, String> multiPinyinMap = PinyinResource.loadMultiPinyinMap();

    public static String[] toPinyinArray(char c, PinyinFormat formatOption) {
        String pinyin = pinyinMap.get(String.valueOf(c));

        // A value stored as the literal text "null" is treated the same as a missing entry.
        if (pinyin != null && !pinyin.equals("null")) {
            return formatPinyin(pinyin, formatOption);
        }
        return null;
    }

    public static String toPinyinWithSeparator(String chineseString, String separator, PinyinFormat formatOption) {
        String pinYinString = ChineseHelper.convertString(chineseString);
        StringBuilder sb = new StringBuilder();
        int length = pinYinString.length();

        char c = '\0';

        int maxMultiPinyinWordLength = 4;

        for (int i = 0; i < length; i++) {
            c = pinYinString.charAt(i);

            if (!ChineseHelper.isChineseChar(c) && c != '〇') {
                sb.append(c);

                // Non-Chinese characters are copied unchanged. A separator follows one only when
                // the next character is Chinese, so runs of Latin text stay joined.
                if ((i + 1 < length) && ChineseHelper.isChineseChar(pinYinString.charAt(i + 1))) {
                    sb.append(separator);
                }
                continue;
            }

            boolean isHit = false;
            // The window end is clamped to the last index and the loop stops above i, so only
            // phrases of two to four characters are tried. For example, with length 5 and i = 3, k
            // becomes 4 and only substring(3, 5) is checked.
            int k = i + maxMultiPinyinWordLength - 1;

            if (k >= length) {
                k = length - 1;
            }

            for (; k > i; k--) {
                String word = pinYinString.substring(i, k + 1);
                if (multiPinyinMap.containsKey(word)) {
                    isHit = true;
                    // Moving i to the end of the phrase lets the outer i++ resume right after the
                    // matched phrase.
                    i = k;
                    String[] pinyinArray = formatPinyin(multiPinyinMap.get(word), formatOption);
                    int pc = pinyinArray.length;
                    for (int n = 0; n < pc; n++) {
                        sb.append(pinyinArray[n]);
                        if (n < pc - 1) {
                            sb.append(separator);
                        }
                    }
                    break;
                }
            }

            if (!isHit) {
                String[] pinyinArray = toPinyinArray(pinYinString.charAt(i), formatOption);
                if (pinyinArray != null) {
                    // A single character uses only its first listed reading; a character with no
                    // entry is kept as is.
                    sb.append(pinyinArray[0]);
                } else {
                    sb.append(pinYinString.charAt(i));
                }
            }

            // Every Chinese unit except one at the very end is followed by a separator, even when
            // the next character is not Chinese.
            if (i < length - 1) {
                sb.append(separator);
            }
        }

        return sb.toString();
    }

    public static String[] splitWithToneNumbers(String pinyinWithTone) {
        String[] ps = pinyinWithTone.split(",");
        for (int i = ps.length - 1; i >= 0; i--) {
            boolean tag = false;
            String p = ps[i];
            p = p.replace("\u00fc", "v");
            int length = p.length();
            // Scans from the end for the first character outside a to z and takes it as the
            // tone-marked vowel. The escaped character was rewritten to 'v' beforehand, so it is
            // never picked here.
            for (int j = length - 1; j >= 0; j--) {
                char c = p.charAt(j);
                if (!(c >= 'a' && c <= 'z')) {
                    String normalChars = "aeiouv";
                    int index = "\u0101\u00E1\u01CE\u00E0\u0113\u00E9\u011B\u00E8\u012B\u00ED\u01D0\u00EC\u014D\u00F3\u01D2\u00F2\u016B\u00FA\u01D4\u00F9\u01D6\u01D8\u01DA\u01DC".indexOf(c);
                    // The table holds 24 chars in six groups of four, one group per letter of
                    // normalChars. Index 5 gives tone 5 % 4 + 1 = 2 and letter (5 - 1) / 4 = 1,
                    // which is 'e'.
                    int toneNumber = (index % 4) + 1;
                    char normalChar = normalChars.charAt((index - (toneNumber - 1)) / 4);
                    p = p.replace(String.valueOf(c), String.valueOf(normalChar));
                    ps[i] = p + toneNumber;
                    tag = true;
                    break;
                }
            }
            if (!tag) {
                // A syllable with no tone-marked character gets tone number 5.
                ps[i] = p + "5";
            }
        }
        return ps;
    }

    public static String[] splitWithoutTone(String pinyinWithTone) {
        String tempPinyin = pinyinWithTone;
        for (int i = "\u0101\u00E1\u01CE\u00E0\u0113\u00E9\u011B\u00E8\u012B\u00ED\u01D0\u00EC\u014D\u00F3\u01D2\u00F2\u016B\u00FA\u01D4\u00F9\u01D6\u01D8\u01DA\u01DC".length() - 1; i >= 0; i--) {
            char c = "\u0101\u00E1\u01CE\u00E0\u0113\u00E9\u011B\u00E8\u012B\u00ED\u01D0\u00EC\u014D\u00F3\u01D2\u00F2\u016B\u00FA\u01D4\u00F9\u01D6\u01D8\u01DA\u01DC".charAt(i);
            String normalChars = "aeiouv";
            // Uses the same layout as splitWithToneNumbers: i - i % 4 rounds down to the start of
            // a group, so indexes 0 to 3 map to 'a' and 20 to 23 map to 'v'.
            char normalChar = normalChars.charAt((i - (i % 4)) / 4);
            tempPinyin = tempPinyin.replace(String.valueOf(c), String.valueOf(normalChar));
        }
        tempPinyin = tempPinyin.replace("\u00fc", "v");

        String[] ps = tempPinyin.split(",");
        // Readings that become identical once tones are removed collapse into one entry, in the
        // order they were first seen.
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        for (String p : ps) {
            resultSet.add(p);
        }

        return resultSet.toArray(new String[resultSet.size()]);
    }

    public static String[] formatPinyin(String pinyinWithTone, PinyinFormat formatOption) {
        if (formatOption == PinyinFormat.WITH_TONE_MARK) {
            return pinyinWithTone.split(",");
        } else if (formatOption == PinyinFormat.WITH_TONE_NUMBER) {
            return splitWithToneNumbers(pinyinWithTone);
        } else if (formatOption == PinyinFormat.WITHOUT_TONE) {
            return splitWithoutTone(pinyinWithTone);
        }

        // Reached only when the format is null.
        return null;
    }
}
