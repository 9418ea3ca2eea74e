/*
 * Wraps the meeting endpoints of MeetingApi and keeps the meeting badge in step with the newest
 * meeting start time seen. One shared instance comes from getInstance. Each request method builds
 * its parameters or JSON body, creates MeetingApi from the app's Retrofit instance, passes the
 * result through Transformers.sTransformer and returns the Observable for the caller to subscribe
 * to. createMeeting2 and addComment take FileUploadResult values of the kind uploadFile2 returns.
 * The badge code shares the preference keys lastMeetingTime and meetingNew, and handleMeetingEvent
 * relays server meeting events onto RxBus keys.
 */
package cn.com.obmenix.pm.meeting;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.manager.NewExtensionManager;
import cn.com.obmenix.pm.meeting.entity.MeetingCommentEntity;
import cn.com.obmenix.pm.meeting.entity.MeetingDetailEntity;
import cn.com.obmenix.pm.meeting.entity.MeetingListEntity;
import cn.com.obmenix.pm.meeting.entity.MeetingRoom;
import cn.com.obmenix.pm.meeting.entity.MeetingUsedEntity;
import cn.com.obmenix.pm.protocol.api.MeetingApi;
import cn.com.obmenix.pm.protocol.bean.FileUploadResult;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.upload.ProgressRequestBody;
import com.common.util.GsonUtil;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.utils.preferences.PreferencesUtil;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MeetingManager {

    /**
     * Set lazily by getInstance and never reset in this class.
     */
    public static MeetingManager instance;

    /**
     * Double-checked creation: the unlocked null check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from each creating an instance.
     */
    public static MeetingManager getInstance() {
        if (instance == null) {
            synchronized (MeetingManager.class) {
                if (instance == null) {
                    instance = new MeetingManager();
                }
            }
        }
        return instance;
    }

    /**
     * 会议列表
     */
    public Observable<MeetingListEntity> getMeetings2(int currentPage, int type, int pageSize, String query) {
        // currentPage, pageSize and userId are always sent. type is sent only when positive, so
        // passing 0, as the badge checks do, sends no type filter, and a non-empty query is sent
        // as theme.
        Map<String, Object> params = new HashMap<>();
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        // 当前登录用户
        params.put("userId", PmApp.currentUserId());
        if (type > 0) {
            params.put("type", type);
        }
        if (!StringUtils.isEmpty(query)) {
            params.put("theme", query);
        }

        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .getMeetings(params)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }


    /**
     * Fixed page size 20; for example, page 2 with type 0 and a null query sends only currentPage
     * 2, pageSize 20 and userId.
     */
    public Observable<MeetingListEntity> getMeetingsPage(int currentPage, int type, String query) {
        return getMeetings2(currentPage, type, 20, query);
    }

    /**
     * 会议室使用时间
     *
     * @param id   --会议室ID
     * @param date --时间
     */
    public Observable<List<MeetingUsedEntity>> getRoomUsedTime2(int id, String date) {

        // Unlike the other requests in this class, no switchSchedulers transformer is applied
        // here.
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .getRoomUsedTime(id, date)
                .compose(Transformers.sTransformer());
    }

    /**
     * 所有会议室
     */
    public Observable<List<MeetingRoom>> getRooms2() {
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .getRooms()
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }


    /**
     * 文件上传
     */
    public Observable<FileUploadResult> uploadFile2(String filePath, ProgressRequestBody.UploadCallback callback) {

        // The file goes through ProgressRequestBody, which also receives filePath and the
        // callback, and is sent as the multipart part named file under its own file name.
        File file = new File(filePath);
        ProgressRequestBody requestBody = new ProgressRequestBody(filePath, MediaType.parse("multipart/form-data"), file, callback);
        // MultipartBody.Part is used to send also the actual filename
        MultipartBody.Part partMap = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .uploadFile(partMap)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * theme, both times, room, address, creator and content are always written, while remindTime
     * and users are written only when non-empty. annexs is always an array, empty for an empty
     * list, and must not be null because it is iterated directly. creator comes from the argument,
     * not from the current user.
     */
    public Observable<Integer> createMeeting2(String theme, long startLongTime, long endLongTime,
                                             int roomId, String address, String creator, String content, String remindTime, List<String> users,
                                             List<FileUploadResult> annexs) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("theme", theme);
            jsonObject.put("startLongTime", startLongTime);
            jsonObject.put("endLongTime", endLongTime);
            jsonObject.put("roomId", roomId);
            jsonObject.put("address", address);
            jsonObject.put("creator", creator);
            jsonObject.put("content", content);
            if (!StringUtils.isEmpty(remindTime)) {
                jsonObject.put("remindTime", remindTime);
            }
            if (!CheckUtils.isEmpty(users)) {
                JSONArray jsonArray = new JSONArray();
                for (String u : users) {
                    jsonArray.put(u);
                }
                jsonObject.put("users", jsonArray);
            }
            // Each upload result is copied field by field, so only name, size and url reach the
            // server.
            JSONArray jsonArray = new JSONArray();
            for (FileUploadResult ur : annexs) {
                JSONObject jo = new JSONObject();
                jo.put("name", ur.getName());
                jo.put("size", ur.getSize());
                jo.put("url", ur.getUrl());
                jsonArray.put(jo);
            }
            jsonObject.put("annexs", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .createMeeting(requestBody)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * 操作会议
     */
    public Observable<NoBodyEntity> operateMeeting2(int id, int operator, String remark) {
        // operator and remark pass straight through, together with the meeting id and the current
        // user id.
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .operateMeeting(id, PmApp.currentUserId(), operator, remark)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * 添加会议人员
     */
    public Observable<Long> addUsers3(int id, List<String> userIds) {
        // users is made by serializing the id list with GsonUtil and parsing it back into a
        // JSONArray, so it holds the ids as JSON strings; by is the current user.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            JSONArray jsonArray = new JSONArray(GsonUtil.toJson2(userIds));
            jsonObject.put("users", jsonArray);
            jsonObject.put("by", PmApp.currentUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .addUsers(requestBody)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * 签到
     *
     * @param id       会议ID
     */
    public Observable<NoBodyEntity> signMeeting2(int id, int operator) {
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .signMeeting(id, PmApp.currentUserId(), operator)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * @param meetingId     会议ID
     * @param pageSize      每页显示条数
     * @param currentPage   当前第几页
     */
    public Observable<MeetingCommentEntity> getMeetingComments(int meetingId, int pageSize, int currentPage) {
        // Arguments go in the order meeting id, page size, page number, unlike getMeetings2, which
        // takes the page first.
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .getMeetingComment(meetingId, pageSize, currentPage)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * 添加评论
     *
     * @param meetingId 会议ID
     */
    public Observable<NoBodyEntity> addComment(int meetingId, String content, FileUploadResult annex) {

        // The single optional attachment is wrapped into a list; with no annex, annexs is left out
        // of the body entirely.
        List<FileUploadResult> annexs = new ArrayList<>();
        if (annex != null) {
            annexs.add(annex);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("meetingId", meetingId);
            jsonObject.put("content", content);
            jsonObject.put("userId", PmApp.currentUserId());
            if (annex != null) {
                jsonObject.put("annexs", GsonUtil.toJson2(annexs));

                // The annexs value the body ends up with is a one-element JSON array holding an
                // object with name, size and url.
                JSONArray annexJs = new JSONArray();
                JSONObject annexObject = new JSONObject();
                annexObject.put("name", annex.getName());
                annexObject.put("size", annex.getSize());
                annexObject.put("url", annex.getUrl());
                annexJs.put(annexObject);
                jsonObject.put("annexs", annexJs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .comment(requestBody)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * 删除评论
     */
    public Observable<NoBodyEntity> deleteComment3(int meetingId, int commentId) {
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .deleteComment(meetingId, commentId, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * 获取会议详情
     */
    public Observable<MeetingDetailEntity> getMeetingDetail2(int id) {
        // Sends the current user id with the meeting id; handleMeetingEvent reuses this call for
        // change events.
        return PmApp.getInstance().getRetrofit()
                .create(MeetingApi.class)
                .getMeetingDetail(id, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }


    /**
     * Dispatches on the event name. add reruns the newest-meeting check and sends the list under
     * tag_meeting_new, and change fetches the detail and sends it under tag_meeting_change. cancel
     * and delete send only the id under their tags, with no request, and any other name is
     * ignored.
     */
    public void handleMeetingEvent(int meetingId, String event) {

        if (TextUtils.equals("add", event)) {
            // Fetches page 1 with one meeting and no filters. A newer start time than
            // lastMeetingTime sets the flag and badge, and an older one resets both. An equal time
            // posts no badge, unlike checkNewMeetings.
            getMeetings2(1, 0, 1, null).compose(PmRxLifecycleSubject.bindUntilLogout()).map(new Func1<MeetingListEntity, MeetingListEntity>() {
                @Override
                public MeetingListEntity call(MeetingListEntity meetingListEntity) {

                    long lastTime = PreferencesUtil.get("lastMeetingTime", 0L);
                    if (!CheckUtils.isEmpty(meetingListEntity.getMeetings())) {
                        if (meetingListEntity.getMeetings().get(0).getStartLongTime() > lastTime) {
                            PreferencesUtil.put("lastMeetingTime", meetingListEntity.getMeetings().get(0).getStartLongTime());
                            PreferencesUtil.put("meetingNew", true);
                            NewExtensionManager.postBadge("native://meeting", 1);
                        } else if (meetingListEntity.getMeetings().get(0).getStartLongTime() < lastTime) {
                            PreferencesUtil.put("lastMeetingTime", meetingListEntity.getMeetings().get(0).getStartLongTime());
                            PreferencesUtil.put("meetingNew", false);
                            NewExtensionManager.postBadge("native://meeting", 0);
                        }
                    }
                    return meetingListEntity;
                }
            }).subscribe(new RxHttpSubscriber<MeetingListEntity>() {
                @Override
                public boolean toastError() {
                    return false;
                }

                @Override
                public void onNext(MeetingListEntity meetingListEntity) {
                    super.onNext(meetingListEntity);
                    // Only a non-empty list is sent on the bus, so listeners never get an add
                    // event without a meeting.
                    if (!CheckUtils.isEmpty(meetingListEntity.getMeetings())) {
                        RxBus.get().withKey("tag_meeting_new").send(meetingListEntity);
                    }
                }
            });
        } else if (TextUtils.equals("change", event)) {
            getMeetingDetail2(meetingId).compose(PmRxLifecycleSubject.bindUntilLogout()).subscribe(new RxHttpSubscriber<MeetingDetailEntity>() {
                @Override
                public boolean toastError() {
                    return false;
                }

                @Override
                public void onNext(MeetingDetailEntity meetingDetailEntity) {
                    super.onNext(meetingDetailEntity);
                    RxBus.get().withKey("tag_meeting_change").send(meetingDetailEntity);
                }
            });
        } else if (TextUtils.equals("cancel", event)) {
            // No request is made: listeners receive just the meeting id.
            RxBus.get().withKey("tag_meeting_cancel").send(meetingId);
        } else if (TextUtils.equals("delete", event)) {
            RxBus.get().withKey("tag_meeting_delete").send(meetingId);
        }
    }

    public void checkNewMeetings() {
        // observeOn io moves the map below, with its preference writes and badge posts, onto the
        // io scheduler. For example, with 1000 stored, a newest start of 2000 stores 2000, sets
        // meetingNew and posts 1, while 500 stores 500 and posts 0. Equal times repost the badge
        // from meetingNew.
        getMeetings2(1, 0, 1, null).compose(PmRxLifecycleSubject.bindUntilLogout()).observeOn(Schedulers.io()).map(new Func1<MeetingListEntity, MeetingListEntity>() {
            @Override
            public MeetingListEntity call(MeetingListEntity meetingListEntity) {

                long lastTime = PreferencesUtil.get("lastMeetingTime", 0L);
                if (!CheckUtils.isEmpty(meetingListEntity.getMeetings())) {
                    if (meetingListEntity.getMeetings().get(0).getStartLongTime() > lastTime) {
                        PreferencesUtil.put("lastMeetingTime", meetingListEntity.getMeetings().get(0).getStartLongTime());
                        PreferencesUtil.put("meetingNew", true);
                        NewExtensionManager.postBadge("native://meeting", 1);
                    } else if (meetingListEntity.getMeetings().get(0).getStartLongTime() < lastTime) {
                        PreferencesUtil.put("lastMeetingTime", meetingListEntity.getMeetings().get(0).getStartLongTime());
                        PreferencesUtil.put("meetingNew", false);
                        NewExtensionManager.postBadge("native://meeting", 0);
                    } else {
                        NewExtensionManager.postBadge("native://meeting", isMeetingNew() ? 1 : 0);
                    }
                }
                return meetingListEntity;
            }
        }).subscribe(new RxHttpSubscriber<MeetingListEntity>() {
            @Override
            public boolean toastError() {
                return false;
            }
        });
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean isMeetingNew() {
        return PreferencesUtil.get("meetingNew", false);
    }

    /**
     * Never moves the time back: with 2000 stored, a time of 2000 or 3000 is stored and clears the
     * flag and badge, while 1500 changes nothing.
     */
    public void updateLastMeetingTime(long time) {
        long lastTime = PreferencesUtil.get("lastMeetingTime", 0L);
        if (time >= lastTime) {
            PreferencesUtil.put("lastMeetingTime", time);
            PreferencesUtil.put("meetingNew", false);
            NewExtensionManager.postBadge("native://meeting", 0);
        }
    }

}
