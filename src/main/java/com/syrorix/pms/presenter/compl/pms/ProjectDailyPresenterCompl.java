/*
 * Pages through daily entries for an id and mid, for a list view with refresh and load more.
 * onRefresh sets pi to 1 and onLoadMore increments it, and both then call loadData, which sends pi
 * and ps to dailys with two empty strings as the middle arguments. Only page 1 clears the list and
 * shows the empty or error layout; a failed or empty later page steps pi back by one. current
 * holds the newest request, and each new request disposes the one before it. delete is empty.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.DailyInfo;
import com.syrorix.pms.presenter.api.pms.IProjectDailyPresenter;
import com.syrorix.pms.view.api.pms.IProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ProjectDailyPresenterCompl implements IProjectDailyPresenter {

    private int pi = 1;
    private int ps = 24;
    /**
     * Read only in onSubscribe, to dispose the earlier request. It is never cleared on error or
     * completion, and onLoadMore does not consult it.
     */
    private Disposable current;
    private IProgressView iView;
    private Context context;

    public ProjectDailyPresenterCompl(IProgressView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    @Override
    public void loadData(String id, String mid) {
        // The third and fourth arguments are always empty strings, so only id, mid, pi and ps vary
        // between requests.
        RetrofitClient.getInstance().create(PmsApiService.class).dailys(id, mid, "", "", pi, ps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<DailyInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The view keeps this disposable too. The earlier request is disposed
                        // when a new one starts.
                        if (current != null && !current.isDisposed()) {
                            current.dispose();
                        }
                        current = d;
                        iView.markDisposable(d);
                    }

                    @Override
                    public void onNext(Result<ArrayList<DailyInfo>> value) {
                        // onCompleted is called on every reply before its ret is checked.
                        iView.onCompleted();
                        if (value.getRet() != 200) {
                            if (pi == 1) {
                                iView.showProgressLayoutError(value.getMsg(), () -> loadData(id, mid));
                            }
                            // For example, if a failed reply arrives with pi at 3, pi drops to 2,
                            // and the next load more requests page 3 again.
                            if (pi > 1) {
                                pi--;
                            }
                        } else {
                            if (value.getData() != null && value.getData().size() > 0) {
                                // showContent runs for every page that has data. Page 1 also
                                // clears the old items, so a refresh replaces the list.
                                iView.showContent();
                                if (pi == 1) {
                                    iView.showContent();
                                }
                                if (pi == 1) {
                                    iView.clear();
                                }
                                for (DailyInfo info : value.getData()) {
                                    iView.addItem(info);
                                }
                            } else {
                                // An empty first page shows the pms_empty_data text with a retry.
                                // An empty later page only steps pi back.
                                if (pi == 1) {
                                    iView.showProgressLayoutEmpty(context.getString(R.string.pms_empty_data),
                                            () -> loadData(id, mid));
                                }
                                if (pi > 1) {
                                    pi--;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On page 1 the error layout is shown with a retry. Later pages get
                        // onCompleted instead, and then pi is stepped back.
                        if (pi == 1) {
                            iView.showProgressLayoutError(e, () -> loadData(id, mid));
                        } else {
                            iView.onCompleted();
                        }
                        if (pi > 1) {
                            pi--;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // On a successful stream onCompleted is called in onNext and once more
                        // here.
                        iView.onCompleted();
                    }
                });
    }

    @Override
    public void delete(String id, String mid) {

    }

    @Override
    public void onLoadMore(String id, String mid) {
        // Each call increments pi and starts a load at once. A request that is still running is
        // disposed by the new one in onSubscribe.
        pi++;
        loadData(id, mid);
    }

    @Override
    public void onRefresh(String id, String mid) {
        // Resetting pi to 1 makes the reply clear the list and control the layout.
        pi = 1;
        loadData(id, mid);
    }
}
