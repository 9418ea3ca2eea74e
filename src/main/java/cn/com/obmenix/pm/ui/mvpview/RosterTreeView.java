package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.RosterGroup;
import com.ldzs.recyclerlibrary.adapter.expand.ExpandAdapter;
import java.util.List;

/**
 * View of the RosterTree screen, driven by its presenter.
 */
public interface RosterTreeView extends BaseLceView<List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>>> {
    /** The number of unread friend requests. */
    void setRequestCount(int count);
    /** Ends the pull-to-refresh animation. */
    void stopRefreshing();
}
