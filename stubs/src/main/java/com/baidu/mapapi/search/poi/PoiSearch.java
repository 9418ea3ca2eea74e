/* Stand-in for the Baidu search SDK (package com.baidu.mapapi.search), a network service that cannot be had here: only the
 * members this app calls. Reverse geocoding answers with the asked point, addressed from the location stand-in setting
 * when it is that point (else by its coordinates), and no POIs; POI search finds nothing (RESULT_NOT_FOUND). Results come
 * on the main thread. */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** No place data here: every search reports RESULT_NOT_FOUND with an empty list. */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.keyword == null) {
            return false;
        }
        final PoiResult result = new PoiResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        result.currentPageNum = option.pageNum;
        final OnGetPoiSearchResultListener l = listener;
        if (l != null) {
            main.post(() -> l.onGetPoiResult(result));
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
