/*
 * Loads a team's projects, filtered by keyword, page by page into a progress-style list view.
 * onRefresh goes back to page one, onLoadMore moves one page forward unless a request is running,
 * and loadData issues the query on the IO scheduler and handles it on the main thread. Pages of 24
 * are requested. A failed or empty later page rolls pageIndex back so the next load-more retries
 * it. A failed or empty first page replaces the list with an error or empty layout that offers a
 * retry.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.model.pms.SaProjectInfo;
import com.syrorix.pms.presenter.api.pms.IProjectPresenter;
import com.syrorix.pms.view.api.pms.IProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SaProjectCompl implements IProjectPresenter {
    private IProgressView iView;
    /**
     * Used only to read the empty-state text from resources.
     */
    private Context context;
    /**
     * Non-null and undisposed while a page request is in flight; onLoadMore checks it to avoid
     * overlapping loads.
     */
    private Disposable disposable;

    private int pageIndex = 1;  //加载的页码
    private int pageSize = 24;   //每页加载的个数

    public SaProjectCompl(IProgressView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    @Override
    public void loadData(String teamId, String keyword) {
        RetrofitClient.getInstance().create(PmsApiService.class)
                .saProjects(teamId, keyword, pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<SaProjectInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        // A newer request disposes the one it replaces, so a refresh during a
                        // load-more keeps only the refresh result.
                        if(disposable != null){
                            disposable.dispose();
                            disposable = null;
                        }
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposable = null;
                        iView.onCompleted();
                        if (pageIndex == 1) {
                            iView.showProgressLayoutError(e, () -> {
                                loadData(teamId, keyword);
                            });
                        }
                        // Rolls back the page number onLoadMore advanced, e.g. a failed page 4
                        // leaves pageIndex at 3 so the next load-more requests 4 again.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onComplete() {
                        disposable = null;
                        iView.onCompleted();
                    }

                    @Override
                    public void onNext(Result<ArrayList<SaProjectInfo>> result) {
                        // Called first so the view ends its loading state on every result,
                        // including errors and empty pages.
                        iView.onCompleted();
                        if (result.getRet() != 200) {
                            if (pageIndex == 1) {
                                iView.showProgressLayoutError(result.getMsg(), () -> {
                                    loadData(teamId, keyword);
                                });
                            }
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        } else if (result.getData() == null || result.getData().size() <= 0) {
                            // An empty first page shows the empty layout with a retry. An empty
                            // later page adds nothing and leaves the rows already shown.
                            if (pageIndex == 1) {
                                iView.showProgressLayoutEmpty(context.getString(R.string.pms_empty_data),() -> {
                                    loadData(teamId, keyword);
                                });
                            }
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        } else {
                            // Page one replaces the list and later pages append. Every returned
                            // project is added without filtering.
                            if (pageIndex == 1) {
                                iView.showContent();
                            }
                            if (pageIndex == 1) {
                                iView.clear();
                            }

                            for(SaProjectInfo temp:result.getData()){
                                iView.addItem(temp);
                            }
                        }
                    }
                });
    }

    @Override
    public void claimProjects(ProjectInfo projectInfo) {

    }

    @Override
    public void onLoadMore(String teamId, String keyword) {
        // While a load is running the call is dropped, which keeps pageIndex from moving ahead of
        // the pages actually received.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        pageIndex ++;
        loadData(teamId, keyword);
    }

    @Override
    public void onRefresh(String teamId, String keyword) {
        // Goes back to page one; the list itself is cleared only when that page arrives with data.
        pageIndex = 1;
        loadData(teamId, keyword);
    }
}
