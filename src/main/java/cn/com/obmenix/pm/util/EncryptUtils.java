/*
 * Hashes strings or byte arrays with a named MessageDigest algorithm and converts between byte
 * arrays and lowercase hex text. md5Hex and hashHex encode the string as UTF-8, pass the bytes to
 * digest, then render the result with bytesToHex. The MD5 wrappers turn a missing algorithm into
 * an unchecked RuntimeException, and hexToBytes reverses bytesToHex.
 */
package cn.com.obmenix.pm.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String md5Hex(String str) {
        try {
            return EncryptUtils.hashHex(str, "MD5");

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] md5Digest(byte[] bytes) {
        try {
            return EncryptUtils.digest(bytes, "MD5");

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 将byte[]转换为16进制字符串显示
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so a negative value gets 256 added to land in 0..255; for
            // example byte -1 becomes 255, which splits into 15 and 15 and prints as "ff".
            int d = bytes[i];
            if (d < 0) {
                d += 256;
            }
            int d1 = d / 16;
            int d2 = d % 16;
            sb.append(HEX_DIGITS[d1]).append(HEX_DIGITS[d2]);
        }
        return sb.toString();
    }

    /**
     * 将16进制字符串转换为byte[]，它和bytesToHex(byte[] bytes)是相反过程
     */
    public static byte[] hexToBytes(String src) {
        byte[] bs = src.getBytes();
        int len = bs.length;
        byte[] dest = new byte[len / 2];
        // The input must hold an even number of hex characters, read two at a time; for example
        // "0aff" gives pairs "0a" and "ff", stored as bytes 10 and -1.
        for (int i = 0; i < len; i += 2) {
            int d = Integer.parseInt(new String(bs, i, 2), 16);
            dest[i / 2] = (byte) d;
        }
        return dest;
    }

    public static byte[] digest(byte[] input, String algorithm) throws NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.reset();

        return md.digest(input);
    }

    public static String hashHex(String str, String algorithm)
            throws NoSuchAlgorithmException {

        try {
            // If UTF-8 were unsupported, the exception is swallowed and the original input string
            // is returned instead of a hash.
            str = bytesToHex(digest(str.getBytes("UTF-8"), algorithm));

        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }
}
