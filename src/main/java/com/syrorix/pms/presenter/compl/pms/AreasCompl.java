/*
 * Loads a paged list of areas that match a filter into an IProgressView. It supports refresh,
 * which resets to page 1, and load-more, which moves to the next page. pageIndex is shared by all
 * three entry points: load-more increments it before the request, and any failed or empty page
 * after the first decrements it again. Page 1 results replace the list, later pages are appended,
 * and page 1 failures switch the view to an error or empty layout with a retry action.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.AreaInfo;
import com.syrorix.pms.presenter.api.pms.IAreasPresenter;
import com.syrorix.pms.view.api.pms.IProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AreasCompl implements IAreasPresenter {

    private IProgressView iView;
    private Context context;
    /**
     * The subscription of the latest request, kept so that starting a new load can dispose of the
     * one before it.
     */
    private Disposable disposable;
    /**
     * Starts at 1 and never goes below 1. Pages hold 24 items.
     */
    private int pageIndex =1;
    private int pageSize =24;

    public AreasCompl(IProgressView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    @Override
    public void loadData(String userId, String filter) {



        RetrofitClient.getInstance().create(PmsApiService.class)
                .areas(filter, pageIndex,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<AreaInfo>>>() {

                    @Override
                    public void onError(Throwable e) {
                        iView.onCompleted();

                        // The retry lambda calls loadData with the same arguments and the current
                        // pageIndex, which is still 1 here.
                        if (pageIndex == 1) {
                            //第一页
                            iView.showProgressLayoutError(e, () -> {
                                loadData(userId, filter);
                            });
                        }
                        // Undoes the increment from onLoadMore so the next load-more asks for the
                        // same page again. For example, a failure while loading page 3 sets
                        // pageIndex back to 2.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        //disposable是为了截断之前的请求
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(Result<ArrayList<AreaInfo>> result) {

                        iView.onCompleted();

                        if (result.getRet() == 200) {//成功

                            // An empty page 1 shows the empty layout. An empty later page, such as
                            // page 4 after three full pages, only rolls pageIndex back to 3,
                            // leaving the items already shown.
                            if (result.getData() == null || result.getData().size() <= 0) {

                                if (pageIndex == 1) {
                                    //第一页
                                    iView.showProgressLayoutEmpty(context.getString(R.string.pms_empty_data), () -> {
                                        loadData(userId, filter);
                                    });
                                }
                                if (pageIndex > 1) {
                                    pageIndex--;
                                }

                            } else {
                                if (pageIndex == 1) {
                                    //第一页
                                    iView.showContent();
                                }
                                // Clearing only on page 1 is what lets a refresh replace the list
                                // while load-more appends to it.
                                if (pageIndex == 1) {
                                    iView.clear();
                                }
                                for (AreaInfo item : result.getData()) {
                                    iView.addItem(item);
                                }
                            }

                        } else {
                            if (pageIndex == 1) {
                                //第一页
                                iView.showProgressLayoutError(result.getMsg(), () -> {
                                    loadData(userId, filter);
                                });
                            }
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                    }
                });
    }

    @Override
    public void onLoadMore(String userId, String filter) {
        // The page is advanced before the request. Failure and empty handling in loadData rely on
        // this to roll it back.
        pageIndex++;
        loadData(userId, filter);
    }

    @Override
    public void onRefresh(String userId, String filter) {
        // Resetting to 1 makes the next successful response clear the view before adding items.
        pageIndex = 1;
        loadData(userId, filter);
    }
}
