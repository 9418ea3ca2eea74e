/* Stand-in for the Baidu map SDK (package com.baidu.mapapi), native code that cannot run here: only the members this app
 * calls. No tiles are drawn: the map view is a placeholder that shows the position it is given. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/** A placeholder map: a grey box that tells its centre, zoom, own position and marker count. */
public class MapView extends FrameLayout {

    private final BaiduMap map;
    private final TextView label;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(229, 227, 223));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(-1, -1));
        map = new BaiduMap(this);
        refresh();
    }

    public BaiduMap getMap() {
        return map;
    }

    void refresh() {
        if (map == null || label == null) {
            return;
        }
        MapStatus s = map.getMapStatus();
        StringBuilder text = new StringBuilder(String.format(Locale.US, "%.6f, %.6f  z%.1f",
                s.target.latitude, s.target.longitude, s.zoom));
        MyLocationData me = map.getLocationData();
        if (map.isMyLocationEnabled() && me != null) {
            text.append(String.format(Locale.US, "\nme: %.6f, %.6f", me.latitude, me.longitude));
        }
        int markers = map.getOverlays().size();
        if (markers > 0) {
            text.append("\nmarkers: ").append(markers);
        }
        label.setText(text);
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
