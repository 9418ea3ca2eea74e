package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.bean.RedPacketStatus;
import cn.com.obmenix.pm.base.BaseMvpView;

/**
 * View of the RPStatusDialog screen, driven by its presenter.
 */
public interface RPStatusDialogView extends BaseMvpView {
    void dismissDialog();
    void hideLoading();
    void showOpened(RedPacketStatus status);
    void showGrab(RedPacketStatus status);
    void showDetail(RedPacketStatus status);
}
