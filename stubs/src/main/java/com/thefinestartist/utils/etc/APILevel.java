/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.etc;

import android.os.Build;

/** deprecatedAtLollipop = the device is below Lollipop (API 21); require = the device is at least the given API level. */
public class APILevel {
    public static boolean deprecatedAtLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean require(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
