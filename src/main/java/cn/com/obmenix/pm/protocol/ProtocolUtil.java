/*
 * Splits an address such as "u1/phone" into its uid and client parts.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

public class ProtocolUtil {

    public static String[] splitAddress(String address) {
        String[] result = new String[2];
        // Without a slash the result is [address, null]. String.split drops trailing empty parts,
        // so "a/" yields just ["a"].
        if (TextUtils.isEmpty(address) || !address.contains("/")) {
            result[0] = address;
            return result;
        }

        String[] strs = address.split("/");

        return strs;
    }
}
