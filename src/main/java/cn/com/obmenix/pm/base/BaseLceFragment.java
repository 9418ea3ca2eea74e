/*
 * MVP fragment base that always nests the subclass layout inside a loading container and starts in
 * the loading state. The container's reload button and onRefresh both route to loadData. Once
 * setData has run, hasData stays true and blocks the loading and error states. Content already
 * shown is therefore not replaced by a spinner or an error on a later reload.
 */
package cn.com.obmenix.pm.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrorix.pms.R;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.weavey.loading.lib.LoadingLayout;

public abstract class BaseLceFragment<M, V extends BaseLceView<M>, P extends MvpPresenter<V>> extends BaseMvpFragment<V, P> implements BaseLceView<M> {
    /**
     * Set by setData and never cleared in this class.
     */
    public boolean hasData = false;
    @BindView(R.id.progress_layout)
    public LoadingLayout loadingLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_progress_fragment_loading_layout, container, false);
        // The subclass layout is attached into the progress_layout child of the wrapper.
        inflater.inflate(getLayoutRes(), (ViewGroup) rootView.findViewById(R.id.progress_layout), true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Status 4 (loading) holds until the presenter reports content, empty or an error.
        loadingLayout.setStatus(4);
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                onRetry();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validateArguments();
    }

    /** Reads the fragment arguments; called from onCreate. */
    public void validateArguments() {
    }

    /** The reload button of the error state: loads again. */
    public void onRetry() {
        loadData();
    }

    /** The content is asked for afresh: loads again. */
    public void onRefresh() {
        loadData();
    }

    /** Loading is over: the content shows. */
    public void hideLoading() {
        showContent();
    }

    @Override
    public void setData(M data) {
        hasData = true;
    }

    @Override
    public void showContent() {
        loadingLayout.setStatus(0);
    }

    @Override
    public void showEmpty() {
        loadingLayout.setStatus(1);
    }

    @Override
    public void showError() {
        // Example: after a first successful setData, a failed refresh keeps the old content
        // visible instead of switching to the error view.
        if (hasData) return;
        showError(getString(R.string.progress_layout_error_Error));
    }

    @Override
    public void showError(int msgID) {
        if (hasData) return;
        showError(getString(msgID));
    }

    @Override
    public void showError(String msg) {
        if (hasData) return;
        loadingLayout.setErrorText(msg);
        loadingLayout.setStatus(2);
    }

    @Override
    public void showLoading() {
        if (!hasData) {
            loadingLayout.setStatus(4);
        }
    }


    @Override
    public void showNoNetWork() {
        // Not gated by hasData, unlike the error and loading states.
        loadingLayout.setStatus(3);
    }

    @Override
    public abstract int getLayoutRes();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
