/*
 * Wires the auditing-list fragment's pull-to-refresh frame and RecyclerView to the inflated view,
 * after the base LCE binding has run. A missing view or wrong view type makes
 * findRequiredViewAsType fail.
 */
package cn.com.obmenix.pm.leave.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.chanven.lib.cptr.PtrFrameLayout;

public class LeaveListAuditingFragment_ViewBinding extends
    BaseLceFragment_ViewBinding {
  public LeaveListAuditingFragment target;

  public LeaveListAuditingFragment_ViewBinding(LeaveListAuditingFragment target, View source) {
    super(target, source);
    this.target = target;

    // The quoted string names the field in the error message if the lookup fails.
    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'ptrFrameLayout'",
        PtrFrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'",
        RecyclerView.class);
  }
}
