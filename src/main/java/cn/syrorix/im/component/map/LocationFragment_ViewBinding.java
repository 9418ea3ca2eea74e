/*
 * Binds LocationFragment's annotated fields by looking up each view by id in the given root, and
 * fails if a view is missing or has the wrong type. It also sends originView clicks through a
 * debouncing listener to onCurrentLoc. unbind reverses all of this and may be called only once.
 */
package cn.syrorix.im.component.map;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.weavey.loading.lib.LoadingLayout;

public class LocationFragment_ViewBinding implements Unbinder {
    private LocationFragment target;

    /**
     * Kept so that unbind can detach the click listener.
     */
    private View originClickView;

    public LocationFragment_ViewBinding(LocationFragment target, View source) {
        this.target = target;

        View view;
        target.locLoadingLayout = Utils.findRequiredViewAsType(source, R.id.locLoadingLayout, "field 'locLoadingLayout'", LoadingLayout.class);
        target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrFrameLayout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
        target.pinView = Utils.findRequiredViewAsType(source, R.id.pinView, "field 'pinView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.originView, "field 'originView' and method 'onCurrentLoc'");
        target.originView = Utils.castView(view, R.id.originView, "field 'originView'", ImageView.class);
        originClickView = view;
        // The debouncing listener ignores rapid repeat clicks, so onCurrentLoc is not fired twice
        // in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCurrentLoc();
            }
        });
    }

    @Override
    public void unbind() {
        LocationFragment target = this.target;
        // A second call to unbind throws, because target was already set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.locLoadingLayout = null;
        target.ptrFrameLayout = null;
        target.mRecyclerView = null;
        target.mapView = null;
        target.pinView = null;
        target.originView = null;

        originClickView.setOnClickListener(null);
        originClickView = null;
    }
}
