/*
 * Sends an approval decision for an approval id and reports the result to an ISubmitView. An
 * outcome of "N", in any case, counts as a rejection and needs a description, while any other
 * outcome is sent as it is. The shared submit method subscribes on io, observes on the main
 * thread, and on success passes a code saying which kind of decision succeeded.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.text.TextUtils;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.presenter.api.pms.IApprovalPresenter;
import com.syrorix.pms.view.api.ISubmitView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ApprovalPresenterCompl implements IApprovalPresenter {

    private ISubmitView iView;

    public ApprovalPresenterCompl(ISubmitView iView) {
        this.iView = iView;
    }

    @Override
    public void approve(String approvalId, String desc, String outcome) {
        // The description is only required when the outcome is "N". For any other outcome an empty
        // desc is still sent.
        if(TextUtils.isEmpty(desc) && "N".equalsIgnoreCase(outcome)){
            iView.showError("请填写备注");
            return;
        }

        Observable<Result> result = RetrofitClient.getInstance().create(PmsApiService.class)
                .approve(approvalId, desc, outcome);

        // "N" maps to 0 and every other outcome to 1. This value reaches setDismissListener only
        // if the server returns ret 200.
        submit(result,"N".equalsIgnoreCase(outcome)?0:1);
    }





    /**
     * Public so that any Observable<Result> can reuse the same loading, error and success
     * handling. The what value is passed straight to setDismissListener on success.
     */
    public void submit(Observable<Result> result,int what) {
        result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onError(Throwable e) {
                        iView.showError(e.getMessage());
                        iView.loadingProgressDismiss();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        // A ret other than 200 shows the server message and closes the dialog.
                        // Transport errors take the same path through onError with the exception
                        // message.
                        if (result.getRet() != 200) {
                            iView.showError(result.getMsg());
                            iView.loadingProgressDismiss();
                        } else {
                            iView.setDismissListener(what);
                            iView.loadingProgressDone();

                        }


                    }
                });
    }


}
