/*
 * Pages through a user's projects filtered by state, for a list view with refresh and load more.
 * onRefresh sets pi to 1 and onLoadMore increments it, and both then call loadData, which sends
 * id, state, pi and ps to projectsByUser. Only page 1 sets the content, empty or error layout;
 * later pages append items, and a failed or empty later page steps pi back by one. The disposable
 * field blocks load more while a request is in flight. claimProjects is empty.
 */
package com.syrorix.pms.presenter.compl.pms;

import com.syrorix.base.view.ProgressLayout;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.IProjectPresenter;
import com.syrorix.pms.view.api.pms.IProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ProjectCompl implements IProjectPresenter {

    private int pi = 1;
    /**
     * ps is fixed, so every page requests 24 projects.
     */
    private int ps = 24;
    private IProgressView iView;
    /**
     * Holds the request in flight; it is cleared in onError and onComplete so that load more is
     * allowed again.
     */
    private Disposable disposable;

    public ProjectCompl(IProgressView iView) {
        this.iView = iView;
    }

    @Override
    public void loadData(final String id, final String state) {
        RetrofitClient.getInstance().create(PmsApiService.class).projectsByUser(id, state, pi, ps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<ProjectInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        // A new request disposes the one before it, so only the newest reply can
                        // change the list or pi.
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(Result<ArrayList<ProjectInfo>> value) {
                        // onCompleted is called on every reply, before its ret is checked.
                        iView.onCompleted();
                        if (value.getRet() != 200) {
                            if (pi == 1) {
                                iView.showProgressLayoutError(value.getMsg(), new ProgressLayout.OnRetryListen() {
                                    @Override
                                    public void onRetry() {
                                        loadData(id, state);
                                    }
                                });
                            }
                            // For example, if load more raised pi to 4 and the reply fails, pi
                            // returns to 3, and the next load more asks for page 4 again.
                            if (pi > 1) {
                                pi--;
                            }
                        } else {
                            if (value.getData() != null && value.getData().size() > 0) {
                                // On page 1 the view switches to content and old items are
                                // cleared, so a refresh replaces the list. Later pages only
                                // append.
                                if (pi == 1) {
                                    iView.showContent();
                                }
                                if (pi == 1) {
                                    iView.clear();
                                }
                                for (ProjectInfo info : value.getData()) {
                                    iView.addItem(info);
                                }
                            } else {
                                // An empty first page shows a fixed message text with a retry that
                                // reloads the same id and state.
                                if (pi == 1) {
                                    iView.showProgressLayoutEmpty("请联系您所参与项目的项目经理\n将您添加到对应的项目组中", new ProgressLayout.OnRetryListen() {
                                        @Override
                                        public void onRetry() {
                                            loadData(id, state);
                                        }
                                    });
                                }
                                // An empty later page steps pi back, so pi stays at the last page
                                // that returned data.
                                if (pi > 1) {
                                    pi--;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the field lets the next onLoadMore call go through after a
                        // failure.
                        disposable = null;
                        iView.onCompleted();
                        // Only page 1 switches to the error layout. A failed later page just ends
                        // loading and steps pi back.
                        if (pi == 1)
                            iView.showProgressLayoutError(e, new ProgressLayout.OnRetryListen() {
                                @Override
                                public void onRetry() {
                                    loadData(id, state);
                                }
                            });
                        if (pi > 1) {
                            pi--;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // onComplete also calls onCompleted, so the view gets it once in onNext
                        // and again here on a successful stream.
                        disposable = null;
                        iView.onCompleted();
                    }

                });
    }

    @Override
    public void onLoadMore(String id, String state) {
        // While a request is running, load more returns without changing pi.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        pi++;
        loadData(id, state);
    }

    @Override
    public void onRefresh(String id, String state) {
        // Resetting pi before loading makes the page-1 branches clear the list and set the layout
        // again.
        pi = 1;
        loadData(id, state);
    }

    @Override
    public void claimProjects(final ProjectInfo projectInfo) {

    }
}
