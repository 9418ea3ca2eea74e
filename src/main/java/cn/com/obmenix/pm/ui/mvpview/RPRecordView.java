package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.bean.RedPacketRecord;

/**
 * View of the RPRecord screen, driven by its presenter.
 */
public interface RPRecordView extends BaseLceView<RedPacketRecord> {
    void onLoadMoreComplete();
    void setRecords(RedPacketRecord record, boolean loadMore, boolean hasMore);
}
