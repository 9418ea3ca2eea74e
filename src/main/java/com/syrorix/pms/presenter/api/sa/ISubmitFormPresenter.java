/*
 * Gives subclasses a shared way to send an add or update request that returns a Result of String,
 * and to report its progress on an ISubmitView. Subclasses build the request observables in
 * addModule and updateModule, then hand one to subscribe with a type code. subscribe drives the
 * view's loading indicator and, for a new record, passes the returned data to addId.
 */
package com.syrorix.pms.presenter.api.sa;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.view.api.ISubmitView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class ISubmitFormPresenter {
    public PmsApiService service;
    public ISubmitView iView;

    /**
     * Builds the API service once per presenter from the shared Retrofit client, so every request
     * this presenter sends reuses it.
     */
    public ISubmitFormPresenter(ISubmitView iView) {
        this.service = RetrofitClient.getInstance().create(PmsApiService.class);
        this.iView = iView;
    }

    public abstract Observable<Result<String>> addModule(Object info);

    public abstract Observable<Result<String>> updateModule(Object info);

    public abstract void addId(String id);

    /**
     * Runs the request on the io scheduler and delivers callbacks on the Android main thread,
     * where the view calls can safely touch widgets. The view is given the Disposable so it can
     * cancel the request.
     */
    public void subscribe(Observable<Result<String>> observable, int type) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<String>>() {
            @Override
            public void onError(Throwable e) {
                iView.showError(e.getMessage());
                iView.loadingProgressDismiss();
            }

            @Override
            public void onSubscribe(Disposable d) {
                iView.markDisposable(d);
                iView.showLoadingProgress();
            }

            @Override
            public void onNext(Result<String> reault) {
                // A ret of 200 counts as success; any other code shows the server message and
                // hides the progress instead of finishing it.
                if (reault.getRet() == 200) {
                    // Only type 0 hands the returned data to addId, so the id of a newly created
                    // record can be stored; other types skip this step.
                    if (type == 0) {
                        addId(reault.getData());
                    }
                    // The same type code goes to the view, so it can tell which kind of submit
                    // finished when its dialog closes.
                    iView.setDismissListener(type);
                    iView.loadingProgressDone();
                } else {
                    iView.showError(reault.getMsg());
                    iView.loadingProgressDismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public abstract void submit(Object projectInfo, String by);
}
