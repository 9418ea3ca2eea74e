/* Stand-in for the Baidu map SDK (package com.baidu.mapapi), native code that cannot run here: only the members this app
 * calls. No tiles are drawn: the map view is a placeholder that shows the position it is given. */
package com.baidu.mapapi.map;

/** A marker picture, by drawable resource. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
    }
}
