/*
 * Leave-list view built on BaseLceView, adding a call that signals every page has loaded.
 */
package cn.com.obmenix.pm.leave.ui.mvp;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.leave.entity.LeaveListEntity;

public interface LeaveListView extends BaseLceView<LeaveListEntity> {
    void showAllLoaded();
}
