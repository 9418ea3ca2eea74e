package cn.com.obmenix.pm.ui.mvpview;

/**
 * View of the send red packet screens.
 */
public interface RPSendPacketView extends RPBaseView {
    void onPacketSent(long rid);

    void showSendError(String code, String message);
}
