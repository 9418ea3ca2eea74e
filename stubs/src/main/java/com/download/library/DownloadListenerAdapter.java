/* Stand-in for the unserved library Downloader (package com.download.library): only the members this app calls. Downloads
 * with HttpURLConnection on a background thread into the app cache and reports back on the main thread. */
package com.download.library;

import android.net.Uri;

/** Callbacks of one download; all run on the main thread. */
public class DownloadListenerAdapter implements DownloadingListener {

    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength,
                        Extra extra) {
    }

    @Override
    public void onProgress(String url, long downloaded, long length, long usedTime) {
    }

    /** The download ended: throwable is null on success, path is the saved file. Returns whether it was handled. */
    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
        return false;
    }
}
