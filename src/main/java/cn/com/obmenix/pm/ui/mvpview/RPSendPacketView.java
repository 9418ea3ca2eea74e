package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseMvpView;

/**
 * View of the RPSendPacket screen, driven by its presenter.
 */
public interface RPSendPacketView extends BaseMvpView {
    void hideLoading();
    void onPacketSent(long rid);
    void showSendError(String code, String message);
}
