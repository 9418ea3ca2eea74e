/* Stand-in for the unserved library Downloader (package com.download.library): only the members this app calls. Downloads
 * with HttpURLConnection on a background thread into the app cache and reports back on the main thread. */
package com.download.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** One download: built with the chain the app calls, run by {@link #enqueue(DownloadListenerAdapter)}. */
public class ResourceRequest {

    private final Context context;
    private final Extra extra = new Extra();
    private final Handler main = new Handler(Looper.getMainLooper());

    ResourceRequest(Context context, String url) {
        this.context = context;
        extra.url = url;
    }

    /** quickProgress(): report progress on every chunk. */
    public ResourceRequest quickProgress() {
        extra.quickProgress = true;
        return this;
    }

    /** addHeader(name, value); a null value is skipped. */
    public ResourceRequest addHeader(String name, String value) {
        if (value != null) {
            extra.headers.put(name, value);
        }
        return this;
    }

    /** setEnableIndicator(enable): kept; this stand-in shows no notification of its own. */
    public ResourceRequest setEnableIndicator(boolean enable) {
        extra.enableIndicator = enable;
        return this;
    }

    /** setRetry(times): attempts after the first failure. */
    public ResourceRequest setRetry(int times) {
        extra.retry = Math.max(0, times);
        return this;
    }

    /** setConnectTimeOut(millis). */
    public ResourceRequest setConnectTimeOut(long millis) {
        extra.connectTimeOut = millis;
        return this;
    }

    /** enqueue(listener): downloads on a background thread. */
    public void enqueue(final DownloadListenerAdapter listener) {
        Thread t = new Thread(() -> run(listener), "download");
        t.setDaemon(true);
        t.start();
    }

    private void run(DownloadListenerAdapter listener) {
        Throwable error = null;
        File file = null;
        for (int attempt = 0; attempt <= extra.retry; attempt++) {
            try {
                file = download(listener);
                error = null;
                break;
            } catch (IOException e) {
                error = e;
            }
        }
        final Throwable fail = error;
        final Uri uri = file == null ? null : Uri.fromFile(file);
        main.post(() -> listener.onResult(fail, uri, extra.url, extra));
    }

    private File download(DownloadListenerAdapter listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(extra.url).openConnection();
        conn.setConnectTimeout((int) Math.min(Integer.MAX_VALUE, extra.connectTimeOut));
        conn.setReadTimeout((int) Math.min(Integer.MAX_VALUE, extra.connectTimeOut));
        for (Map.Entry<String, String> h : extra.headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + extra.url);
            }
            final String disposition = conn.getHeaderField("Content-Disposition");
            final String mime = conn.getContentType();
            final long length = conn.getContentLengthLong();
            final String agent = conn.getRequestProperty("User-Agent");
            main.post(() -> listener.onStart(extra.url, agent, disposition, mime, length, extra));
            File dir = new File(context.getCacheDir(), "download");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File out = new File(dir, URLUtil.guessFileName(extra.url, disposition, mime));
            long start = SystemClock.elapsedRealtime();
            long done = 0;
            long lastReport = 0;
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    done += n;
                    long now = SystemClock.elapsedRealtime();
                    if (extra.quickProgress || now - lastReport >= 500) {
                        lastReport = now;
                        final long d = done;
                        final long used = now - start;
                        main.post(() -> listener.onProgress(extra.url, d, length, used));
                    }
                }
            }
            return out;
        } finally {
            conn.disconnect();
        }
    }
}
