/*
 * Maps file extensions to MIME types and turns a content or file Uri into a filesystem path.
 * MIME_TYPES is filled once in a static block with lowercase keys that include the leading dot,
 * such as ".pdf", so lookups must use that form; ".PDF" or "pdf" find nothing. getPathFromUri
 * reads the "_data" column for content Uris, takes the path part of file Uris, and returns null
 * for any other scheme or when no row is found.
 */
package cn.com.obmenix.pm.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FileHelper {

    /**
     * Public and mutable, so any entry added at runtime is seen by every user of this map.
     */
    public static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Source, config and log extensions are all mapped to text/plain so they are handled as
        // plain text.
        MIME_TYPES.put(".md","text/plain");
        MIME_TYPES.put(".txt","text/plain");
        MIME_TYPES.put(".xml","text/plain");
        MIME_TYPES.put(".json","text/plain");
        MIME_TYPES.put(".log","text/plain");
        MIME_TYPES.put(".c","text/plain");
        MIME_TYPES.put(".conf","text/plain");
        MIME_TYPES.put(".cpp","text/plain");
        MIME_TYPES.put(".h","text/plain");
        MIME_TYPES.put(".java","text/plain");
        MIME_TYPES.put(".prop","text/plain");
        MIME_TYPES.put(".rc","text/plain");
        MIME_TYPES.put(".sh","text/plain");
        MIME_TYPES.put(".htm","text/html");
        MIME_TYPES.put(".html","text/html");

        // Office, PDF and APK types use their registered application subtypes.
        MIME_TYPES.put(".pdf","application/pdf");
        MIME_TYPES.put(".wps","application/vnd.ms-works");
        MIME_TYPES.put(".doc","application/msword");
        MIME_TYPES.put(".docx","application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put(".xls","application/vnd.ms-excel");
        MIME_TYPES.put(".xlsx","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put(".pps","application/vnd.ms-powerpoint");
        MIME_TYPES.put(".ppt","application/vnd.ms-powerpoint");
        MIME_TYPES.put(".pptx","application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put(".rtf","application/rtf");
        MIME_TYPES.put(".apk","application/vnd.android.package-archive");

        MIME_TYPES.put(".gif","image/gif");
        MIME_TYPES.put(".jpeg","image/jpeg");
        MIME_TYPES.put(".jpg","image/jpeg");
        MIME_TYPES.put(".png","image/png");
        MIME_TYPES.put(".webp","image/webp");
        MIME_TYPES.put(".3gp","video/3gpp");
        MIME_TYPES.put(".asf","video/x-ms-asf");
        MIME_TYPES.put(".avi","video/x-msvideo");
        MIME_TYPES.put(".m4u","video/vnd.mpegurl");
        MIME_TYPES.put(".m4v","video/x-m4v");
        MIME_TYPES.put(".mov","video/quicktime");
        MIME_TYPES.put(".mp4","video/mp4");
        MIME_TYPES.put(".mpe","video/mpeg");
        MIME_TYPES.put(".mpeg","video/mpeg");
        MIME_TYPES.put(".mpg","video/mpeg");
        MIME_TYPES.put(".mpg4","video/mp4");
        MIME_TYPES.put(".m3u","audio/x-mpegurl");
        MIME_TYPES.put(".m4a","audio/mp4a-latm");
        MIME_TYPES.put(".m4b","audio/mp4a-latm");
        MIME_TYPES.put(".m4p","audio/mp4a-latm");
        MIME_TYPES.put(".mp2","audio/x-mpeg");
        MIME_TYPES.put(".mp3","audio/x-mpeg");
        MIME_TYPES.put(".mpga","audio/mpeg");
        MIME_TYPES.put(".ogg","audio/ogg");
        MIME_TYPES.put(".rmvb","audio/x-pn-realaudio");
        MIME_TYPES.put(".wav","audio/x-wav");
        MIME_TYPES.put(".wma","audio/x-ms-wma");
        MIME_TYPES.put(".wmv","audio/x-ms-wmv");

        MIME_TYPES.put(".gtar","application/x-gtar");
        MIME_TYPES.put(".gz","application/x-gzip");
        MIME_TYPES.put(".tar","application/x-tar");
        MIME_TYPES.put(".tgz","application/x-compressed");
        MIME_TYPES.put(".z","application/x-compress");
        MIME_TYPES.put(".zip","application/x-zip-compressed");
        MIME_TYPES.put(".bin","application/octet-stream");
        MIME_TYPES.put(".class","application/octet-stream");
        MIME_TYPES.put(".exe","application/octet-stream");

        MIME_TYPES.put(".jar","application/java-archive");
        MIME_TYPES.put(".js","application/x-javascript");
        MIME_TYPES.put(".mpc","application/vnd.mpohun.certificate");
        MIME_TYPES.put(".msg","application/vnd.ms-outlook");

        // The empty-key entry maps to the wildcard type, for names that have no extension.
        MIME_TYPES.put("","*/*");
    }

    /**
     * Resolves a Uri to a local path string, or null when the scheme is unsupported, the provider
     * returns no row, or it lacks the "_data" column.
     */
    public static String getPathFromUri(Activity activity, Uri uri) {
        // The scheme check ignores case, and a Uri with no scheme falls through to the final
        // branch and gives null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String [] projection = {"_data"};
            Cursor cursor = null;

            try {
                cursor = activity.getContentResolver().query(uri, projection, null, null, null);
                // A null or empty cursor means no row, so the method falls through to return null.
                if (cursor != null && cursor.moveToFirst()) {
                    // A provider without a "_data" column throws IllegalArgumentException here,
                    // which is caught below.
                    int column_index = cursor.getColumnIndexOrThrow("_data");
                    String path = cursor.getString(column_index);
                    cursor.close();
                    return path;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the cursor on every path out of the try, including the
                // exception path.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        } else {
            return null;
        }
    }
}
