/*
 * Loads unclaimed projects page by page and lets the user claim one. The paging counter pi and the
 * fixed ps are fields shared by loadData, onLoadMore and onRefresh. onRefresh resets pi to 1 and
 * onLoadMore adds one. A failed or empty page beyond the first steps pi back, so the next
 * load-more asks for that page again. The field disposable tracks the list request in flight so
 * load-more is ignored while one runs. claimProjects does not touch paging and reports through the
 * submit view.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.IProjectPresenter;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.pms.view.api.pms.IProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class UnclaimedProjectPresenterCompl implements IProjectPresenter {
    private IProgressView iView;
    private ISubmitView submitView;
    /**
     * Holds the list request now running, or null when none is; onLoadMore checks it, and a
     * subscriber clears it only while it still refers to that subscriber's own request.
     */
    private Disposable disposable;
    private Context context;

    /**
     * Sent with each list request; onRefresh sets it to 1 and onLoadMore increments it, and any
     * value above 1 means results are appended rather than replacing the list.
     */
    private int pi = 1;
    /**
     * Fixed at 24 and sent after pi on every list request; nothing in this class changes it.
     */
    private int ps = 24;

    public UnclaimedProjectPresenterCompl(IProgressView iView, ISubmitView submitView, Context context){
        this.iView = iView;
        this.submitView = submitView;
        this.context = context;
    }

    @Override
    public void claimProjects(ProjectInfo projectInfo){
        RetrofitClient.getInstance().create(PmsApiService.class)
                .claimProjects(projectInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        submitView.markDisposable(d);
                        submitView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        if(result.getRet() != 200){
                            submitView.showError(result.getMsg());
                            submitView.loadingProgressDismiss();
                        }else{
                            // Success passes 0 to setDismissListener before loadingProgressDone,
                            // the same order the other submit flows in this package use with their
                            // own codes.
                            submitView.setDismissListener(0);
                            submitView.loadingProgressDone();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        submitView.showError(e.getMessage());
                        submitView.loadingProgressDismiss();
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void loadData(String userId, String stage) {
        RetrofitClient.getInstance().create(PmsApiService.class)
                .unclaimedProjects(userId,stage,pi,ps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<ProjectInfo>>>() {
                    private Disposable own;

                    @Override
                    public void onSubscribe(Disposable d) {
                        // own remembers this subscription so onError and onComplete clear the
                        // shared field only if it still points here, not at a newer request
                        // started by a refresh.
                        own = d;
                        iView.markDisposable(d);
                        /**
                         * 网络请求太慢如果要返回时cancel不会执行下面流程
                         * */
                        if (disposable != null) {
                            // A still-running older request is disposed, so only the latest load
                            // can deliver a page; for example a refresh during a slow load-more
                            // cancels the load-more.
                            disposable.dispose();
                            disposable = null;
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(Result<ArrayList<ProjectInfo>> result) {
                        // The view is told the load finished before any branching, so this happens
                        // on error, empty and success alike.
                        iView.onCompleted();
                        if(result.getRet() != 200){
                            if(pi==1) iView.showProgressLayoutError(result.getMsg(),()->{loadData(userId,stage);});
                            // Example: a load-more from page 2 to 3 fails, pi goes back from 3 to
                            // 2, and the next load-more requests page 3 again; no error layout
                            // appears, so the items already listed stay.
                            if(pi > 1) pi--;
                        }else{
                            if(result.getData() != null && result.getData().size() > 0){
                                if(pi == 1) iView.showContent();
                                // Only page 1 clears, after showContent, so a refresh replaces the
                                // list while later pages append to it.
                                if(pi == 1) iView.clear();
                                for(ProjectInfo item:result.getData()){
                                    iView.addItem(item);
                                }
                            }else{
                                // An empty first page shows the empty layout with a retry; an
                                // empty later page adds nothing and steps pi back.
                                if(pi == 1) iView.showProgressLayoutEmpty(context.getString(R.string.pms_empty_data),()->{loadData(userId,stage);});
                                if(pi > 1) pi--;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava calls no onComplete after onError, so without this line the field
                        // would stay set and onLoadMore would return early from then on.
                        if (disposable == own) disposable = null;
                        iView.onCompleted();
                        // Unlike the response-error branch, this passes the Throwable itself
                        // rather than its message.
                        if(pi==1) iView.showProgressLayoutError(e,()->loadData(userId,stage));
                        if(pi > 1) pi--;
                    }

                    @Override
                    public void onComplete() {
                        // Clearing on completion lets onLoadMore start the next page.
                        if (disposable == own) disposable = null;
                    }
                });
    }

    @Override
    public void onLoadMore(String userId, String stage) {
        // While any list request is in flight, including a first-page load, load-more does nothing
        // and pi is left unchanged.
        if (disposable != null) return;
        pi++;
        loadData(userId,stage);
    }

    @Override
    public void onRefresh(String userId, String stage) {
        // No in-flight check here: the new request's onSubscribe disposes whichever request is
        // still running.
        pi = 1;
        loadData(userId,stage);
    }
}
