package com.syrorix.pms.view.api;

import com.syrorix.base.view.ProgressLayout;

import io.reactivex.disposables.Disposable;

/**
 * A screen that loads a list: progress/content/empty/error states of its progress layout, and the
 * items one by one.
 */
public interface ILoadDataView {

    void markDisposable(Disposable disposable);

    /**
     * A load has answered, successfully or not.
     */
    void onCompleted();

    void showProgress();

    void showContent();

    void showError(String msg);

    void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen listen);

    void showProgressLayoutError(Throwable throwable, ProgressLayout.OnRetryListen listen);

    void addItem(Object item);

    void clear();
}
