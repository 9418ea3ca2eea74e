/* Stand-in for the Baidu search SDK (package com.baidu.mapapi.search), a network service that cannot be had here: only the
 * members this app calls. Reverse geocoding answers with the asked point, addressed from the location stand-in setting
 * when it is that point (else by its coordinates), and no POIs; POI search finds nothing (RESULT_NOT_FOUND). Results come
 * on the main thread. */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
