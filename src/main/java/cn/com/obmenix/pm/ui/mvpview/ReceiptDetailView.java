package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.greendao.entity.ReceiptMsgStatusEntity;

/**
 * View of the ReceiptDetail screen, driven by its presenter.
 */
public interface ReceiptDetailView extends BaseLceView<ReceiptMsgStatusEntity> {
    void setData(ReceiptMsgStatusEntity data);
}
