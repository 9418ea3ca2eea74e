package cn.com.obmenix.pm.leave;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.leave.entity.LeaveAction;
import cn.com.obmenix.pm.leave.entity.LeaveCommentEntity;
import cn.com.obmenix.pm.leave.entity.LeaveConcern;
import cn.com.obmenix.pm.leave.entity.LeaveCreate;
import cn.com.obmenix.pm.leave.entity.LeaveDetail;
import cn.com.obmenix.pm.leave.entity.LeaveListEntity;
import cn.com.obmenix.pm.leave.entity.LeaveListType;
import cn.com.obmenix.pm.leave.entity.LeaveUploadResult;
import cn.com.obmenix.pm.leave.entity.Type;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewExtensionManager;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.functions.Func1;

/**
 * 请假管理器
 */
public class LeaveManager {
    /**
     * Lazily created singleton, built on the first getInstance call under a lock on the class.
     */
    public static LeaveManager instance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from building two instances.
     */
    public static LeaveManager getInstance() {
        if (instance == null) {
            synchronized (LeaveManager.class) {
                if (instance == null) {
                    instance = new LeaveManager();
                }
            }
        }
        return instance;
    }

    /**
     * leaveType, startNoon and endNoon must be non-null or this throws before any request.
     * Optional keys are added only when StringUtils.isEmpty returns false for them. approveListStr is
     * always sent.
     */
    public Observable<LeaveDetail> createLeave2(LeaveCreate leaveCreate) {
        final Map<String, String> map = new HashMap<>();
        map.put("userId", leaveCreate.getUserId());
        map.put("type", String.valueOf(leaveCreate.getLeaveType()
                .getCode()));
        map.put("startDate", leaveCreate.getStartDate());
        map.put("startNoon", String.valueOf(leaveCreate.getStartNoon()
                .getType()));
        map.put("endDate", leaveCreate.getEndDate());
        map.put("endNoon", String.valueOf(leaveCreate.getEndNoon()
                .getType()));
        map.put("day", String.valueOf(leaveCreate.getDay()));
        if (!StringUtils.isEmpty(leaveCreate.getRemarks())) map.put("remarks",
                leaveCreate.getRemarks());
        if (!StringUtils.isEmpty(leaveCreate.getAttachName())) {
            map.put("attachName", leaveCreate.getAttachName());
        }
        // attachSize is sent only together with attachUrl; a name without a URL sends just the
        // name.
        if (!StringUtils.isEmpty(leaveCreate.getAttachUrl())) {
            map.put("attachUrl", leaveCreate.getAttachUrl());
            map.put("attachSize", String.valueOf(leaveCreate.getAttachSize()));
        }
        map.put("approveListStr", leaveCreate.getApproveListStr());
        if (!StringUtils.isEmpty(leaveCreate.getCcListStr())) {
            map.put("ccListStr", leaveCreate.getCcListStr());
        }
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .createLeave(map)
                .compose(Transformers.<LeaveDetail>sTransformer())
                .compose(Transformers.<LeaveDetail>switchSchedulers());
    }

