/*
 * Pages through incoming or outgoing red packet records, 20 per page, and passes each page to the
 * view. page and loadMore are shared across calls: after the first page is delivered, each call
 * asks for the next page, and reset returns to the first one. While paging, errors do not replace
 * the screen with an error state, and a failed page request steps page back.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.bean.RedPacketRecord;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.mvpview.RPRecordView;

import com.common.http.RxHttpSubscriber;
import com.yuyh.library.utils.CheckUtils;

import rx.Observable;

public class RPRecordPresenter extends BasePresenter<RPRecordView> {
    /**
     * One-based page number sent with each query.
     */
    private int page = 1;
    /**
     * False until a page has been delivered since the last reset; once true, it switches the
     * loading, empty, error and toast handling to paging behaviour.
     */
    private boolean loadMore;

    /**
     * type 1 queries incoming records and any other value queries outgoing ones; start is passed
     * through unchanged.
     */
    public void loadRecords(int start, int type) {
        // page is advanced before the request, so the second call after reset asks for page 2.
        if (loadMore)
            page++;
        Observable<RedPacketRecord> res;
        if (type == 1)
            res = AppClient.getInstance().getRedPacketManager().queryInRecords(start, page, 20);
        else
            res = AppClient.getInstance().getRedPacketManager().queryOutRecords(start, page, 20);
        res.subscribe(new RxHttpSubscriber<RedPacketRecord>() {
            @Override
            public void onStart() {
                super.onStart();
                if (!loadMore && isViewAttached())
                    getView().showLoading();
            }

            @Override
            public void onNext(RedPacketRecord record) {
                super.onNext(record);
                if(!isViewAttached())
                    return;
                // Only a full page of 20 means more may follow. Example: 20 items give hasMore
                // true; 13 items or an empty list give false.
                boolean hasMore = CheckUtils.isEmpty(record.getList()) ? false : record.getList().size() == 20;
                getView().setRecords(record, loadMore, hasMore);
                // The empty state is shown only for an empty first page; an empty later page keeps
                // the current content.
                if (CheckUtils.isEmpty(record.getList()) && !loadMore)
                    getView().showEmpty();
                else
                    getView().showContent();
                // Set after any delivered page, so the next call increments page.
                loadMore = true;
            }

            @Override
            public void onOtherError(Throwable e) {
                super.onOtherError(e);
                if (!loadMore && isViewAttached())
                    getView().showError();
            }

            @Override
            public void onConnectError() {
                super.onConnectError();
                if (!loadMore && isViewAttached())
                    getView().showNoNetWork();
            }

            @Override
            public void onApiError(int err, String msg) {
                if (!loadMore && isViewAttached())
                    getView().showError();
            }

            @Override
            public boolean toastError() {
                // Error toasts are on only while paging, when the full-screen error states are
                // skipped.
                return loadMore ? true : false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Undoes the increment made at the start of the call so the same page is requested
                // again; page 1 is never stepped back.
                if (loadMore && page != 1) {
                    page--;
                    if (isViewAttached())
                        getView().onLoadMoreComplete();
                }
            }
        });

    }

    /**
     * Call this before reloading from the top; otherwise the next loadRecords keeps paging
     * forward.
     */
    public void reset() {
        page = 1;
        loadMore = false;
    }
}
