/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils.data.safe): only the members this app calls. */
package com.yuyh.library.utils.data.safe;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

    private MD5() {
    }

    /** The MD5 digest of the UTF-8 bytes of s. */
    public static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
