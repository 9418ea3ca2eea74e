package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.bean.FriendEntity;
import java.util.List;

/**
 * View of the RosterIndex screen, driven by its presenter.
 */
public interface RosterIndexView extends BaseLceView<List<FriendEntity>> {
    /** The number of unread friend requests. */
    void setRequestCount(int count);
    /** Redraws the rows, e.g. after a friend's presence changed. */
    void refreshIndex();
}
