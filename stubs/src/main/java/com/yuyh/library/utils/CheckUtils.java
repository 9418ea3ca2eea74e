/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils): only the members this app calls. */
package com.yuyh.library.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Null-or-empty checks for texts, collections, maps and arrays. */
public final class CheckUtils {

    private CheckUtils() {
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmptyList(List<?> list) {
        return isEmpty(list);
    }

    public static boolean isEmptyMap(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmptyText(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
