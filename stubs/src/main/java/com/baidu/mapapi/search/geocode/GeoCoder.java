/* Stand-in for the Baidu search SDK (package com.baidu.mapapi.search), a network service that cannot be had here: only the
 * members this app calls. Reverse geocoding answers with the asked point, addressed from the location stand-in setting
 * when it is that point (else by its coordinates), and no POIs; POI search finds nothing (RESULT_NOT_FOUND). Results come
 * on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {

    /** The location stand-in's settings (see com.baidu.location.LocationClient). */
    private static final String PREFS = "baidu_location_standin";

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        result.address = String.format(Locale.US, "%.6f, %.6f", option.location.latitude, option.location.longitude);
        Context app = SDKInitializer.getContext();
        if (app != null) {
            SharedPreferences p = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String lat = p.getString("latitude", null);
            String lng = p.getString("longitude", null);
            try {
                if (lat != null && lng != null && Math.abs(Double.parseDouble(lat) - option.location.latitude) < 1e-6
                        && Math.abs(Double.parseDouble(lng) - option.location.longitude) < 1e-6) {
                    result.address = p.getString("address", result.address);
                    result.addressDetail.city = p.getString("city", null);
                }
            } catch (NumberFormatException e) {
                // An unreadable setting leaves the coordinates as the address.
            }
        }
        result.error = SearchResult.ERRORNO.NO_ERROR;
        final OnGetGeoCoderResultListener l = listener;
        if (l != null) {
            main.post(() -> l.onGetReverseGeoCodeResult(result));
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
