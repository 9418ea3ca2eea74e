/*
 * Loads the projects a user manages, page by page, into a progress-style list view. loadData sends
 * the request on the IO scheduler and handles the result on the main thread. onRefresh returns to
 * page one and onLoadMore moves forward one page, and both go through loadData. Two fields are
 * shared across calls: disposable marks a request in flight, and pageIndex. When a later page
 * fails or comes back empty, pageIndex is rolled back so the next load-more asks for that page
 * again.
 */
package com.syrorix.pms.presenter.compl.pms;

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

public class ProjectMissionCompl implements IProjectPresenter {
    private IProgressView iView;
    /**
     * Set in onSubscribe and nulled in onError and onComplete, so a non-null, undisposed value
     * means a load is still running.
     */
    private Disposable disposable;

    private int pageIndex = 1;  //加载的页码
    /**
     * Sent to the server unchanged with every request.
     */
    private int pageSize = 0;   //每页加载的个数

    public ProjectMissionCompl(IProgressView iView) {
        this.iView = iView;
    }


    @Override
    public void loadData(String userId,String filter) {
        RetrofitClient.getInstance().create(PmsApiService.class)
                .projectsByUser(userId,filter,pageIndex,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<ProjectInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Any earlier subscription still held is disposed before the new one
                        // replaces it, so a refresh that starts during a page load drops the older
                        // result.
                        iView.markDisposable(d);
                        if(disposable != null){
                            disposable.dispose();
                            disposable = null;
                        }
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposable = null;
                        iView.onCompleted();
                        // Only the first page swaps the whole layout to an error state, with a
                        // retry that reissues the same query; later pages keep the rows already
                        // shown.
                        if (pageIndex == 1) {
                            iView.showProgressLayoutError(e, () -> {
                                loadData(userId,filter);
                            });
                        }
                        // Undoes the increment made by onLoadMore so the failed page is requested
                        // again, e.g. a failure on page 3 leaves pageIndex at 2 and the next
                        // load-more asks for 3.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onComplete() {
                        disposable = null;
                        iView.onCompleted();
                    }

                    @Override
                    public void onNext(Result<ArrayList<ProjectInfo>> result) {
                        // The view is told the load finished before any branch runs, whether the
                        // page has rows or not.
                        iView.onCompleted();
                        if (result.getRet() != 200) {
                            if (pageIndex == 1) {
                                iView.showProgressLayoutError(result.getMsg(), () -> {
                                    loadData(userId,filter);
                                });
                            }
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        } else if (result.getData() == null || result.getData().size() <= 0) {
                            if (pageIndex == 1) {
                                iView.showProgressLayoutEmpty("您不是项目经理",() -> {
                                    loadData(userId,filter);
                                });
                            }
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }else {
                            // Page one replaces the list: the content layout is shown and the old
                            // rows cleared. Later pages append.
                            if (pageIndex == 1) {
                                iView.showContent();
                            }
                            if (pageIndex == 1) {
                                iView.clear();
                            }

                            // Only projects whose PM id equals userId, ignoring case, are added.
                            // The added counter lets a first page holding only other people's
                            // projects still show the empty layout.
                            int added = 0;
                            for(ProjectInfo projectInfo:result.getData()){
                                if(userId.equalsIgnoreCase(projectInfo.getPmId())){
                                    iView.addItem(projectInfo);
                                    added++;
                                }
                            }
                            // On pages after the first, a page with no matching rows adds nothing
                            // and keeps pageIndex advanced.
                            if (pageIndex == 1 && added == 0) {
                                iView.showProgressLayoutEmpty("您不是项目经理",() -> {
                                    loadData(userId,filter);
                                });
                            }
                        }
                    }
                });
    }

    @Override
    public void claimProjects(ProjectInfo projectInfo) {

    }

    @Override
    public void onLoadMore(String userId,String filter) {
        // Drops the call while a request is still running, so repeated scroll events cannot skip
        // pages.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        pageIndex++;
        loadData(userId,filter);
    }

    @Override
    public void onRefresh(String userId,String filter) {
        // Resets paging without checking for a running request; the new request's onSubscribe
        // disposes the old one.
        pageIndex = 1;
        loadData(userId,filter);
    }
}
