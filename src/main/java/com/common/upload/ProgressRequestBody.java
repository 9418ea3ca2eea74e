package com.common.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads a file and reports start, progress (each whole percent) and finish to the callback on
 * the main thread. The tag is handed back with every report.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int SEGMENT = 8 * 1024;

    private final Object tag;
    private final MediaType contentType;
    private final File file;
    private final UploadCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(Object tag, MediaType contentType, File file, UploadCallback callback) {
        this.tag = tag;
        this.contentType = contentType;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        post(() -> callback.onStart(tag));
        long written = 0;
        int lastPercent = -1;
        try (Source source = Okio.source(file)) {
            Buffer buffer = new Buffer();
            long read;
            while ((read = source.read(buffer, SEGMENT)) != -1) {
                sink.write(buffer, read);
                written += read;
                final int percent = total <= 0 ? 100 : (int) (written * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    final long done = written;
                    post(() -> callback.onProgress(tag, percent, done, total));
                }
            }
        }
        sink.flush();
        post(() -> callback.onFinish(tag));
    }

    private void post(Runnable runnable) {
        if (callback != null) main.post(runnable);
    }

    /**
     * Upload events. onStart, onProgress and onFinish come from the body; the others are sent by
     * whoever runs the call. Each default hands on to its other name (onStart to onUploadStart,
     * onProgress to onUploadProgress, onFinish to onUploadFinish, onError to onFailure).
     */
    public interface UploadCallback {
        default void onStart(Object tag) {
            onUploadStart(tag);
        }

        default void onProgress(Object tag, int percent, long written, long total) {
            onUploadProgress(tag, percent, written, total);
        }

        default void onFinish(Object tag) {
            onUploadFinish(tag);
        }

        default void onUploadStart(Object tag) {
        }

        default void onUploadProgress(Object tag, int percent, long written, long total) {
        }

        default void onUploadFinish(Object tag) {
        }

        default void onSuccess(Object tag) {
        }

        default void onError(Object tag) {
            onFailure(tag);
        }

        default void onFailure(Object tag) {
        }

        default void onCancel(Object tag) {
        }

        default void onWaiting(Object tag) {
        }
    }
}
