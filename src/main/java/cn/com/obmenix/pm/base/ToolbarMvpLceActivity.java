/*
 * MVP activity base that shows loading, content, error, empty and no-network states in a
 * LoadingLayout placed under the toolbar; isLce returns true, so ToolBarHelper builds the layout
 * holding R.id.loadingLayout. Subclasses supply setData and loadData.
 */
package cn.com.obmenix.pm.base;

import android.view.View;

import androidx.annotation.StringRes;

import butterknife.BindView;

import cn.com.obmenix.pm.R;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.weavey.loading.lib.LoadingLayout;

public abstract class ToolbarMvpLceActivity<M, V extends BaseLceView<M>, P extends MvpPresenter<V>> extends ToolbarMvpActivity<V, P> implements BaseLceView<M> {

    /**
     * Filled by ToolbarMvpLceActivity_ViewBinding; it stays null until that binding has run, so
     * state calls before then fail.
     */
    @BindView(R.id.loadingLayout)
    public LoadingLayout loadingLayout;

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void showLoading() {
        loadingLayout.setStatus(LoadingLayout.Loading);
    }

    @Override
    public void showContent() {
        loadingLayout.setStatus(LoadingLayout.Success);
    }

    @Override
    public void showError() {
        showError(getString(R.string.error));
    }

    @Override
    public void showError(String message) {
        loadingLayout.setErrorText(message);
        loadingLayout.setStatus(LoadingLayout.Error);
        // Each error display sets the reload listener, so a tap on the error view calls loadData
        // again.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadData();
            }
        });
    }

    @Override
    public void showNoNetWork() {
        loadingLayout.setStatus(LoadingLayout.No_Network);
    }

    @Override
    public void showEmpty() {
        loadingLayout.setStatus(LoadingLayout.Empty);
    }

    @Override
    public void showError(@StringRes int messageResId) {
        showError(getString(messageResId));
    }

    @Override
    public abstract void setData(M data);

    @Override
    public abstract void loadData();
}
