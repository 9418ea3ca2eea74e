/*
 * Shows a project's progress history and records new progress entries. loadData fetches the
 * project's schedule list and fills the list through loadDataView, while the first entry's rate
 * drives the progress display on iView. submit posts a new schedule entry and moves iView's
 * loading dialog through its show, dismiss and done states. Both requests run on the IO scheduler
 * and report on the main thread, and each subscription is handed to iView.
 */
package com.syrorix.pms.presenter.compl.pms;

import com.syrorix.base.view.ProgressLayout;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.model.pms.ProjectScheduleInfo;
import com.syrorix.pms.presenter.api.pms.IProjectProgressPresenter;
import com.syrorix.pms.view.api.ILoadDataView;
import com.syrorix.pms.view.api.pms.IProjectProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProjectProgressPresenterCompl implements IProjectProgressPresenter {

    /**
     * Receives the progress value from loadData, plus the loading dialog and errors from submit.
     */
    private IProjectProgressView iView;
    /**
     * Receives the schedule rows and the list's error and content layouts.
     */
    private ILoadDataView loadDataView;

    public ProjectProgressPresenterCompl(IProjectProgressView iView, ILoadDataView loadDataView) {
        this.iView = iView;
        this.loadDataView = loadDataView;
    }

    @Override
    public void loadData(ProjectInfo projectInfo,String id) {
        // Without a project there is no id to query, so nothing is requested and the view is left
        // as it is.
        if(projectInfo == null){
            return;
        }
        RetrofitClient.getInstance().create(PmsApiService.class)
                .listSchedules(projectInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<ProjectScheduleInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                    }

                    @Override
                    public void onNext(Result<ArrayList<ProjectScheduleInfo>> result) {
                        if(result.getRet() != 200){
                            loadDataView.showError(result.getMsg());
                            return;
                        }
                        // Old rows are cleared only once a 200 result arrives, so a failed
                        // response keeps the previous list. An empty result leaves the list
                        // cleared.
                        loadDataView.clear();
                        if(result.getData() == null || result.getData().size() <= 0){
                            return;
                        }

                        ArrayList<ProjectScheduleInfo> temp = result.getData();
                        for(int i = 0;i < temp.size();i ++){
                            loadDataView.addItem(temp.get(i));
                            // Only the first schedule in the server's order sets the progress.
                            // intValue drops the fraction, so a rate of 57.8 shows as 57.
                            if(i == 0){
                                iView.setProgress(temp.get(i).getRate().intValue(),true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Retry reloads the same project, passing an empty string as the second
                        // argument.
                        loadDataView.showProgressLayoutError(e, new ProgressLayout.OnRetryListen() {
                            @Override
                            public void onRetry() {
                                loadData(projectInfo,"");
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // If the stream completes after its result, the content layout is shown
                        // after every onNext branch, including the non-200 one that showed an
                        // error message.
                        loadDataView.showContent();
                    }
                });
    }

    @Override
    public void delete(String id, String userId) {

    }

    @Override
    public void submit(String userId,String projectId, int progress) {
        ProjectScheduleInfo projectScheduleInfo = new ProjectScheduleInfo();
        projectScheduleInfo.setCreateBy(userId);
        projectScheduleInfo.setProjectId(projectId);
        // The integer progress becomes an exact BigDecimal, so 40 is sent as a rate of 40 with no
        // fraction.
        projectScheduleInfo.setRate(new BigDecimal(progress));
        RetrofitClient.getInstance().create(PmsApiService.class)
                .addSchedule(projectScheduleInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        // The loading dialog opens as soon as the request subscribes. Each later
                        // branch closes it with loadingProgressDismiss or loadingProgressDone.
                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        if(result.getRet() != 200){
                            iView.showError(result.getMsg());
                            iView.loadingProgressDismiss();
                            return;
                        }

                        // On success a dismiss listener is set with 0 before the dialog is marked
                        // done.
                        iView.setDismissListener(0);
                        iView.loadingProgressDone();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures show the throwable's own message rather than a server
                        // message.
                        iView.showError(e.getMessage());
                        iView.loadingProgressDismiss();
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
    public void onLoadMore(ProjectInfo projectInfo) {

    }
}
