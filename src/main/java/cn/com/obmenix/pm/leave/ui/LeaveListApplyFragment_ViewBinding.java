/*
 * Binds the apply-list fragment's status layout, refresh frame and recycler view, and routes
 * clicks on the add button to toApplyLeave. The parent binding runs first to bind the base
 * fragment's views. unbind reverses that order: it nulls this class's fields and detaches the
 * button listener, then calls super.unbind so the base bindings are cleared last. Calling unbind
 * twice throws.
 */
package cn.com.obmenix.pm.leave.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.syrorix.pms.R;
import com.weavey.loading.lib.LoadingLayout;

public class LeaveListApplyFragment_ViewBinding extends BaseLceFragment_ViewBinding {
  public LeaveListApplyFragment target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  public View applyLeaveView;

  public LeaveListApplyFragment_ViewBinding(final LeaveListApplyFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.leaveLoadingLayout = Utils.findRequiredViewAsType(source, R.id.leave_home_loading_layout, "field 'leaveLoadingLayout'", LoadingLayout.class);
    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_frame, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.view_leave_apply_recycler, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.leave_home_btn_add_new, "method 'toApplyLeave'");
    applyLeaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toApplyLeave();
      }
    });
  }

  @Override
  public void unbind() {
    LeaveListApplyFragment target = this.target;
    // The null check makes a second unbind fail before the parent's unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leaveLoadingLayout = null;
    target.ptrFrameLayout = null;
    target.mRecyclerView = null;

    applyLeaveView.setOnClickListener(null);
    applyLeaveView = null;

    super.unbind();
  }
}
