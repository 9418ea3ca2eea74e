package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseMvpView;
import cn.com.obmenix.pm.bean.FriendEntity;
import java.util.List;

/**
 * View of the RosterIndex screen, driven by its presenter.
 */
public interface RosterIndexView extends BaseMvpView {
    void setData(List<FriendEntity> data);
    void setOnlineCount(int count);
    void refreshPresence();
}
