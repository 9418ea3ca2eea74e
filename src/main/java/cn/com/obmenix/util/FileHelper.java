package cn.com.obmenix.util;

import java.io.File;

public class FileHelper {

    /**
     * Creates the folder and its parents when missing. True when the folder exists afterwards.
     */
    public static boolean ensureDir(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        if (dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs() || dir.isDirectory();
    }
}
