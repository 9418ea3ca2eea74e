/*
 * Builds paths under the app folder on external storage, creating folders on demand. Each
 * directory getter goes through getDir, and each file getter appends a separator and a file name
 * to that directory.
 */
package cn.com.obmenix.pstore.common;

import android.os.Environment;

import cn.com.obmenix.util.FileHelper;

import java.io.File;

public class PathConfig {
    private static String PATH_APP = "/obmenix/pstore";
    private static String PATH_DOWNLOAD = "/cache/download";
    private static String PATH_IMAGES = "/cache/images";
    private static String PATH_THUMBS = "/cache/thumbs";
    private static String PATH_SER = "/ser";
    private static String PATH_REMOTE = "/remote";

    /**
     * Example: getDir("/ser") yields the external storage root plus "/obmenix/pstore/ser";
     * ensureDir runs on every call, and null comes back when it reports failure.
     */
    private static String getDir(String relationPath) {
        String path = Environment.getExternalStorageDirectory().getPath()
                + PATH_APP + relationPath;

        if (FileHelper.ensureDir(path)) {
            return path;
        } else {
            return null;
        }
    }

    public static String getDownloadPath(String fileName) {
        // If the directory getter returns null, the concatenation yields a string starting with
        // "null" rather than null; getImagePath, getThumbPath and getSerPath(String) do the same.
        return getDownloadPath() + File.separator + fileName;
    }

    public static String getDownloadPath() {
        return getDir(PATH_DOWNLOAD);
    }

    public static String getImagePath(String fileName) {
        return getImagesPath() + File.separator + fileName;
    }

    public static String getImagesPath() {
        return getDir(PATH_IMAGES);
    }

    public static String getThumbPath(String fileName) {
        return getThumbsPath() + File.separator + fileName;
    }

    public static String getThumbsPath() {
        return getDir(PATH_THUMBS);
    }

    public static String getSerPath(String fileName) {
        return getSerPath() + File.separator + fileName;
    }

    public static String getSerPath() {
        return getDir(PATH_SER);
    }

    public static String getRemotePath() {
        return getDir(PATH_REMOTE);
    }
}
