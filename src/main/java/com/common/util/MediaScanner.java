/*
 * Asks the system media scanner to index one file, and passes the MIME type found from its
 * extension.
 */
package com.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Adds a saved file to the media store, so galleries list it.
 */
public class MediaScanner {

    public static void scan(Context context, String path) {
        // A null context or path does nothing.
        if (context == null || path == null) return;
        // The application context avoids holding an Activity while the scan runs; the type may be
        // null when the extension is unknown.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path},
                new String[]{MediaUtils.getMimeType(path)}, null);
    }

    public static void scanFile(Context context, String path) {
        scan(context, path);
    }

    public static void scanMediaFile(Context context, String path) {
        scan(context, path);
    }
}
