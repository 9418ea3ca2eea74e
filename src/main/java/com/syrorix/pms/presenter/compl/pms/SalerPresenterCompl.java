/*
 * Loads the sales staff of one team into a progress-style view in a single unpaged request, run on
 * the IO scheduler and handled on the main thread. The view shows its progress state on subscribe,
 * then switches to content, an empty layout or an error layout. The empty and error layouts each
 * offer a retry that repeats the same request.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.presenter.api.pms.ISalerPresenter;
import com.syrorix.pms.view.api.pms.IProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SalerPresenterCompl implements ISalerPresenter {
    private IProgressView iView;
    /**
     * Used only to read the empty-state text.
     */
    private Context context;

    public SalerPresenterCompl(IProgressView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    @Override
    public void loadData(String teamId) {
        RetrofitClient.getInstance().create(PmsApiService.class)
                .sales(teamId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<UserInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        // The progress state replaces the layout before any result arrives.
                        iView.showProgress();
                    }

                    @Override
                    public void onNext(Result<ArrayList<UserInfo>> result) {
                        if(result.getRet() != 200){
                            iView.showProgressLayoutError(result.getMsg(),() -> {
                                loadData(teamId);
                            });
                        }else if(result.getData() == null || result.getData().size() <= 0){
                            iView.showProgressLayoutEmpty(context.getString(R.string.pms_empty_data),() -> {
                                loadData(teamId);
                            });
                        }else {
                            // Rows are appended without clearing the view first.
                            iView.showContent();
                            for(UserInfo userInfo:result.getData()){
                                iView.addItem(userInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures take the same retry path as a non-200 response, with
                        // the throwable passed in place of a message.
                        iView.showProgressLayoutError(e, () -> {
                            loadData(teamId);
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
