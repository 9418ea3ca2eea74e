/* Stand-in for the Baidu search SDK (package com.baidu.mapapi.search), a network service that cannot be had here: only the
 * members this app calls. Reverse geocoding answers with the asked point, addressed from the location stand-in setting
 * when it is that point (else by its coordinates), and no POIs; POI search finds nothing (RESULT_NOT_FOUND). Results come
 * on the main thread. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

    final List<PoiInfo> allPoi = new ArrayList<>();
    int currentPageNum;
    int totalPageNum;

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }
}
