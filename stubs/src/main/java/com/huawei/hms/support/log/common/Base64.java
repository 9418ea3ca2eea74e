/* Stand-in for the Huawei HMS SDK's Base64 helper (package com.huawei.hms.support.log.common): only the member this app
 * calls, handed on to android.util.Base64. */
package com.huawei.hms.support.log.common;

public final class Base64 {

    private Base64() {
    }

    /** Decodes standard Base64 text (line breaks allowed); throws IllegalArgumentException on bad input. */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
