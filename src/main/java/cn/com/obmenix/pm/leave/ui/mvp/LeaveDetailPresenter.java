/*
 * Drives the leave detail screen: it loads one leave, and approves, cancels or discards it through
 * LeaveManager. loadDetail moves the view between its loading, content and error states. Each of
 * the three actions shows a progress dialog, toasts on success and reports back to the view.
 * Approval and cancellation results are also sent on RxBus under string keys to any subscribers of
 * those keys. Nothing reaches the view or the bus once the view is detached.
 */
package cn.com.obmenix.pm.leave.ui.mvp;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.leave.LeaveManager;
import cn.com.obmenix.pm.leave.entity.LeaveAction;
import cn.com.obmenix.pm.leave.entity.LeaveDetail;

import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.michaelflisar.rxbus2.RxBus;

import retrofit2.converter.gson.NoBodyEntity;

public class LeaveDetailPresenter extends BasePresenter<LeaveDetailView> {

    @Override
    public void attachView(LeaveDetailView view) {
        super.attachView(view);

        // Runs on every attach, before any request is made.
        LeaveManager.getInstance().markLeaveTabViewed();
    }

    /**
     * action, approveReason and copyReason go to auditLeave2 unchanged. The updated detail
     * returned replaces the view's data.
     */
    public void approveLeave(long leaveId, LeaveAction action, String approveReason, String copyReason) {
        addSubscription(LeaveManager.getInstance().auditLeave2(leaveId, action, approveReason, copyReason)
                .subscribe(new RxHttpSubscriber<LeaveDetail>() {
                    @Override
                    public void onNext(LeaveDetail data) {
                        super.onNext(data);

                        if (isViewAttached()) {
                            getView().toastMessage(R.string.message_submit_ok);
                            getView().setData(data);
                            // Sent only while the view is attached, so a result arriving after
                            // detach is neither shown nor broadcast.
                            RxBus.get().withKey("tag_leave_approval").send(data);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (isViewAttached())
                            getView().dismissProgressBar();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached())
                            getView().showProgressBar(R.string.message_submit_waiting);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                }));
    }

    public void cancelLeave(long itemId, String cancelRequest) {
        addSubscription(LeaveManager.getInstance().cancelLeave2(itemId, cancelRequest).subscribe(new RxHttpSubscriber<Long>() {
            @Override
            public void onNext(Long data) {
                super.onNext(data);

                if (isViewAttached()) {
                    getView().toastMessage(R.string.message_leave_cancel_success);
                    getView().onCancelLeaveSuccess();
                    // The returned Long is sent as a string under tag_leave_new_cancel, so 42 is
                    // sent as "42".
                    RxBus.get().withKey("tag_leave_new_cancel").send(String.valueOf(data));
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (isViewAttached())
                    getView().dismissProgressBar();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isViewAttached())
                    getView().showProgressBar(R.string.message_submit_waiting);
            }

            @Override
            public boolean toastError() {
                return true;
            }
        }));
    }

    /**
     * Uses the content-state callbacks instead of a progress dialog: showLoading on start, then
     * showContent on success or showError on failure.
     */
    public void loadDetail(long itemId) {
        addSubscription(LeaveManager.getInstance().getLeaveDetail(itemId)
                .subscribe(new RxHttpSubscriber<LeaveDetail>() {
                    @Override
                    public void onNext(LeaveDetail data) {
                        super.onNext(data);

                        if (isViewAttached()) {
                            getView().setData(data);
                            getView().showContent();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isViewAttached())
                            getView().showError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached())
                            getView().showLoading();
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                }));
    }

    /**
     * The server returns no body, so only success is reported to the view and nothing is broadcast
     * on RxBus.
     */
    public void undoLeave(long itemId) {
        addSubscription(LeaveManager.getInstance().discardLeave2(itemId)
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity data) {
                        super.onNext(data);

                        if (isViewAttached()) {
                            getView().toastMessage(R.string.message_leave_abort_success);
                            getView().onUndoLeaveSuccess();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (isViewAttached())
                            getView().dismissProgressBar();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached())
                            getView().showProgressBar(R.string.message_submit_waiting);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                }));
    }
}
