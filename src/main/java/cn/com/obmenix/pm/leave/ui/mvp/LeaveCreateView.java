/*
 * Callbacks the create-leave presenter uses to report a created leave and the default approver and
 * copy-recipient lists.
 */
package cn.com.obmenix.pm.leave.ui.mvp;

import cn.com.obmenix.pm.base.BaseMvpView;
import cn.com.obmenix.pm.leave.entity.LeaveDetail;

import java.util.List;

public interface LeaveCreateView extends BaseMvpView {
    void onCreateLeaveSuccess(LeaveDetail leave);

    void onDefaultConcern(List<String> approveList, List<String> ccList);
}
