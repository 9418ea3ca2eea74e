package cn.com.obmenix.pm.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.base.BaseLceFragment;
import cn.com.obmenix.pm.bean.NewGirdExtensionEntity;
import cn.com.obmenix.pm.ui.mvpview.GirdExtensionView;
import cn.com.obmenix.pm.ui.presenter.GirdExtensionPresenter;

import com.syrorix.pms.R;

import java.util.List;

/**
 * The workbench's extensions (GirdExtensionPresenter's entries) in a plain RecyclerView, the form
 * NewGirdExtensionFragment_ViewBinding binds; NewExtensionFragment is the drag-sortable list the
 * app shows.
 */
public abstract class NewGirdExtensionFragment extends BaseLceFragment<List<NewGirdExtensionEntity>, GirdExtensionView, GirdExtensionPresenter> implements GirdExtensionView {
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
}
