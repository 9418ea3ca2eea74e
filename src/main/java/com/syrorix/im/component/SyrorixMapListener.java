/*
 * Receives tapped places and the current location from a map provider.
 */
package com.syrorix.im.component;

public interface SyrorixMapListener {

    void onMapPoiClick(MapPoiInfo poiInfo);

    void onCurrentLocation(MapPoiInfo poiInfo);

    /**
     * 地图用完就隐藏
     */
    boolean isHideMap();

}
