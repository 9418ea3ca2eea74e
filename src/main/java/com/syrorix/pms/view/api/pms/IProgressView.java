package com.syrorix.pms.view.api.pms;

import com.syrorix.base.view.ProgressLayout;

import io.reactivex.disposables.Disposable;

/**
 * A paged list screen of the project module: its progress layout states and the items.
 */
public interface IProgressView {

    void markDisposable(Disposable disposable);

    /**
     * A load has answered, successfully or not.
     */
    void onCompleted();

    void showProgress();

    void showContent();

    void showError(String msg);

    void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen listen);

    void showProgressLayoutError(String msg, ProgressLayout.OnRetryListen listen);

    void showProgressLayoutError(Throwable throwable, ProgressLayout.OnRetryListen listen);

    void addItem(Object item);

    void clear();
}
