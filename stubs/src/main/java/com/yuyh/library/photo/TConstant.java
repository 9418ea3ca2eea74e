/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.photo): only the members this app calls. */
package com.yuyh.library.photo;

import android.content.Context;

public final class TConstant {

    private TConstant() {
    }

    /** The authority of the app's file provider: the package name plus ".fileprovider". */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
