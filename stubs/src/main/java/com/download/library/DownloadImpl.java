/* Stand-in for the unserved library Downloader (package com.download.library): only the members this app calls. Downloads
 * with HttpURLConnection on a background thread into the app cache and reports back on the main thread. */
package com.download.library;

import android.content.Context;

/** Entry point: DownloadImpl.with(context).url(url) starts a request. */
public class DownloadImpl {

    private final Context context;

    private DownloadImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** with(context) */
    public static DownloadImpl with(Context context) {
        return new DownloadImpl(context);
    }

    /** url(url): a new request for that address. */
    public ResourceRequest url(String url) {
        return new ResourceRequest(context, url);
    }
}
