package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import java.util.List;

/**
 * View of the PickerMembers screen, driven by its presenter.
 */
public interface PickerMembersView extends BaseLceView<List<RosterNode>> {
    void setData(List<RosterNode> data);
}
