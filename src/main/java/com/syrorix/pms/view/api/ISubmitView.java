package com.syrorix.pms.view.api;

import io.reactivex.disposables.Disposable;

/**
 * A screen that submits a form: a modal progress while the request runs, then done/dismiss,
 * errors and warnings as messages; setDismissListener is told what to do once the dialog closes
 * (the code is the caller's own).
 */
public interface ISubmitView {

    void showLoadingProgress();

    void loadingProgressDone();

    void loadingProgressDismiss();

    void setDismissListener(int code);

    void showError(String msg);

    void showWarning(String msg);

    void markDisposable(Disposable disposable);
}
