package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseMvpView;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.RosterGroup;
import com.ldzs.recyclerlibrary.adapter.expand.ExpandAdapter;
import java.util.List;

/**
 * View of the RosterTree screen, driven by its presenter.
 */
public interface RosterTreeView extends BaseMvpView {
    void setData(List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>> data);
    void setOnlineCount(int count);
    void hideRefreshing();
}
