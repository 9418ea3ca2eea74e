/* Stand-in for the Baidu location SDK (package com.baidu.location), native code that cannot run here: only the members this
 * app calls. The location reported is the one set in the SharedPreferences file "baidu_location_standin": keys "latitude"
 * and "longitude" (decimal text), optional "address" and "radius" (metres). Without them a fix reports failure (loc type 62). */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Reports the set location to its listeners on the main thread, once, or every scan span while started. */
public class LocationClient {

    public static final String PREFS = "baidu_location_standin";

    private static boolean agreePrivacy;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = readFix();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(fix);
            }
            if (started && option.scanSpan >= 1000) {
                main.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        main.post(tick);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation readFix() {
        BDLocation fix = new BDLocation();
        fix.setCoorType(option.coorType);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            String lat = prefs.getString("latitude", null);
            String lng = prefs.getString("longitude", null);
            if (agreePrivacy && lat != null && lng != null) {
                fix.setLatitude(Double.parseDouble(lat));
                fix.setLongitude(Double.parseDouble(lng));
                fix.setRadius(Float.parseFloat(prefs.getString("radius", "30")));
                if (option.needAddress) {
                    fix.setAddrStr(prefs.getString("address", null));
                }
                fix.setLocType(BDLocation.TypeNetWorkLocation);
            }
        } catch (NumberFormatException e) {
            fix.setLocType(BDLocation.TypeCriteriaException);
        }
        return fix;
    }
}
