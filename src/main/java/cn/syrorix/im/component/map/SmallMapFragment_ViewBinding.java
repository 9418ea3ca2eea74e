/*
 * Connects the small map fragment to its layout: it assigns the map view field and sends clicks on
 * the current-location view to onCurrentLoc through a debouncing listener. unbind clears the field
 * and detaches the click listener so the view no longer calls into the fragment; a second call
 * throws IllegalStateException.
 */
package cn.syrorix.im.component.map;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;

public class SmallMapFragment_ViewBinding implements Unbinder {
  private SmallMapFragment target;

  private View currentLocView;

  public SmallMapFragment_ViewBinding(final SmallMapFragment target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    currentLocView = Utils.findRequiredView(source, R.id.currentLoc, "method 'onCurrentLoc'");
    currentLocView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrentLoc();
      }
    });
  }

  @Override
  public void unbind() {
    SmallMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mapView = null;
    currentLocView.setOnClickListener(null);
    currentLocView = null;
  }
}
