/*
 * Keeps the user's custom sort order, a list of strings, in memory and in the "custom-sort" file
 * under the ser directory, reached through one lazily created shared instance.
 */
package cn.com.obmenix.pstore.common;

import android.content.Context;

import cn.com.obmenix.util.MyLog;
import cn.com.obmenix.util.SerializationManager;

import java.util.ArrayList;

public class CustomSortManager {
    private ArrayList<String> mCustomSortList;
    public static final String TAG = "CustomSortManager";

    private CustomSortManager() {
    }

    public static CustomSortManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ArrayList<String> getCustomList(Context context) {
        if (mCustomSortList == null) {
            // Read from disk only while the cache is null; if the read yields null, the cache
            // stays null and the next call reads the file again.
            mCustomSortList = (ArrayList<String>) SerializationManager
                    .readFileObject(PathConfig.getSerPath("custom-sort"));
        }
        return mCustomSortList;
    }

    public void saveCustomList(ArrayList<String> customList) {
        MyLog.debug(TAG, "custom sort: " + customList);
        // The cache is replaced even by null, but the file is written only for a non-null list, so
        // after saving null the next getCustomList reloads the earlier file.
        mCustomSortList = customList;
        if (customList != null)
            SerializationManager.writeFileObject(customList, PathConfig.getSerPath("custom-sort"));
    }

    private static final String NAME_CUSTOM_SORT = "custom-sort";

    /**
     * The holder class is initialised, creating INSTANCE, on the first getInstance call, and the
     * JVM runs class initialisation once.
     */
    public static class SingletonHolder {
        public static CustomSortManager INSTANCE = new CustomSortManager();

        private SingletonHolder() {
        }
    }
}
