/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.etc;

import android.content.pm.PackageManager;

import com.thefinestartist.utils.content.ContextUtil;

/** isInstalled = whether the package is installed. */
public class PackageUtil {
    public static boolean isInstalled(String packageName) {
        try {
            ContextUtil.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
