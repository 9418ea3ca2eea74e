/*
 * Loads a paged list into a view: a subclass supplies the request for a page index and page size,
 * and loadData subscribes on the IO scheduler and delivers results on the Android main thread.
 * onRefresh resets the page counter to the first page and onLoadMore advances it before loading.
 * The result code decides whether items are appended, the list is cleared, or an empty or error
 * layout is shown with a retry that repeats the same arguments. When any page after the first
 * fails, the counter steps back so the same page is asked for again.
 */
package com.syrorix.pms.core;

import android.text.TextUtils;

import com.syrorix.net.model.Result;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public abstract class ILoadDataPresenter<T> {

    /**
     * Subscription of the most recent request; onSubscribe disposes it when a newer request
     * starts.
     */
    private Disposable disposable;

    public int START_PAGE_INDEX = 1;
    /**
     * Current page sent to getObservable; onRefresh and onLoadMore set it before loading, and a
     * failed later page decrements it.
     */
    public int pi = 1;
    private int pageSize = 24;
    public ILoadDataProgressView iView;

    public ILoadDataPresenter(ILoadDataProgressView iView) {
        this.iView = iView;
    }

    /**
     * Returning null makes loadData do nothing, so pi keeps whatever value onLoadMore or onRefresh
     * already gave it.
     */
    public abstract Observable<Result<ArrayList<T>>> getObservable(int pageIndex,int pageSize, Object... str);

    public void loadData(Object... objects) {
        Observable<Result<ArrayList<T>>> observable = getObservable(pi,pageSize, objects);
        if (observable == null) {
            return;
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<ArrayList<T>>>() {
            @Override
            public void onSubscribe(Disposable d) {

                // The view also receives the subscription, so it can cancel the request itself.
                iView.markDisposable(d);

                // Only the latest request stays subscribed
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
                disposable = d;
            }

            @Override
            public void onNext(Result<ArrayList<T>> arrayListResult) {

                // Called on every response before its code is checked, so the view can end its
                // loading indicator even when an error layout follows.
                iView.onCompleted();
                switch (arrayListResult.getRet()) {
                    case 200:
                        iView.showContent();
                        // Only the first page replaces the list; later pages append. Example:
                        // after one onLoadMore pi is 2, so page 2's items go after page 1's.
                        if (pi == START_PAGE_INDEX) {
                            iView.clear();
                        }
                        ArrayList<T> arrayList = arrayListResult.getData();
                        if (arrayList != null) {
                            for (T t : arrayList) {
                                iView.addItem(t);
                            }
                        }
                        break;
                    // 404 means no data: the first page shows the empty layout, while a later page
                    // leaves the items already shown.
                    case 404:
                        if (pi == START_PAGE_INDEX) {
                            iView.clear();
                            iView.showProgressLayoutEmpty(() -> loadData(objects));
                        }
                        // Undoes onLoadMore's increment. Example: pi 3 gets a 404, so pi becomes
                        // 2, and the next onLoadMore asks for page 3 again.
                        if (pi > START_PAGE_INDEX) {
                            pi--;
                        }
                        break;
                    default:
                        if (pi == START_PAGE_INDEX) {
                            iView.clear();
                            iView.showProgressLayoutError(arrayListResult.getMsg(), () -> loadData(objects));
                        }
                        if (pi > START_PAGE_INDEX) {
                            pi--;
                        }

                }
            }

            @Override
            public void onError(Throwable e) {
                iView.onCompleted();
                // Only a failed first page replaces the content with an error layout; a failed
                // later page keeps its items on screen.
                if (pi == START_PAGE_INDEX) {
                    iView.clear();
                    // An exception without a message shows the fixed text "error"; otherwise the
                    // Throwable itself goes to the view.
                    if (TextUtils.isEmpty(e.getMessage())) {
                        iView.showProgressLayoutError("error", () -> loadData(objects));
                    } else {
                        iView.showProgressLayoutError(e, () -> loadData(objects));
                    }
                }

                if (pi > START_PAGE_INDEX) {
                    pi--;
                }

                // Both terminal paths, onError here and onComplete below, tell the view that the
                // load has finished.
                iView.loadDateCommit();
            }

            @Override
            public void onComplete() {
                iView.loadDateCommit();
            }
        });
    }

    public void onLoadMore(Object... objects) {
        pi++;
        loadData(objects);
    }

    public void onRefresh(Object... objects) {
        pi = START_PAGE_INDEX;
        loadData(objects);
    }
}
