/* Stand-in for the Baidu map SDK (package com.baidu.mapapi), native code that cannot run here: only the members this app
 * calls. No tiles are drawn: the map view is a placeholder that shows the position it is given. */
package com.baidu.mapapi.map;

/** Something drawn on the map; remove() takes it off. */
public class Overlay {

    private final BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
