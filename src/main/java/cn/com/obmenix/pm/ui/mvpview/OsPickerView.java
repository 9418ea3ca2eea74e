package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.bean.RSNode;
import java.util.List;

/**
 * View of the OsPicker screen, driven by its presenter.
 */
public interface OsPickerView extends BaseLceView<List<RSNode>> {
    void setData(List<RSNode> data);
    void setHeaderChecked(boolean b);
}
