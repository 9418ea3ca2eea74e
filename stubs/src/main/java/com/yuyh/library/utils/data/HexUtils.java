/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils.data): only the members this app calls. */
package com.yuyh.library.utils.data;

public final class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    /** The bytes as lowercase hex, two digits a byte. */
    public static String encodeHexStr(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
