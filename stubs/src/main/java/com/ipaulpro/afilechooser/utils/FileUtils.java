/* Stand-in for the unserved library aFileChooser (package com.ipaulpro.afilechooser): only the members this app calls. */
package com.ipaulpro.afilechooser.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private FileUtils() {
    }

    /** The extension of a name or path with its dot (".jpg"), or "" when it has none (getExtension). */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        return dot > slash && dot >= 0 ? name.substring(dot) : "";
    }

    /** The file a picked Uri stands for, or null. */
    public static File getFile(Context context, Uri uri) {
        String path = getPath(context, uri);
        return path == null ? null : new File(path);
    }

    /**
     * A file-system path for a picked Uri (getPath): file Uris as they are, external-storage documents
     * by their path, media rows by their data column; any other content Uri is copied into the app cache
     * and that copy's path is returned. Null when nothing can be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        String data = column(context, uri, MediaStore.MediaColumns.DATA);
        if (data != null && new File(data).canRead()) {
            return data;
        }
        return copyToCache(context, uri);
    }

    private static String column(Context context, Uri uri, String column) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(column);
                return idx >= 0 ? c.getString(idx) : null;
            }
        } catch (RuntimeException e) {
            // The provider has no such column.
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = column(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "picked";
        }
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
