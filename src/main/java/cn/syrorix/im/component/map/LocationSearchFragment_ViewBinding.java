/*
 * Finds the fragment's list view and load-more layout in the given root view and assigns them to
 * its public fields, failing if either is missing or has the wrong type. unbind clears those
 * fields and may run only once; a second call throws IllegalStateException.
 */
package cn.syrorix.im.component.map;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chanven.lib.cptr.PtrFrameLayout;

public class LocationSearchFragment_ViewBinding implements Unbinder {
  private LocationSearchFragment target;

  public LocationSearchFragment_ViewBinding(LocationSearchFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrFrameLayout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
  }

  @Override
  public void unbind() {
    LocationSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mRecyclerView = null;
    target.ptrFrameLayout = null;
  }
}
