/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils.data): only the members this app calls. */
package com.yuyh.library.utils.data;

import java.util.regex.Pattern;

public final class PatternUtils {

    private static final Pattern KEYWORD = Pattern.compile("[\\p{L}\\p{N}_]+");

    private PatternUtils() {
    }

    /** True for a non-empty keyword of letters (Chinese included), digits and '_' only. */
    public static boolean isValidKeyword(String s) {
        return s != null && KEYWORD.matcher(s).matches();
    }
}
