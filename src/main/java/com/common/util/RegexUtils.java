/*
 * Checks whether text looks like an http, https or ftp URL.
 */
package com.common.util;

import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * Scheme, dotted host of word characters or hyphens, optional 1–5 digit port, optional path
     * without whitespace.
     */
    private static final Pattern URL = Pattern.compile(
            "^(https?|ftp)://[\\w\\-]+(\\.[\\w\\-]+)*(:\\d{1,5})?(/[^\\s]*)?$", Pattern.CASE_INSENSITIVE);

    /** Whether the text is an http(s)/ftp URL. */
    public static boolean isURL(CharSequence input) {
        return input != null && URL.matcher(input.toString().trim()).matches();
    }

}
