/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils): only the members this app calls. */
package com.yuyh.library.utils;

import com.yuyh.library.utils.io.FileUtils;

public final class Utils {

    private Utils() {
    }

    /** A byte count as text, as FileUtils.formatSize. */
    public static String formatFileSize(long size) {
        return FileUtils.formatSize(size);
    }
}
