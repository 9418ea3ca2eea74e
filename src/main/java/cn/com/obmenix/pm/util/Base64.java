package cn.com.obmenix.pm.util;

import java.io.IOException;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks) for the fields of the core protocol.
 * Decoding skips whitespace and accepts missing padding; any other bad input throws IOException.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] source) {
        return encodeBytes(source);
    }

    public static byte[] decode(String s) throws IOException {
        if (s == null) {
            throw new IOException("null input");
        }
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad Base64: " + e.getMessage(), e);
        }
    }

    public static byte[] decode(byte[] source) throws IOException {
        if (source == null) {
            throw new IOException("null input");
        }
        return decode(new String(source, "US-ASCII"));
    }
}
