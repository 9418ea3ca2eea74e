/*
 * Loads a project's modules into a list view on the io scheduler and delivers them on the main
 * thread. After the fetched modules it appends one extra entry with an empty id, whose name comes
 * from the pms_none string resource. Progress is shown when the subscription starts, and content
 * is shown on completion. delete and both paging hooks are empty, so loadData is the only method
 * with an effect.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.ModuleInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.ILoadDataPresenter;
import com.syrorix.pms.view.api.ILoadDataView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MyModuleListPresenterCompl implements ILoadDataPresenter {
    private ILoadDataView iView;
    /**
     * Used only to read the pms_none string for the extra entry.
     */
    private Context context;

    public MyModuleListPresenterCompl(ILoadDataView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    @Override
    public void delete(String id, String mid) {

    }

    @Override
    public void loadData(final ProjectInfo p, final String id) {
        // A null project skips the request entirely, so no progress is shown.
        if (p == null) return;
        RetrofitClient.getInstance().create(PmsApiService.class).modules(p.getId(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<ModuleInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        // Progress starts as soon as the subscription exists, before any reply
                        // arrives.
                        iView.showProgress();
                    }

                    @Override
                    public void onNext(Result<ArrayList<ModuleInfo>> value) {
                        if (value.getRet() != 200) {
                            iView.showError(value.getMsg());
                        } else {
                            // Clearing first makes each successful load replace the list instead
                            // of appending to it.
                            iView.clear();
                            if (value.getData() != null && value.getData().size() > 0) {
                                for (ModuleInfo info : value.getData()) {
                                    iView.addItem(info);
                                }
                            }
                            // The extra entry is added on every successful load, even when data is
                            // null or empty. In that case the list ends up holding just this one
                            // item.
                            ModuleInfo info = new ModuleInfo();
                            info.setId("");
                            info.setName(context.getString(R.string.pms_none));
                            iView.addItem(info);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The retry lambda reruns loadData with the same captured p and id.
                        iView.showProgressLayoutError(e, () -> loadData(p, id));
                    }

                    @Override
                    public void onComplete() {
                        iView.showContent();
                    }
                });
    }

    @Override
    public void onLoadMore(ProjectInfo p) {

    }

    @Override
    public void onRefresh(ProjectInfo p) {

    }
}
