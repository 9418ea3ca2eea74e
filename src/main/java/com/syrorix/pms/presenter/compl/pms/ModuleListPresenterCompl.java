/*
 * Drives a module list screen against PmsApiService: loadData fetches a project's modules and
 * refills the list view, and delete removes one module and reports the outcome through a separate
 * submit view. Both requests run on the io scheduler and deliver on the Android main thread, so
 * every view call happens on the UI thread. The Disposable of each subscription is handed to the
 * list view through markDisposable. Both paging hooks are empty, so the list is always loaded in
 * one request.
 */
package com.syrorix.pms.presenter.compl.pms;

import com.syrorix.base.view.ProgressLayout;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.ModuleInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.ILoadDataPresenter;
import com.syrorix.pms.view.api.ILoadDataView;
import com.syrorix.pms.view.api.ISubmitView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ModuleListPresenterCompl implements ILoadDataPresenter {
    /**
     * Receives list items, error messages and the disposables of both requests.
     */
    private ILoadDataView iView;
    /**
     * Used only by delete, to show, finish or dismiss its loading progress.
     */
    private ISubmitView iSubmitView;

    public ModuleListPresenterCompl(ILoadDataView iView, ISubmitView iSubmitView) {
        this.iView = iView;
        this.iSubmitView = iSubmitView;
    }

    @Override
    public void delete(String id, final String mid) {
        // id and mid go straight to deleteModule, and only ret and msg of the reply are read.
        RetrofitClient.getInstance().create(PmsApiService.class).deleteModule(id, mid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iSubmitView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result value) {
                        // A ret of 200 counts as success and ends with loadingProgressDone. Any
                        // other value shows the server's msg and dismisses the progress instead.
                        if (value.getRet() == 200) {
                            iSubmitView.setDismissListener(2);
                            iSubmitView.loadingProgressDone();
                        } else {
                            iView.showError(value.getMsg());
                            iSubmitView.loadingProgressDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures arrive here instead of onNext and get the
                        // same dismissal, with the exception message as the error text.
                        iView.showError(e.getMessage());
                        iSubmitView.loadingProgressDismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void loadData(final ProjectInfo p, final String id) {
        // A null project makes loadData return at once, with no request, progress or error shown.
        if (p == null) return;
        RetrofitClient.getInstance().create(PmsApiService.class).modules(p.getId(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<ModuleInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                    }

                    @Override
                    public void onNext(Result<ArrayList<ModuleInfo>> value) {
                        // On a failed ret the current items stay in place and only the error
                        // message is shown.
                        if (value.getRet() != 200) {
                            iView.showError(value.getMsg());
                        } else {
                            // The list is cleared before the items are added, so a reload replaces
                            // the list rather than appending to it. Null or empty data leaves the
                            // list cleared and empty.
                            iView.clear();
                            if (value.getData() != null && value.getData().size() > 0) {
                                for (ModuleInfo info : value.getData()) {
                                    iView.addItem(info);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request switches the view to its error layout. The retry
                        // listener calls loadData again with the same p and id, which is why both
                        // are final.
                        iView.showProgressLayoutError(e, new ProgressLayout.OnRetryListen() {
                            @Override
                            public void onRetry() {
                                loadData(p, id);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // showContent runs only in onComplete. That follows onNext on a successful
                        // stream but never follows onError, so the error layout stays up.
                        iView.showContent();
                    }
                });
    }

    @Override
    public void onLoadMore(ProjectInfo p) {

    }

    @Override
    public void onRefresh(ProjectInfo p) {

    }
}
