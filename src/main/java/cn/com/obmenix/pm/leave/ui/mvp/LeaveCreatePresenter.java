/*
 * Builds and submits a new leave request, and loads the default approvers and copy recipients for
 * the create screen. submitLeave turns the screen's calendars and half-day choices into a
 * LeaveCreate. It either creates the leave directly or, when a file is attached, first uploads the
 * file and then creates the leave with the upload's name, size and URL. fetchDefaultConcern
 * fetches the default concern, splits its comma-joined strings into approveList and ccList through
 * loadConcern, and hands both lists to the view. Each request shows a progress dialog on start,
 * hides it on completion, and touches the view only while it is attached.
 */
package cn.com.obmenix.pm.leave.ui.mvp;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.leave.LeaveManager;
import cn.com.obmenix.pm.leave.entity.LeaveConcern;
import cn.com.obmenix.pm.leave.entity.LeaveCreate;
import cn.com.obmenix.pm.leave.entity.LeaveDetail;
import cn.com.obmenix.pm.leave.entity.LeaveNoon;
import cn.com.obmenix.pm.leave.entity.LeaveUploadResult;
import cn.com.obmenix.pm.leave.entity.Type;
import cn.com.obmenix.util.DateTimeUtils;

import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class LeaveCreatePresenter extends BasePresenter<LeaveCreateView> {
    /**
     * Filled only by loadConcern. submitLeave takes its lists as parameters and never reads these
     * fields.
     */
    public List<String> approveList;
    public List<String> ccList;

    public void submitLeave(Type type, Calendar startCal, int startNoon, Calendar endCal, int endNoon, double day,
                            String remarks, File attachFile, List<String> approveList, List<String> ccList) {
        final LeaveCreate leaveCreate = new LeaveCreate();
        leaveCreate.setUserId(PmApp.currentUserId());
        // Only the date part of each calendar is sent, so any time of day in startCal or endCal is
        // dropped.
        leaveCreate.setStartDate(DateTimeUtils.formatTime(startCal.getTimeInMillis(), "yyyy-MM-dd"));
        // 0 means morning, and any other value, such as 1, means afternoon. endNoon follows the
        // same rule.
        leaveCreate.setStartNoon(startNoon == 0 ? LeaveNoon.MORNING : LeaveNoon.AFTERNOON);
        leaveCreate.setEndDate(DateTimeUtils.formatTime(endCal.getTimeInMillis(), "yyyy-MM-dd"));
        leaveCreate.setEndNoon(endNoon == 0 ? LeaveNoon.MORNING : LeaveNoon.AFTERNOON);
        leaveCreate.setDay(day);
        leaveCreate.setLeaveType(type);
        leaveCreate.setRemarks(remarks);
        // Approvers are sent joined by commas, so ["a", "b"] becomes "a,b".
        leaveCreate.setApproveListStr(TextUtils.join(",", approveList));
        // Copy recipients are optional. When CheckUtils reports the list empty, the cc field is
        // left unset instead of being sent as an empty string.
        if (!CheckUtils.isEmpty(ccList))
            leaveCreate.setCcListStr(TextUtils.join(",", ccList));

        if (attachFile != null) {
            // The local file name and size are set first and are overwritten with the server's
            // values once the upload succeeds.
            leaveCreate.setAttachName(attachFile.getName());
            leaveCreate.setAttachSize(attachFile.length());
            // upload the attachment first, then create the leave with the uploaded file's info
            addSubscription(LeaveManager.getInstance().uploadLeaveFile2(attachFile)
                    .flatMap(new Func1<LeaveUploadResult, Observable<LeaveDetail>>() {
                        @Override
                        public Observable<LeaveDetail> call(LeaveUploadResult attachResult) {
                            // Runs only after a successful upload. If the upload fails,
                            // createLeave2 is never called and the error goes straight to the
                            // subscriber below.
                            leaveCreate.setAttachName(attachResult.getName());
                            leaveCreate.setAttachSize(attachResult.getSize());
                            leaveCreate.setAttachUrl(attachResult.getUrl());
                            return LeaveManager.getInstance().createLeave2(leaveCreate);
                        }
                    })
                    .subscribe(new RxHttpSubscriber<LeaveDetail>() {
                        @Override
                        public void onNext(LeaveDetail data) {
                            super.onNext(data);

                            // The result is dropped if the view detached while the request was
                            // running.
                            if (isViewAttached()) {
                                getView().toastMessage(R.string.message_submit_ok);
                                getView().onCreateLeaveSuccess(data);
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
        } else {
            // Without an attachment the leave is created directly, and the subscriber behaves the
            // same as in the upload branch.
            addSubscription(LeaveManager.getInstance().createLeave2(leaveCreate)
                    .subscribe(new RxHttpSubscriber<LeaveDetail>() {
                        @Override
                        public void onNext(LeaveDetail data) {
                            super.onNext(data);

                            if (isViewAttached()) {
                                getView().toastMessage(R.string.message_submit_ok);
                                getView().onCreateLeaveSuccess(data);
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

    /**
     * Both lists are replaced with new ones on every call, so a null concern or empty fields leave
     * them empty, never null. String.split drops trailing empty parts, so "a,b," gives [a, b],
     * while ",a" gives ["", a].
     */
    public final void loadConcern(LeaveConcern concern) {
        this.approveList = new ArrayList<>();
        if (concern != null && !StringUtils.isEmpty(concern.getApproveListStr())) {
            String[] array = concern.getApproveListStr().split(",");

            Collections.addAll(this.approveList, array);
        }

        this.ccList = new ArrayList<>();
        if (concern != null && !StringUtils.isEmpty(concern.getCcListStr())) {
            String[] array = concern.getCcListStr().split(",");
            Collections.addAll(this.ccList, array);
        }
    }

    public void fetchDefaultConcern() {
        addSubscription(LeaveManager.getInstance().getDefaultConcern2()
                .subscribe(new RxHttpSubscriber<LeaveConcern>() {
                    @Override
                    public void onNext(LeaveConcern concern) {
                        super.onNext(concern);

                        // Runs whether or not the view is attached, so the fields are updated even
                        // when the view has gone.
                        loadConcern(concern);
                        if (isViewAttached())
                            getView().onDefaultConcern(approveList, ccList);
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
                            getView().showProgressBar(R.string.message_loading);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                }));
    }
}
