package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.bean.RedPacketStatus;

/**
 * View of the red packet dialog: opened, grab or detail state of a packet, errors.
 */
public interface RPStatusDialogView extends RPBaseView {
    void dismissDialog();

    void showError(String message);

    void showOpened(RedPacketStatus status);

    void showGrab(RedPacketStatus status);

    void showDetail(RedPacketStatus status);
}
