/* Stand-in for the Baidu map SDK route helper (package com.baidu.mapapi.utils.route): only the members this app calls. It
 * hands the route to whatever app on the device handles a baidumap:// direction link. */
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {

    LatLng startPoint;
    LatLng endPoint;
    String startName;
    String endName;
    String cityName;

    public RouteParaOption startPoint(LatLng point) {
        this.startPoint = point;
        return this;
    }

    public RouteParaOption endPoint(LatLng point) {
        this.endPoint = point;
        return this;
    }

    public RouteParaOption startName(String name) {
        this.startName = name;
        return this;
    }

    public RouteParaOption endName(String name) {
        this.endName = name;
        return this;
    }

    public RouteParaOption cityName(String name) {
        this.cityName = name;
        return this;
    }
}
