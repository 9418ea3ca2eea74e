/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.photo): only the members this app calls. */
package com.yuyh.library.photo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.yuyh.library.AppUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.List;

/**
 * Between files and Uris: content Uris of the app's file provider for files, and local paths for
 * file Uris, the provider's own Uris (its paths meta-data read back) and media Uris (_data column).
 */
public final class TUriParse {

    private TUriParse() {
    }

    /** A content Uri of the app's file provider for the file. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, TConstant.getFileProviderName(context), file);
    }

    public static Uri getUriForFile(File file) {
        return getUriForFile(AppUtils.getAppContext(), file);
    }

    /** The local path of the Uri, or null when it has none. */
    public static String parseOwnUri(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return null;
        if (TextUtils.equals(uri.getAuthority(), TConstant.getFileProviderName(context))) {
            return providerPath(context, uri);
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                return index >= 0 ? cursor.getString(index) : null;
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** The local path of the Uri; TException when it has none. */
    public static String getFilePathWithUri(Uri uri, Activity activity) throws TException {
        String path = parseOwnUri(activity, uri);
        if (TextUtils.isEmpty(path)) {
            throw new TException("no local file for " + uri);
        }
        return path;
    }

    public static File getFileWithUri(Uri uri, Activity activity) throws TException {
        return new File(getFilePathWithUri(uri, activity));
    }

    /** Maps "/<name>/<rest>" back through the provider's paths meta-data. */
    private static String providerPath(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) return null;
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(uri.getAuthority(), PackageManager.GET_META_DATA);
        if (info == null) return null;
        XmlResourceParser parser = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
        if (parser == null) return null;
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) continue;
                String name = parser.getAttributeValue(null, "name");
                if (!segments.get(0).equals(name)) continue;
                File root = root(context, parser.getName());
                if (root == null) return null;
                String path = parser.getAttributeValue(null, "path");
                File file = TextUtils.isEmpty(path) ? root : new File(root, path);
                for (int i = 1; i < segments.size(); i++) {
                    file = new File(file, segments.get(i));
                }
                return file.getPath();
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            parser.close();
        }
    }

    private static File root(Context context, String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }
}
