/*
 * Maps a file name's extension to a MIME type and tests MIME type prefixes. The platform's
 * MimeTypeMap is asked first, and a fixed table built in the static block answers only when the
 * platform does not know the extension.
 */
package com.common.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaUtils {

    /**
     * Filled once by the static initializer and only read after that.
     */
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        // The entries alternate between an extension and its type, so the array length must stay
        // even or the loop reads past the end.
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "heic", "image/heic", "mp4", "video/mp4",
                "3gp", "video/3gpp", "mov", "video/quicktime", "avi", "video/x-msvideo", "mkv", "video/x-matroska",
                "webm", "video/webm", "mp3", "audio/mpeg", "amr", "audio/amr", "aac", "audio/aac",
                "wav", "audio/x-wav", "txt", "text/plain", "pdf", "application/pdf", "zip", "application/zip",
                "doc", "application/msword", "xls", "application/vnd.ms-excel", "ppt", "application/vnd.ms-powerpoint",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "apk", "application/vnd.android.package-archive"};
        for (int i = 0; i < pairs.length; i += 2) {
            TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** MIME type by the file name's extension (query and fragment ignored); null when unknown. */
    public static String getMimeType(String path) {
        if (path == null) return null;
        String name = path;
        // The query is cut before the fragment, so in "a.mp4?x#y" the first cut alone leaves
        // "a.mp4".
        int cut = name.indexOf('?');
        if (cut >= 0) name = name.substring(0, cut);
        cut = name.indexOf('#');
        if (cut >= 0) name = name.substring(0, cut);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) return null;
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The table gives null too when it does not list the extension.
        return type != null ? type : TYPES.get(ext);
    }

    public static boolean isImageMime(String mimeType) {
        // A null type is neither image nor video.
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideoMime(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isVideo(String mimeType) {
        return isVideoMime(mimeType);
    }
}
