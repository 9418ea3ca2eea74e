/*
 * Backs a project edit screen by filling three pickers (areas, salespeople for an area, teams) and
 * saving the project. Each loader shows its own loading state on subscribe. It then ends in either
 * showX with the list or showEmptyX with the empty-data string. A non-200 response, an empty list
 * and a network error all lead to that same empty message. loadSaler needs an area id, and without
 * one it shows a prompt and sends nothing. update delegates to updateModule, which drives the
 * progress dialog and passes 1 to setDismissListener on success.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;
import android.text.TextUtils;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.core.model.pms.AreaInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.model.pms.TeamInfo;
import com.syrorix.pms.presenter.api.pms.IUpdateProjectPresenter;
import com.syrorix.pms.view.api.pms.IUpdateProjectView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class UpdateProjectPresenterCompl implements IUpdateProjectPresenter {
    private IUpdateProjectView iView;
    /**
     * Used here only to look up string resources for the empty and prompt messages.
     */
    private Context context;

    public UpdateProjectPresenterCompl(IUpdateProjectView iView,Context context) {
        this.iView = iView;
        this.context = context;
    }

    /**
     * Non-200 responses show the server's msg, and transport errors show the exception's message;
     * both then dismiss the progress.
     */
    private void updateModule(ProjectInfo projectInfo){
        RetrofitClient.getInstance().create(PmsApiService.class)
                .updateProjects(projectInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        if(result.getRet() != 200){
                            iView.showError(result.getMsg());
                            iView.loadingProgressDismiss();
                        }else{
                            // On success, 1 is set as the dismiss code before the progress is
                            // marked done.
                            iView.setDismissListener(1);
                            iView.loadingProgressDone();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.showError(e.getMessage());
                        iView.loadingProgressDismiss();
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void loadArea() {
        RetrofitClient.getInstance().create(PmsApiService.class)
                .areas("",0,0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<AreaInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.loadingArea();
                    }

                    @Override
                    public void onNext(Result<ArrayList<AreaInfo>> result) {
                        // A server failure shows the same empty message as no data, so the picker
                        // cannot tell them apart, and there is no retry action.
                        if(result.getRet() != 200) iView.showEmptyArea(context.getString(R.string.pms_empty_data));
                        else{
                            if(result.getData() != null && result.getData().size() > 0){
                                // The response list is handed to the view as it is.
                                ArrayList<AreaInfo> areas = result.getData();
                                iView.showArea(areas);
                            }else iView.showEmptyArea(context.getString(R.string.pms_empty_data));

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors also become the empty state, and the exception's message
                        // is discarded.
                        iView.showEmptyArea(context.getString(R.string.pms_empty_data));
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void loadSaler(String areaId) {
        // isEmpty covers both null and an empty id; the prompt appears and loadingSaler is never
        // called, so no saler request starts before an area is chosen.
        if(TextUtils.isEmpty(areaId)){
            iView.showEmptySaler(context.getString(R.string.pms_please_select_area));
            return;
        }
        RetrofitClient.getInstance().create(PmsApiService.class)
                .sales(areaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<UserInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.loadingSaler();
                    }

                    @Override
                    public void onNext(Result<ArrayList<UserInfo>> result) {
                        // Same mapping as the area picker: non-200, empty and error all show the
                        // empty-data text.
                        if(result.getRet() != 200) iView.showEmptySaler(context.getString(R.string.pms_empty_data));
                        else{
                            if(result.getData() != null && result.getData().size() > 0){
                                ArrayList<UserInfo> sales = result.getData();
                                iView.showSaler(sales);
                            }else iView.showEmptySaler(context.getString(R.string.pms_empty_data));

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.showEmptySaler(context.getString(R.string.pms_empty_data));
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void loadTeam() {
        // teams takes no arguments, so the team picker can load independently of the chosen area.
        RetrofitClient.getInstance().create(PmsApiService.class)
                .teams()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<TeamInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.loadingTeam();
                    }

                    @Override
                    public void onNext(Result<ArrayList<TeamInfo>> result) {
                        // A non-200 team response is shown as an empty picker rather than an
                        // error.
                        if(result.getRet() != 200) iView.showEmptyTeam(context.getString(R.string.pms_empty_data));
                        else{
                            if(result.getData() != null && result.getData().size() > 0){
                                ArrayList<TeamInfo> teams = result.getData();
                                iView.showTeam(teams);
                            }else iView.showEmptyTeam(context.getString(R.string.pms_empty_data));

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The team error path also discards the exception and shows the empty-data
                        // text.
                        iView.showEmptyTeam(context.getString(R.string.pms_empty_data));
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void update(ProjectInfo projectInfo) {
        // No validation of projectInfo happens here; it goes straight to updateModule.
        updateModule(projectInfo);
    }
}
