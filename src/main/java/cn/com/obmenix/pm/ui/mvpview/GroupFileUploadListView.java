package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.greendao.entity.GroupFileUploadInfo;
import java.util.List;

/**
 * View of the GroupFileUploadList screen, driven by its presenter.
 */
public interface GroupFileUploadListView extends BaseLceView<List<GroupFileUploadInfo>> {
    void setData(List<GroupFileUploadInfo> data);
}
