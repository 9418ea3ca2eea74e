/*
 * Base fragment for PMS screens. initData reads the user, department and permission values from
 * shared preferences, and the ILoadDataProgressView state calls are routed to ProgressFragment. It
 * manages one loading dialog built on the fragment's context. onViewCreated runs initView and then
 * initData only while data is empty, so a view recreated while the list still holds items keeps
 * them without reloading.
 */
package com.syrorix.pms.core;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.fragment.ProgressFragment;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.pms.R;
import com.syrorix.util.SharedPreferenceUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * PMS基础类
 */
public abstract class AppBaseFragment extends ProgressFragment implements
        ILoadDataProgressView {
    /**
     * Stays null until a subclass sets it; addItem and clear do nothing while it is null.
     */
    public CommonRVAdapter mAdapter = null;
    public ArrayList data = new ArrayList();
    public String deptId = "", deptName = "", userId = "", userName = "";
    public String filter = "";
    public ArrayList<String> permissions;
    public ILoadDataPresenter loadDataPresenter = null;
    public String tag = "";
    private LoadingProgress loadingProgress;

    /**
     * Does nothing when the fragment has no context, which leaves the fields at their defaults and
     * permissions null.
     */
    public void initData() {
        if (getContext() != null) {
            deptId = SharedPreferenceUtils.get(getContext(), "dept_id", "");
            deptName = SharedPreferenceUtils.get(getContext(), "dept_name", "");
            userId = SharedPreferenceUtils.get(getContext(), "user_id", "");
            userName = SharedPreferenceUtils.get(getContext(), "user_name", "");
            // Malformed JSON falls back to an empty list; a null parse result is replaced below as
            // well.
            try {
                permissions = new Gson()
                        .fromJson(SharedPreferenceUtils.get(getContext(), "permissions", ""),
                                new TypeToken<ArrayList<String>>() {
                                }.getType());
            } catch (Exception ignore) {
                permissions = new ArrayList<>();
            }
            if (permissions == null) {
                permissions = new ArrayList<>();
            }
        }
    }

    public abstract void initView();

    public void loadingProgressDismiss() {
        if (loadingProgress != null) {
            loadingProgress.dismiss();
            loadingProgress = null;
        }
    }

    public void loadingProgressDone() {
        if (loadingProgress != null) {
            loadingProgress.done();
            loadingProgress = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view created again while data still holds items skips initView and initData, so
        // existing rows are not reloaded or duplicated.
        if (data.size() > 0) {
            return;
        }
        initView();
        initData();
    }

    public void showLoadingProgress() {
        if (loadingProgress != null) {
            loadingProgress.dismiss();
            loadingProgress = null;
        }
        // Without a context no dialog is created, and the dismiss and done methods then have
        // nothing to act on.
        if (getContext() == null) return;
        loadingProgress = new LoadingProgress(getContext());
        loadingProgress.setCancellable(false);
        loadingProgress.show();
    }

    @Override
    public void loadDateCommit() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showProgressLayoutEmpty(String emptyText,
                                         ProgressLayout.OnRetryListen onRetryListen) {
        super.showEmpty(emptyText, onRetryListen);
    }

    @Override
    public void showProgressLayoutError(String error,
                                         ProgressLayout.OnRetryListen onRetryListen) {
        super.showError(error, onRetryListen);
    }

    @Override
    public void showProgressLayoutEmpty(ProgressLayout.OnRetryListen onRetryListen) {
        // The overload without text falls back to the pms_empty_data string.
        super.showEmpty(getString(R.string.pms_empty_data), onRetryListen);
    }

    @Override
    public void showProgressLayoutError(Throwable throwable,
                                         ProgressLayout.OnRetryListen retryListen) {
        if (TextUtils.isEmpty(throwable.getMessage())) {
            super.showError(getString(R.string.pms_weizhiyichang), retryListen);
        }
        super.showError(throwable, retryListen);
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void addItem(Object item) {
        if (mAdapter != null) {
            mAdapter.add(item);
        }
    }

    @Override
    public void clear() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    /**
     * The listener is set before dismiss so that it fires on this dismissal; clearing the
     * reference makes later calls no-ops.
     */
    public void loadingProgressDismiss(DialogInterface.OnDismissListener onDismissListener) {
        if (loadingProgress != null) {
            loadingProgress.setOnDismissListener(onDismissListener);
            loadingProgress.dismiss();
            loadingProgress = null;
        }
    }

    public void loadingProgressDone(DialogInterface.OnDismissListener onDismissListener) {
        if (loadingProgress != null) {
            loadingProgress.setOnDismissListener(onDismissListener);
            loadingProgress.done();
            loadingProgress = null;
        }
    }

    /**
     * Replaces any held dialog like showLoadingProgress(), but takes the cancellable flag from the
     * caller.
     */
    public void showLoadingProgress(boolean cancellable) {
        if (loadingProgress != null) {
            loadingProgress.dismiss();
            loadingProgress = null;
        }
        if (getContext() == null) return;
        loadingProgress = new LoadingProgress(getContext());
        loadingProgress.setCancellable(cancellable);
        loadingProgress.show();
    }
}
