/*
 * Fills the activity's two list fields from the given root view in the constructor, and unbind
 * clears them again. After the first unbind, a second call throws IllegalStateException.
 */
package cn.com.obmenix.pm.moments.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.chanven.lib.cptr.PtrFrameLayout;

public class MomentsPersonActivity_ViewBinding implements Unbinder {
  public MomentsPersonActivity target;

  public MomentsPersonActivity_ViewBinding(MomentsPersonActivity target, View source) {
    this.target = target;

    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrFrameLayout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MomentsPersonActivity target = this.target;
    // Clearing target right after this check is what makes a repeated unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ptrFrameLayout = null;
    target.mRecycler = null;
  }
}
