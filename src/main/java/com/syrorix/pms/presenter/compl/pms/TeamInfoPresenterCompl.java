/*
 * Fetches the users of one department from the PMS API and shows them in a progress-style list
 * view. loadData runs the request on an IO thread and delivers the result on the Android main
 * thread. The view first receives the Disposable and then shows its spinner. A response whose ret
 * is not 200, or a transport error, shows an error layout whose retry action calls loadData again
 * with the same deptId. On success the list is cleared, content is shown and each user is appended
 * in response order.
 */
package com.syrorix.pms.presenter.compl.pms;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.presenter.api.pms.ITeamInfoPresenter;
import com.syrorix.pms.view.api.pms.IProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class TeamInfoPresenterCompl implements ITeamInfoPresenter {
    private IProgressView iView;

    public TeamInfoPresenterCompl(IProgressView iView) {
        this.iView = iView;
    }

    @Override
    public void loadData(String deptId) {
        RetrofitClient.getInstance().create(PmsApiService.class)
                .usersByDept(deptId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<UserInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The Disposable reaches the view before the spinner is shown, so the view
                        // holds the subscription from the very start of the request.
                        iView.markDisposable(d);
                        iView.showProgress();
                    }

                    @Override
                    public void onNext(Result<ArrayList<UserInfo>> result) {
                        // Clearing happens before the ret check, so an error response also empties
                        // any items left from an earlier load before the error layout appears.
                        iView.clear();
                        if(result.getRet() != 200) iView.showProgressLayoutError(result.getMsg(),()->{loadData(deptId);});
                        else {
                            iView.showContent();
                            // A null or empty list still leaves the content area shown, just with
                            // no items; this presenter has no empty-state layout.
                            if(result.getData() != null && result.getData().size() >0){
                                for(UserInfo item:result.getData()){
                                    iView.addItem(item);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure shows the exception's message, and the retry lambda
                        // captures deptId so a retry repeats the same query.
                        iView.showProgressLayoutError(e.getMessage(),()->{loadData(deptId);});
                    }

                    @Override
                    public void onComplete() {}
                });
    }
}
