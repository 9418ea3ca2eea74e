/*
 * Sends issue status changes (confirm, begin, complete, focus) to the API and reports the outcome
 * through a submit view. Each action builds its Observable and hands it to submit with an integer
 * code: focus 0, begin 1, complete 2, and confirm 3 or 4 depending on auditStatus. submit shows
 * the loading progress on subscribe. On ret 200 it passes the code to setDismissListener and marks
 * the progress done; otherwise it shows the message and dismisses the progress.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.text.TextUtils;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.presenter.api.pms.IUpdateIssuePresenter;
import com.syrorix.pms.view.api.ISubmitView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UpdateIssuePresenterCompl implements IUpdateIssuePresenter {
    private ISubmitView iView;
    public UpdateIssuePresenterCompl(ISubmitView iView){
        this.iView = iView;
    }

    @Override
    public void confirm(String id, String remark, String auditStatus) {
        // A status of "N", in any letter case, requires a non-empty remark; the check also treats
        // a null remark as empty, and no request is built when it fails.
        if(TextUtils.isEmpty(remark) && "N".equalsIgnoreCase(auditStatus)){
            iView.showError("请填写备注");
            return;
        }
        // Example: auditStatus "n" gives code 4, while "Y" or null gives 3, because
        // equalsIgnoreCase returns false for null.
        submit(RetrofitClient.getInstance().create(PmsApiService.class).confirm(id,remark,auditStatus),"N".equalsIgnoreCase(auditStatus)? 4:3);
    }

    /**
     * Accepts any Observable of Result, and dismiss is used only on the success path.
     */
    public void submit(Observable<Result> ob, int dismiss){
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        // A ret other than 200 counts as failure even though the call itself
                        // succeeded, and the server's msg is shown.
                        if(result.getRet() != 200){
                            iView.showError(result.getMsg());
                            iView.loadingProgressDismiss();
                        }else{
                            // The code is set before loadingProgressDone, so it is already in
                            // place when the done state is shown.
                            iView.setDismissListener(dismiss);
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
    public void begin(String id, String remark) {
        submit(RetrofitClient.getInstance().create(PmsApiService.class).begin(id,remark),1);
    }

    @Override
    public void complete(String id, String remark) {
        submit(RetrofitClient.getInstance().create(PmsApiService.class).complete(id,remark),2);
    }

    @Override
    public void focus(String id, String remark) {
        submit(RetrofitClient.getInstance().create(PmsApiService.class).focus(id,remark),0);
    }
}
