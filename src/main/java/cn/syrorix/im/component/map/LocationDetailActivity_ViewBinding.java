/*
 * Connects LocationDetailActivity's fields and click handlers to its layout. The constructor looks
 * up the two text views, the map and the origin image, then sets debounced click listeners that
 * call onCurrentLoc and onLocNav. unbind clears the fields and listeners and may be called only
 * once.
 */
package cn.syrorix.im.component.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;

public class LocationDetailActivity_ViewBinding implements Unbinder {
  private LocationDetailActivity target;

  private View originClickView;

  private View locNavClickView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's layout must already be set.
   */
  public LocationDetailActivity_ViewBinding(LocationDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocationDetailActivity_ViewBinding(final LocationDetailActivity target, View source) {
    this.target = target;

    View view;
    target.locTv = Utils.findRequiredViewAsType(source, R.id.loc_name, "field 'locTv'", TextView.class);
    target.descTv = Utils.findRequiredViewAsType(source, R.id.loc_desc, "field 'descTv'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
    // The origin view is stored in originView and also gets a click listener; loc_nav only gets a
    // listener.
    view = Utils.findRequiredView(source, R.id.origin, "field 'originView' and method 'onCurrentLoc'");
    target.originView = Utils.castView(view, R.id.origin, "field 'originView'", ImageView.class);
    originClickView = view;
    // DebouncingOnClickListener drops rapid repeated clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrentLoc();
      }
    });
    view = Utils.findRequiredView(source, R.id.loc_nav, "method 'onLocNav'");
    locNavClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocNav();
      }
    });
  }

  @Override
  public void unbind() {
    LocationDetailActivity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locTv = null;
    target.descTv = null;
    target.mapView = null;
    target.originView = null;

    originClickView.setOnClickListener(null);
    originClickView = null;
    locNavClickView.setOnClickListener(null);
    locNavClickView = null;
  }
}
