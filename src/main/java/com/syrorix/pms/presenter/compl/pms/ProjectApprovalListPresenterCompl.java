/*
 * Pages through unsigned projects for a list view that supports refresh and load more. onRefresh
 * sets pi to 1 and onLoadMore increments it, and both then call loadData, which sends pi and ps
 * with the four filter arguments. Only page 1 drives the view's layout states of content, empty
 * and error; later pages just append items. A failed or empty later page steps pi back so that the
 * next load more asks for the same page again. The disposable field marks a request in flight, and
 * load more is ignored while one is running.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.UnsignedProjectInfo;
import com.syrorix.pms.presenter.api.pms.IProjectApprovalPresenter;
import com.syrorix.pms.view.api.pms.IProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ProjectApprovalListPresenterCompl implements IProjectApprovalPresenter {

    private int pi = 1;
    /**
     * ps never changes, so every request asks for 24 items.
     */
    private int ps = 24;
    private IProgressView iView;
    /**
     * Set in onSubscribe and cleared on error or completion. Non-null and not disposed means a
     * request is still running.
     */
    private Disposable disposable;
    private Context context;

    public ProjectApprovalListPresenterCompl(IProgressView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    @Override
    public void loadData(final String id, final boolean minem, final boolean completed, final String approvalState) {
        RetrofitClient.getInstance().create(PmsApiService.class).listUnsignedProjects(id, minem, completed, approvalState, pi, ps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<UnsignedProjectInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        // A new request, such as a refresh during a load more, disposes the
                        // previous one, so a late result from that request cannot touch the view
                        // or pi.
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(Result<ArrayList<UnsignedProjectInfo>> value) {
                        // onCompleted is called on every reply before its ret is checked.
                        iView.onCompleted();
                        if (value.getRet() != 200) {
                            if (pi == 1) {
                                iView.showProgressLayoutError(value.getMsg(), () -> loadData(id, minem, completed, approvalState));
                            }
                            // For example, if load more moved pi from 2 to 3 and page 3 fails, pi
                            // goes back to 2, so the next load more requests page 3 again.
                            if (pi > 1) {
                                pi--;
                            }
                        } else {
                            if (value.getData() != null && value.getData().size() > 0) {
                                // Page 1 with data switches to content and drops the old items, so
                                // a refresh replaces the list. Later pages only append.
                                if (pi == 1) {
                                    iView.showContent();
                                }
                                if (pi == 1) {
                                    iView.clear();
                                }
                                for (UnsignedProjectInfo info : value.getData()) {
                                    iView.addItem(info);
                                }
                            } else {
                                // An empty page 1 shows the empty layout with a retry. An empty
                                // later page steps pi back, so repeated load more calls keep
                                // asking for the same page.
                                if (pi == 1) {
                                    iView.showProgressLayoutEmpty(context.getString(R.string.pms_empty_data),
                                            () -> loadData(id, minem, completed, approvalState));
                                } else if (pi > 1) {
                                    pi--;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the field here lets onLoadMore run again after a failure.
                        disposable = null;
                        iView.onCompleted();
                        if (pi == 1)
                            iView.showProgressLayoutError(e, () -> loadData(id, minem, completed, approvalState));
                        if (pi > 1) {
                            pi--;
                        }
                    }

                    @Override
                    public void onComplete() {
                        disposable = null;
                    }
                });
    }

    @Override
    public void onLoadMore(String id, boolean minem, boolean completed, String approvalState) {
        // Load more is skipped while a request is running, so pi cannot move ahead of the pages
        // actually received.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        pi++;
        loadData(id, minem, completed, approvalState);
    }

    @Override
    public void onRefresh(String id, boolean minem, boolean completed, String approvalState) {
        // Refresh does not check for a running request. The new subscription disposes it in
        // onSubscribe.
        pi = 1;
        loadData(id, minem, completed, approvalState);
    }
}
