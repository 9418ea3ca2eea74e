/*
 * Detail-screen view contract that adds callbacks for a successful discard (undoLeave) and a
 * successful cancellation.
 */
package cn.com.obmenix.pm.leave.ui.mvp;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.leave.entity.LeaveDetail;

public interface LeaveDetailView extends BaseLceView<LeaveDetail> {
    void onUndoLeaveSuccess();

    void onCancelLeaveSuccess();
}
