package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.bean.MergeMsgEntity;
import java.util.List;

/**
 * View of the MergeMsg screen, driven by its presenter.
 */
public interface MergeMsgView extends BaseLceView<List<MergeMsgEntity>> {
    void setData(List<MergeMsgEntity> ts);
}
