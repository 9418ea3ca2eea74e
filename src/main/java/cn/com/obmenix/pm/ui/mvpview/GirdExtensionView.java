package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.bean.NewGirdExtensionEntity;
import java.util.List;

/**
 * View of the GirdExtension screen, driven by its presenter.
 */
public interface GirdExtensionView extends BaseLceView<List<NewGirdExtensionEntity>> {
    void setData(List<NewGirdExtensionEntity> data);
}