    /**
     * Sends id, by (the current user) and action; opinion and transferUserId are added only when
     * non-empty, and action must be non-null.
     */
    public Observable<LeaveDetail> auditLeave2(long leaveId, LeaveAction action,
                                               String transfer, String remarks) {
        final Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(leaveId));
        map.put("by", PmApp.currentUserId());
        map.put("action", action.getAction());
        if (!StringUtils.isEmpty(remarks)) {
            map.put("opinion", remarks);
        }
        if (!StringUtils.isEmpty(transfer)) {
            map.put("transferUserId", transfer);
        }
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .auditLeave(map)
                .compose(Transformers.<LeaveDetail>sTransformer())
                .map(new Func1<LeaveDetail, LeaveDetail>() {
                    @Override public LeaveDetail call(LeaveDetail leaveDetail) {
                        // Runs only on a successful reply. The count drops by one and is floored
                        // at zero: 3 becomes 2, while 0 would go to -1 and be reset to 0. The
                        // badge is then posted.
                        if (pendingCount.decrementAndGet() < 0) {
                            pendingCount.set(0);
                        }
                        NewExtensionManager.postBadge("native://leave", pendingCount.get());
                        return leaveDetail;
                    }
                })
                .compose(Transformers.<LeaveDetail>switchSchedulers());
    }

    /**
     * Parameter order differs from LeaveApi.comment: url and name here go on as attachUrl and
     * attachName, so callers pass url before name.
     */
    public Observable<NoBodyEntity> addComment(long leaveId, String content, String url,
                                               String name, String size) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .comment(leaveId, content, PmApp.currentUserId(), name, url, size)
                .compose(Transformers.<NoBodyEntity>sTransformer())
                .compose(Transformers.<NoBodyEntity>switchSchedulers());
    }

    /**
     * Deletion always acts as the current user.
     */
    public Observable<NoBodyEntity> deleteComment2(long leaveId, int commentId) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .deleteComment(leaveId, commentId, PmApp.currentUserId())
                .compose(Transformers.<NoBodyEntity>sTransformer())
                .compose(Transformers.<NoBodyEntity>switchSchedulers());
    }

    /**
     * Page number and size are passed straight through, with no default page size as in the list
     * helpers.
     */
    public Observable<LeaveCommentEntity> getLeaveComments(long leaveId, int currentPage,
                                                           int pageSize) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .getLeaveComment(leaveId, currentPage, pageSize)
                .compose(Transformers.<LeaveCommentEntity>sTransformer())
                .compose(Transformers.<LeaveCommentEntity>switchSchedulers());
    }

    /**
     * Cache of leave types; null until loadLeaveTypes stores the first non-empty reply.
     */
    public ArrayList<Type> leaveTypes;

    /**
     * Returns the cache as it is now. When it is null or empty, this starts an asynchronous load
     * but still returns that null or empty value, so a first caller gets nothing and must listen
     * on RxBus key "tag_leave_type_dict" for the list.
     */
    public ArrayList<Type> getLeaveTypes() {
        if (leaveTypes == null || leaveTypes.isEmpty()) {
            loadLeaveTypes();
        }
        return leaveTypes;
    }

    public void loadLeaveTypes() {
        getInstance().requestLeaveTypes()
                .subscribe(new RxHttpSubscriber<List<Type>>() {
                    @Override public void onNext(List<Type> types) {
                        super.onNext(types);
                        // A null or empty reply keeps the old cache and sends no event.
                        if (types == null || types.isEmpty()) {
                            return;
                        }
                        // The reply list is cast to ArrayList before caching, then broadcast on
                        // the RxBus key that getLeaveTypes callers wait on.
                        leaveTypes = (ArrayList<Type>) types;
                        RxBus.get()
                                .withKey("tag_leave_type_dict")
                                .send(leaveTypes);
                    }
                });
    }

    public final Observable<List<Type>> requestLeaveTypes() {
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .getLeaveTypeList()
                .compose(Transformers.<List<Type>>sTransformer())
                .compose(Transformers.<List<Type>>switchSchedulers());
    }

    /**
     * Counter behind the leave badge; refreshPendingCount, auditLeave2 and setPendingCount write
     * it, and each write is followed by a badge post.
     */
    public AtomicInteger pendingCount = new AtomicInteger(0);

    public int getPendingCount() {
        return pendingCount.get();
    }

    /**
     * Requests page 1 of the AUDITING list with the default page size of 10, but takes the count
     * from the pagination row count rather than from the returned items. A reply without
     * pagination sets the count to 0.
     */
    public void refreshPendingCount() {
        getLeaveListDefault(PmApp.currentUserId(), LeaveListType.AUDITING, 1).subscribe(
                new RxHttpSubscriber<LeaveListEntity>() {
                    @Override public void onNext(LeaveListEntity leaveListEntity) {
                        super.onNext(leaveListEntity);

                        if (leaveListEntity.getPagination() != null) {
                            final int rowCount = leaveListEntity.getPagination().getRowCount();
                            pendingCount.set(rowCount);
                        } else {
                            pendingCount.set(0);
                        }
                        NewExtensionManager.postBadge("native://leave", pendingCount.get());
                    }
                });
    }

    public void markLeaveTabViewed() {
        AppClient.getInstance()
                .getModuleManager()
                .markViewed("leave");
    }

    /**
     * Fixes the page size at 10.
     */
    public Observable<LeaveListEntity> getLeaveListDefault(String userId, LeaveListType type,
                                                           int page) {
        return getLeaveListPaged(userId, type, page, 10);
    }

    public Observable<LeaveListEntity> getLeaveListPaged(String userId, LeaveListType type, int page,
                                                         int pageSize) {
        // Passes null start and end dates, which Retrofit leaves out of the query.
        return queryLeaveList(userId, type, page, pageSize, null, null);
    }

    public Observable<LeaveConcern> getDefaultConcern2() {
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .getDefaultConcern(PmApp.currentUserId())
                .compose(Transformers.<LeaveConcern>sTransformer())
                .compose(Transformers.<LeaveConcern>switchSchedulers());
    }

    public Observable<LeaveDetail> getLeaveDetail(long leaveId) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .getLeaveDetails(leaveId)
                .compose(Transformers.<LeaveDetail>sTransformer())
                .compose(Transformers.<LeaveDetail>switchSchedulers());
    }

    /**
     * type must be non-null, since its getType() value becomes the type query parameter.
     */
    public Observable<LeaveListEntity> queryLeaveList(String userId, LeaveListType type, int page,
                                                      int pageSize, String startDate,
                                                      String endDate) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .getLeaveList(type.getType(), userId, page, pageSize, startDate, endDate)
                .compose(Transformers.<LeaveListEntity>sTransformer())
                .compose(Transformers.<LeaveListEntity>switchSchedulers());
    }

    /**
     * Cancels as the current user; remarks may be null, in which case Retrofit omits that field.
     */
    public Observable<Long> cancelLeave2(long leaveId, String remarks) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .cancelLeave(leaveId, PmApp.currentUserId(), remarks)
                .compose(Transformers.<Long>sTransformer())
                .compose(Transformers.<Long>switchSchedulers());
    }

    /**
     * Overwrites the count as given, with no floor at zero, then posts the badge.
     */
    public void setPendingCount(int pendingCount) {
        this.pendingCount.set(pendingCount);
        NewExtensionManager.postBadge("native://leave", this.pendingCount.get());
    }

    /**
     * Unlike cancel, discard sends only the leave id, with no user or remarks.
     */
    public Observable<NoBodyEntity> discardLeave2(long leaveId) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .discardLeave(leaveId)
                .compose(Transformers.<NoBodyEntity>sTransformer())
                .compose(Transformers.<NoBodyEntity>switchSchedulers());
    }

    /**
     * The file is sent as a form part named "file" with its own name and a multipart/form-data
     * media type. OkHttp reads the file only when the request body is written, so the file must
     * still exist when the Observable is subscribed.
     */
    public Observable<LeaveUploadResult> uploadLeaveFile2(File file) {
        final MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));

        return PmApp.getInstance()
                .getRetrofit()
                .create(LeaveApi.class)
                .uploadLeaveFile(part)
                .compose(Transformers.<LeaveUploadResult>sTransformer())
                .compose(Transformers.<LeaveUploadResult>switchSchedulers());
    }
}
