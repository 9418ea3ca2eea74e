/*
 * Builds a VIEW intent for a video and starts it, either from an Activity with a scale-up
 * animation or from any context. buildIntent turns a local path into a content URI where possible,
 * attaches headers for remote URLs and picks the MIME type. If no app can handle the intent, or a
 * file URI is refused, the error is logged and nothing else happens.
 */
package com.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileUriExposedException;
import android.provider.Browser;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Map;

/**
 * Opens a video (local path or URL) in a player; request headers go along for remote URLs.
 */
public class JumpUtils {

    public static void jumpWithTransition(Activity activity, View view, String url, Map<String, String> headers) {
        Intent intent = buildIntent(activity, url, headers);
        // The new activity scales up from the whole bounds of the view; a null view means the
        // default animation.
        Bundle options = view == null ? null
                : ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
        try {
            activity.startActivity(intent, options);
        } catch (ActivityNotFoundException | FileUriExposedException e) {
            e.printStackTrace();
        }
    }

    public static void jump(Activity activity, View view, String url, Map<String, String> headers) {
        jumpWithTransition(activity, view, url, headers);
    }

    public static void jumpToVideo(Context context, String url, Map<String, String> headers) {
        Intent intent = buildIntent(context, url, headers);
        // A context that is not an Activity has no task to start into, so one is requested.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | FileUriExposedException e) {
            e.printStackTrace();
        }
    }

    /**
     * url must not be null; it is dereferenced with no check.
     */
    private static Intent buildIntent(Context context, String url, Map<String, String> headers) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (url.startsWith("/") || url.startsWith("file://")) {
            File file = new File(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
            try {
                // The authority is the package name plus ".fileprovider". It throws
                // IllegalArgumentException when the file lies outside the provider's configured
                // paths.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                // Without this grant the receiving app could not read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                uri = Uri.fromFile(file);
            }
        } else {
            uri = Uri.parse(url);
            // Each header becomes a string entry in a Bundle under Browser.EXTRA_HEADERS; headers
            // are ignored for local files.
            if (headers != null && !headers.isEmpty()) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                intent.putExtra(Browser.EXTRA_HEADERS, bundle);
            }
        }
        String type = MediaUtils.getMimeType(url);
        intent.setDataAndType(uri, MediaUtils.isVideoMime(type) ? type : "video/*");
        return intent;
    }
}
