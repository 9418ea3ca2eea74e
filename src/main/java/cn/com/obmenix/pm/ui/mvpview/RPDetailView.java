package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.bean.RedPacketRemark;
import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.bean.RedPacketInfo;

/**
 * View of the RPDetail screen, driven by its presenter.
 */
public interface RPDetailView extends BaseLceView<RedPacketInfo> {
    void setData(RedPacketInfo data);
    void onRemarkAdded(RedPacketRemark remark);
    void showRemarkError();
}
