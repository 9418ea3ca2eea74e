/* Stand-in for the Baidu map SDK route helper (package com.baidu.mapapi.utils.route): only the members this app calls. It
 * hands the route to whatever app on the device handles a baidumap:// direction link. */
package com.baidu.mapapi.utils.route;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class BaiduMapRoutePlan {

    private BaiduMapRoutePlan() {
    }

    /** Opens a driving route; throws IllegalArgumentException without an end, ActivityNotFoundException when no app takes it. */
    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        if (option == null || option.endPoint == null && option.endName == null) {
            throw new IllegalArgumentException("route has no end");
        }
        Uri.Builder uri = Uri.parse("baidumap://map/direction").buildUpon()
                .appendQueryParameter("mode", "driving")
                .appendQueryParameter("coord_type", "gcj02")
                .appendQueryParameter("destination", place(option.endPoint, option.endName));
        if (option.startPoint != null || option.startName != null) {
            uri.appendQueryParameter("origin", place(option.startPoint, option.startName));
        }
        if (option.cityName != null) {
            uri.appendQueryParameter("region", option.cityName);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("no app handles " + intent.getData());
        }
        context.startActivity(intent);
        return true;
    }

    private static String place(LatLng point, String name) {
        if (point == null) {
            return name;
        }
        String latlng = String.format(Locale.US, "latlng:%f,%f", point.latitude, point.longitude);
        return name == null ? latlng : latlng + "|name:" + name;
    }
}
