/*
 * Adds to the load-content-error contract, typed on SyncDiscussEntity, one no-argument callback
 * per reported outcome, setData for the synced entity, and three show methods that switch the
 * screen's state.
 */
package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;

/**
 * View of the DiscussInvit screen, driven by its presenter.
 */
public interface DiscussInvitView extends BaseLceView<SyncDiscussEntity> {
    void onApplySuccess();
    void onDiscussDisband();
    void onDiscussExist();
    void onInviteClose();
    void onJohnSuccess();
    void onSearchClose();
    void setData(SyncDiscussEntity syncDiscussEntity);
    void showApplyView();
    void showEnterView();
    void showMembersMax();
}
