/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils): only the members this app calls. */
package com.yuyh.library.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Null-or-empty checks for texts, collections, maps and arrays. */
public final class CheckUtils {

    private CheckUtils() {
    }

    public static boolean a(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean b(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean c(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean d(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return b(c);
    }

    public static boolean isEmptyList(List<?> list) {
        return b(list);
    }

    public static boolean isEmptyMap(Map<?, ?> m) {
        return c(m);
    }

    public static boolean isEmptyText(CharSequence s) {
        return a(s);
    }
}
