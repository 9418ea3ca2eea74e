/*
 * Validates e-mail addresses the user types against a simple pattern.
 */
package cn.com.obmenix.pm.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types.
 */
public class VerifyUtil {

    public static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Null or empty text fails; surrounding spaces are trimmed before matching.
     */
    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text.trim()).matches();
    }
}
