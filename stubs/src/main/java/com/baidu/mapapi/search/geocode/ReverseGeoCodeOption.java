/* Stand-in for the Baidu search SDK (package com.baidu.mapapi.search), a network service that cannot be had here: only the
 * members this app calls. Reverse geocoding answers with the asked point, addressed from the location stand-in setting
 * when it is that point (else by its coordinates), and no POIs; POI search finds nothing (RESULT_NOT_FOUND). Results come
 * on the main thread. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;
    int newVersion;
    int radius = 1000;
    int pageSize = 10;
    int pageNum;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }

    public ReverseGeoCodeOption newVersion(int newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public ReverseGeoCodeOption radius(int radius) {
        this.radius = radius;
        return this;
    }

    public ReverseGeoCodeOption pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public ReverseGeoCodeOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
