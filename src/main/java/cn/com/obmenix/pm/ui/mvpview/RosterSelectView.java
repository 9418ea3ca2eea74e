package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.bean.RSNode;
import com.ldzs.recyclerlibrary.adapter.expand.ExpandAdapter;
import java.util.List;

/**
 * View of the RosterSelect screen, driven by its presenter.
 */
public interface RosterSelectView extends BaseLceView<List<ExpandAdapter.Entry<RSNode, List<RSNode>>>> {
    void setData(List<ExpandAdapter.Entry<RSNode, List<RSNode>>> data);
}
