/*
 * Loads a project's members and deletes a member. loadData fetches the members by project id and
 * replaces the list view's items. A load failure shows an error layout whose retry reloads the
 * same project. delete sends the member id and type, and shows its progress through the submit
 * view, using dismiss code 2 on success. onRefresh and onLoadMore have empty bodies, so the list
 * comes from one unpaged request.
 */
package com.syrorix.pms.presenter.compl.pms;

import com.syrorix.base.view.ProgressLayout;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.ILoadDataPresenter;
import com.syrorix.pms.view.api.ILoadDataView;
import com.syrorix.pms.view.api.ISubmitView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MemberListPresenterCompl implements ILoadDataPresenter {
    private ILoadDataView iView;
    private ISubmitView iSubmitView;
    public MemberListPresenterCompl(ILoadDataView iView, ISubmitView iSubmitView) {
        this.iView=iView;
        this.iSubmitView=iSubmitView;
    }

    @Override
    public void delete(String memberId,String type) {
        // The disposable goes to the list view, while the loading dialog belongs to the submit
        // view. Both failure paths show the message through the list view and then close the
        // dialog.
        RetrofitClient.getInstance()
                .create(PmsApiService.class)
                .deleteUser(memberId,type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iSubmitView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        if(result.getRet()!=200){
                            iView.showError(result.getMsg());
                            iSubmitView.loadingProgressDismiss();
                        }else{
                            // On success, code 2 is set before the dialog is marked done.
                            iSubmitView.setDismissListener(2);
                            iSubmitView.loadingProgressDone();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.showError(e.getMessage());
                        iSubmitView.loadingProgressDismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onRefresh(ProjectInfo projectInfo) {

    }

    @Override
    public void loadData(ProjectInfo projectInfo, String query) {
        // With no project there is no request, and the view's state is not changed.
        if(projectInfo==null){
            return;
        }
        RetrofitClient.getInstance()
                .create(PmsApiService.class)
                .members(projectInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<MemberInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Unlike delete, the load shows no progress on subscribe.
                        iView.markDisposable(d);
                    }

                    @Override
                    public void onNext(Result<ArrayList<MemberInfo>> result) {
                        // A rejected result keeps the current items and only shows the message. If
                        // the stream then completes, onComplete still shows the content.
                        if(result.getRet()!=200){
                            iView.showError(result.getMsg());
                        }else{
                            iView.clear();
                            // Null or empty data leaves the list cleared rather than showing an
                            // empty layout.
                            if(result.getData()!=null&&result.getData().size()>0){
                                for(MemberInfo memberInfo:result.getData()){
                                    iView.addItem(memberInfo);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.showProgressLayoutError(e,new ProgressLayout.OnRetryListen(){

                            @Override
                            public void onRetry() {
                                // The retry reloads the same project, passing an empty query.
                                loadData(projectInfo,"");
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        iView.showContent();
                    }
                });
    }

    @Override
    public void onLoadMore(ProjectInfo projectInfo) {

    }
}
