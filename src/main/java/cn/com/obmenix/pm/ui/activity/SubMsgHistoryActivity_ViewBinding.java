/*
 * Binds SubMsgHistoryActivity's two views for ButterKnife. The constructor looks up the required
 * ptrFrameLayout and mRecyclerView by id and stores them in the activity. unbind clears them along
 * with the target, and a second unbind throws IllegalStateException.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.chanven.lib.cptr.PtrFrameLayout;

public class SubMsgHistoryActivity_ViewBinding implements Unbinder {
  public SubMsgHistoryActivity target;

  public SubMsgHistoryActivity_ViewBinding(SubMsgHistoryActivity target, View source) {
    this.target = target;

    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.mPtrFrameLayout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SubMsgHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.ptrFrameLayout = null;
    target.mRecyclerView = null;
  }
}
