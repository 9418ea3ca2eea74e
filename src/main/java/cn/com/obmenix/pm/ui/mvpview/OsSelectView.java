package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.bean.RSNode;
import com.ldzs.recyclerlibrary.adapter.tree.TreeAdapter;

/**
 * View of the OsSelect screen, driven by its presenter.
 */
public interface OsSelectView extends BaseLceView<TreeAdapter.TreeNode<RSNode>> {
    void onDataChanged();
    void setData(TreeAdapter.TreeNode<RSNode> data);
    void updateNode(TreeAdapter.TreeNode<RSNode> node, RSNode rsNode);
}
