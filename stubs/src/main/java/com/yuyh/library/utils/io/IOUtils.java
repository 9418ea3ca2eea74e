/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils.io): only the members this app calls. */
package com.yuyh.library.utils.io;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {

    private IOUtils() {
    }

    /** Closes c, ignoring null and close errors. */
    public static void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
