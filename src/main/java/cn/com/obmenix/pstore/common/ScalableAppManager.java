/*
 * Caches a map from string keys to integers and persists it to the "scalable-apps" file under the
 * ser directory. It is loaded lazily and shared through one instance, and saving replaces both
 * cache and file.
 */
package cn.com.obmenix.pstore.common;

import cn.com.obmenix.util.MyLog;
import cn.com.obmenix.util.SerializationManager;

import java.util.HashMap;

public class ScalableAppManager {
    private HashMap<String, Integer> mAllScalableAppMap;
    public static final String TAG = "ScalableAppManager";

    private ScalableAppManager() {
    }

    public static ScalableAppManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public HashMap<String, Integer> getAllScalableAppMap() {
        if (mAllScalableAppMap == null) {
            // If the read yields null, the cache stays null and the next call reads the file
            // again.
            mAllScalableAppMap = (HashMap<String, Integer>)
                    SerializationManager.readFileObject(PathConfig.getSerPath(NAME_SCALABLE_APPS));
        }
        return mAllScalableAppMap;
    }

    public void saveAllScalableApp(HashMap<String, Integer> allScalableAppMap) {
        MyLog.debug(TAG, "all scalable app: " + allScalableAppMap);
        // clear runs first, so saving null deletes the stored map and leaves the cache null, while
        // a non-null map is written afresh.
        clear();

        if (allScalableAppMap != null) {
            mAllScalableAppMap = allScalableAppMap;
            SerializationManager.writeFileObject(allScalableAppMap,
                    PathConfig.getSerPath(NAME_SCALABLE_APPS));
        }
    }


    /**
     * Removes both cache and file, so the next getAllScalableAppMap goes back to disk.
     */
    public void clear() {
        mAllScalableAppMap = null;
        SerializationManager.deleteFile(PathConfig.getSerPath(NAME_SCALABLE_APPS));
    }

    private static final String NAME_SCALABLE_APPS = "scalable-apps";

    public static class SingletonHolder {
        public static ScalableAppManager INSTANCE = new ScalableAppManager();

        private SingletonHolder() {
        }
    }
}
