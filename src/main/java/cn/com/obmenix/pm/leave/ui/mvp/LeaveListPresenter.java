/*
 * Fetches leave records page by page for one list type and hands each page to an attached view.
 * Every loadList call asks for page pageIndex + 1. A successful response advances pageIndex and
 * keeps totalPages from the pagination; for the auditing type it also stores the row count as the
 * pending count in LeaveManager. The loading flag switches both the loading indicator and errors
 * from full-screen states to toasts. Call resetPaging before reloading from the first page, since
 * loadList otherwise continues after the last fetched page.
 */
package cn.com.obmenix.pm.leave.ui.mvp;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.leave.LeaveManager;
import cn.com.obmenix.pm.leave.entity.LeaveListEntity;
import cn.com.obmenix.pm.leave.entity.LeaveListType;

import com.common.http.RxHttpSubscriber;
import com.yuyh.library.utils.CheckUtils;

public class LeaveListPresenter extends BasePresenter<LeaveListView> {

    /**
     * Fixed at construction and sent with every query; only AUDITING also updates the pending
     * count.
     */
    public LeaveListType type;

    /**
     * Pages received so far; 0 means the next request asks for page 1.
     */
    public int pageIndex = 0;
    /**
     * -1 means no pagination has been seen yet, so the all-loaded check cannot match until a
     * response carries a total.
     */
    public int totalPages = -1;
    // true once the first page has been delivered
    public boolean loading;

    public LeaveListPresenter(LeaveListType type) {
        this.type = type;
    }

    /**
     * Only the paging counters are reset; loading keeps its value, so once any earlier page has
     * arrived, errors still surface as toasts.
     */
    public void resetPaging() {
        pageIndex = 0;
        totalPages = -1;
    }

    public void search(String keyWord) {
        // Page size 10 and no time range; paging continues from the current pageIndex.
        loadList(keyWord, null, null, 10);
    }

    public void loadList(String keyWork, String startTime, String endTime,
                         int pageSize) {
        addSubscription(LeaveManager.getInstance()
                .queryLeaveList(keyWork, type, pageIndex + 1, pageSize,
                        startTime, endTime)
                .subscribe(new RxHttpSubscriber<LeaveListEntity>() {

                    @Override
                    public void onNext(LeaveListEntity getLeaveListResult) {
                        super.onNext(getLeaveListResult);
                        // Runs before the view check, so the pending count updates even with no
                        // view attached.
                        if (type == LeaveListType.AUDITING) {
                            if (getLeaveListResult.getPagination() != null)
                                LeaveManager.getInstance()
                                        .setPendingCount(getLeaveListResult.getPagination().getRowCount());
                            else
                                LeaveManager.getInstance()
                                        .setPendingCount(0);
                        }
                        // Incremented before the view check, so paging advances even if the result
                        // is never shown.
                        pageIndex++;
                        if (isViewAttached()) {
                            // The empty state appears only for an empty first page; an empty later
                            // page takes the content branch instead.
                            if (CheckUtils.isEmpty(getLeaveListResult.getItems()) && !loading) {
                                getView().setData(getLeaveListResult);
                                getView().showAllLoaded();
                                getView().showEmpty();
                            } else {
                                getView().showContent();
                                getView().setData(getLeaveListResult);
                                if (getLeaveListResult.getPagination() != null)
                                    totalPages = getLeaveListResult.getPagination().getTotalPage();
                                // Example: with totalPages 3, the third successful response raises
                                // pageIndex to 3 and all-loaded is shown. A response without
                                // pagination keeps the previous total.
                                if (pageIndex == totalPages)
                                    getView().showAllLoaded();
                            }
                        }
                        loading = true;
                    }

                    @Override
                    public void onApiError(int code, String msg) {
                        super.onApiError(code, msg);
                        // Before the first page, the error fills the screen; afterwards only a
                        // toast appears, and the other error callbacks follow the same split.
                        if (loading) {
                            if (isViewAttached())
                                getView().toastMessage(msg);
                        } else {
                            if (isViewAttached())
                                getView().showError(msg);
                        }
                    }

                    @Override
                    public void onConnectError() {
                        super.onConnectError();
                        if (loading) {
                            if (isViewAttached())
                                getView().toastMessage(R.string.error_network_unavailable);
                        } else {
                            if (isViewAttached())
                                getView().showNoNetWork();
                        }
                    }

                    @Override
                    public void onConnectTimeout() {
                        super.onConnectTimeout();
                        if (loading) {
                            if (isViewAttached())
                                getView().toastMessage(R.string.network_time_out_retry);
                        } else {
                            if (isViewAttached())
                                getView().showError(R.string.network_time_out_retry);
                        }
                    }

                    @Override
                    public void onOtherError(Throwable e) {
                        super.onOtherError(e);
                        if (loading) {
                            if (isViewAttached())
                                getView().toastMessage(R.string.unknown_error);
                        } else {
                            if (isViewAttached())
                                getView().showError(R.string.unknown_error);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached() && !loading)
                            getView().showLoading();
                    }
                }));
    }


}
