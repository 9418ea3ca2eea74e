/*
 * Uploads files to group file storage and wraps the server's group file list, rename and delete
 * calls. enqueueUpload inserts a GroupFileUploadInfo row, and that row id becomes the shared key:
 * the listener goes into uploadCallbacks, the Retrofit call into activeCalls, and the same id is
 * the ProgressRequestBody tag. UploadRequestCallBack serves as both the Retrofit callback and the
 * progress listener; it writes each status change to the row and forwards events to the listener
 * stored under that key. The statuses written are 0 on insert, 3 while sending or retried, -3
 * after success, -1 on error and 5 on cancel. Per-group badge flags are kept in a separate table.
 */
package cn.com.obmenix.pm.manager;

import android.text.TextUtils;
import android.util.LongSparseArray;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.event.GroupFileEvent;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.GroupFileBadgeDao;
import cn.com.obmenix.pm.greendao.GroupFileUploadInfoDao;
import cn.com.obmenix.pm.greendao.entity.GroupFileBadge;
import cn.com.obmenix.pm.greendao.entity.GroupFileUploadInfo;
import cn.com.obmenix.pm.protocol.api.GroupFileApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.FileEntity;
import cn.com.obmenix.pm.protocol.bean.GroupFilePage;
import cn.com.obmenix.util.DateTimeUtils;

import com.common.http.BaseModel;
import com.common.http.Transformers;
import com.common.upload.ProgressRequestBody;
import com.common.util.FuzzyDateTimeFormatter;
import com.liulishuo.filedownloader.util.Utils;
import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.functions.Func1;

public class GroupFileManager extends AppBaseManager {

    // 上传回调
    private final LongSparseArray<ProgressRequestBody.UploadCallback> uploadCallbacks = new LongSparseArray<>();
    /**
     * In-flight upload calls by row id. Entries are removed when Retrofit reports a response or a
     * failure, so the size counts uploads still pending.
     */
    private final LongSparseArray<Call<BaseModel<FileEntity>>> activeCalls = new LongSparseArray<>();

    public GroupFileManager(String name) {
        super(name);
    }

    @Override
    public void initialize() {

    }

    /**
     * Only listeners are dropped; calls keep running and their row updates still happen.
     */
    public void clearCallbacks() {
        uploadCallbacks.clear();
    }

    // 取消上传任务
    public void cancelCall(long id) {
        // The cancel is reported through onFailure, which removes the entry and sets status 5.
        Call<BaseModel<FileEntity>> call = activeCalls.get(id);
        if (call != null) {
            call.cancel();
        }
    }

    public int getActiveCallCount() {
        return activeCalls.size();
    }

    /**
     * Lets a screen attach a listener to an existing id, for example before retryUpload, which
     * does not register one itself.
     */
    public void putCallback(Long id, ProgressRequestBody.UploadCallback callback) {
        uploadCallbacks.put(id, callback);
    }

    @Override
    public void release() {
        uploadCallbacks.clear();
        cancelAllCalls();
        activeCalls.clear();
    }

    /**
     * Listeners are cleared before cancelling, so the resulting onFailure calls still mark rows
     * with status 5 but notify nobody.
     */
    public void cancelAllCalls() {
        int sz = activeCalls.size();
        clearCallbacks();
        if (sz == 0) return;
        for (int i = 0; i < sz; i++) {
            Call<BaseModel<FileEntity>> call = activeCalls.valueAt(i);
            call.cancel();
        }
        activeCalls.clear();
    }


    /**
     * Size is taken from the file at enqueue time. The listener is stored before startUpload so
     * the first progress event finds it. Returns the row id that cancelCall and putCallback need.
     */
    public long enqueueUpload(String filePath, Contact.Type type, String groupId, ProgressRequestBody.UploadCallback onProgressUpdate) {
        File source = new File(filePath);
        GroupFileUploadInfo upload = new GroupFileUploadInfo();
        upload.setStatus(0);
        upload.setPath(filePath);
        upload.setFileName(source.getName());
        upload.setGid(groupId);
        upload.setType(type.toString());
        upload.setOwnUid(PmApp.currentUserId());
        upload.setSize(source.length());
        upload.setTime(System.currentTimeMillis());
        DaoSession daoSession = new DaoMaster(getWritableDb()).newSession();
        long id = daoSession.getGroupFileUploadInfoDao().insert(upload);
        uploadCallbacks.put(id, onProgressUpdate);
        startUpload(id, upload);
        return id;
    }

    /**
     * Reuses the existing row id, so the new call replaces the old entry in activeCalls, and any
     * listener still under that id receives the events. Refreshing time moves the row to the end
     * of queryUploadInfos' ordering.
     */
    public long retryUpload(GroupFileUploadInfo uploadInfo) {
        uploadInfo.setStatus(3);
        uploadInfo.setPercent(0);
        uploadInfo.setTime(System.currentTimeMillis());
        DaoSession daoSession = new DaoMaster(getWritableDb()).newSession();
        daoSession.getGroupFileUploadInfoDao().update(uploadInfo);
        startUpload(uploadInfo.getId(), uploadInfo);
        return uploadInfo.getId();
    }

    private void startUpload(final long key, GroupFileUploadInfo upload) {
        File source = new File(upload.getPath());
        String fileName = upload.getFileName();
        // Each form field is sent as its own part. The length is measured again here, so it can
        // differ from the stored size if the file changed since enqueue.
        RequestBody userId = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                PmApp.currentUserId());
        RequestBody gType = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                upload.getType());
        RequestBody gId = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                upload.getGid());
        RequestBody length = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                String.valueOf(source.length()));

        UploadRequestCallBack callback = new UploadRequestCallBack(upload);

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(
                key,
                MediaType.parse("multipart/form-data"),
                source,
                callback);
        MultipartBody.Part fileUpload = MultipartBody.Part.createFormData("file", fileName, progressRequestBody);
        Call<BaseModel<FileEntity>> call = PmApp.getInstance().getRetrofit().create(GroupFileApi.class)
                .uploadFile(userId, gType, gId, length, fileUpload);
        // Stored before enqueue so that cancelCall can reach the call before any callback fires.
        activeCalls.put(key, call);
        call.enqueue(callback);
    }

    /**
     * Appends userId and fileId as query parameters to the base address from ApiUrlBuilder.
     */
    public String buildFileUrl(String docId) {

        return String.format("%s?userId=%s&fileId=%s", ApiUrlBuilder.buildUrl(39), PmApp.currentUserId(), docId);
    }

    /**
     * Lists this user's uploads for one group that have not finished successfully, oldest first by
     * time; status -3, written after success, is excluded.
     */
    public List<GroupFileUploadInfo> queryUploadInfos(String groupId, String gType) {
        DaoSession daoSession = new DaoMaster(getWritableDb()).newSession();
        QueryBuilder<GroupFileUploadInfo> queryBuilder = daoSession.getGroupFileUploadInfoDao()
                .queryBuilder();
        queryBuilder.where(GroupFileUploadInfoDao.Properties.OwnUid.eq(PmApp.currentUserId()),
                GroupFileUploadInfoDao.Properties.Status.notEq((byte) -3),
                GroupFileUploadInfoDao.Properties.Gid.eq(groupId),
                GroupFileUploadInfoDao.Properties.Type.eq(gType));

        queryBuilder.orderAsc(GroupFileUploadInfoDao.Properties.Time);
        return queryBuilder.list();
    }


    public Observable<NoBodyEntity> renameFile2(String fileId,String fileName){
        return PmApp.getInstance().getRetrofit().create(GroupFileApi.class).
                renameFile(PmApp.currentUserId(),fileId,fileName)
                .compose(Transformers.<NoBodyEntity>sTransformer())
                .compose(Transformers.<NoBodyEntity>switchSchedulers());
    }
    /**
     * Page size is fixed at 10, and keyword is sent only when non-empty. Before scheduling is
     * switched, each returned entity gets a formatted size, a fuzzy upload time parsed from the
     * yyyy-MM-dd HH:mm:ss string, and the uploader's display name.
     */
    public Observable<GroupFilePage> queryFiles2(String userId, Contact.Type type, String groupId, String key, int currentPage) {
        Map<String,String> params = new HashMap<>();
        params.put("userId",userId);
        params.put("gType",type.toString());
        params.put("gId",groupId);
        if(!TextUtils.isEmpty(key)){
            params.put("keyword",key);
        }
        params.put("currentPage",String.valueOf(currentPage));
        params.put("pageSize",String.valueOf(10));
        return PmApp.getInstance().getRetrofit().create(GroupFileApi.class).
                queryFiles(params)
                .compose(Transformers.<GroupFilePage>sTransformer())
                .map(new Func1<GroupFilePage,GroupFilePage>(){
                    @Override
                    public GroupFilePage call(GroupFilePage groupFilePage) {
                        List<FileEntity> entityList = groupFilePage.getFiles();
                        // A null or empty file list leaves the page unchanged.
                        if(CheckUtils.isEmpty(entityList)) return groupFilePage;
                        for(FileEntity entity : entityList){
                            entity.setSizeFormat(Utils.formatFileSize(entity.getFileSize()));
                            long time = DateTimeUtils.parseDate(entity.getUploadTime(),"yyyy-MM-dd HH:mm:ss");
                            entity.setUiTime(FuzzyDateTimeFormatter.formatFuzzyDateTime(AppUtils.getContext(),time));
                            entity.setUploadName(ContactNameHelper.getUserDisplayName(entity.getUploadUserId()));
                        }
                        return groupFilePage;
                    }
                })
                .compose(Transformers.<GroupFilePage>switchSchedulers());
    }

    public Observable<NoBodyEntity> deleteFile2(String fileId) {
        return PmApp.getInstance().getRetrofit().create(GroupFileApi.class).
                deleteFile(PmApp.currentUserId(),fileId)
                .compose(Transformers.<NoBodyEntity>sTransformer())
                .compose(Transformers.<NoBodyEntity>switchSchedulers());
    }
    /**
     * Scoped to the current user; greenDAO's unique returns null when no row matches.
     */
    public GroupFileBadge queryBadge(String gid, String type) {
        DaoSession daoSession = new DaoMaster(getWritableDb()).newSession();
        QueryBuilder<GroupFileBadge> queryBuilder = daoSession.getGroupFileBadgeDao().queryBuilder();
        queryBuilder.where(GroupFileBadgeDao.Properties.Gid.eq(gid),
                GroupFileBadgeDao.Properties.Type.eq(type),
                GroupFileBadgeDao.Properties.OwnUid.eq(PmApp.currentUserId())
        );
        return queryBuilder.unique();
    }

    /**
     * insertOrReplace stores the flag, and subscribers on tag_group_file_badge receive the same
     * badge object.
     */
    public void saveBadge(String gid, String type, boolean isShow) {
        DaoSession daoSession = new DaoMaster(getWritableDb()).newSession();
        GroupFileBadgeDao groupFileBadgeDao = daoSession.getGroupFileBadgeDao();
        GroupFileBadge badge = new GroupFileBadge();
        badge.setGid(gid);
        badge.setType(type);
        badge.setOwnUid(PmApp.currentUserId());
        badge.setShow(isShow);
        groupFileBadgeDao.insertOrReplace(badge);
        RxBus.get().withKey("tag_group_file_badge").send(badge);
    }

    /**
     * For docId 42 and a.pdf the result is filesPath followed by 42/a.pdf. No separator is added
     * before docId, so filesPath has to end with one already.
     */
    public static String buildFilePath(String docId, String fileName) {

        return PmApp.filesPath + docId + "/" + fileName;

    }

    /**
     * Both paths are canonicalised, which resolves .. and symlinks. The base gets a trailing
     * separator so that a sibling such as files2 does not pass as inside files. For example, a
     * server file name of ../x resolves outside the base and returns false.
     */
    private static boolean isInsideFilesPath(File file) throws IOException {
        String base = new File(String.valueOf(PmApp.filesPath)).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }


    /**
     * Deletes the local row only; it does not cancel a running call for that id.
     */
    public void deleteUploadInfo(GroupFileUploadInfo uploadInfo) {
        DaoSession daoSession = new DaoMaster(getWritableDb()).newSession();
        daoSession.getGroupFileUploadInfoDao().delete(uploadInfo);
    }

    /**
     * One instance per started upload, bound to its row. info is the same object the caller passed
     * to startUpload, so status and percent changes are visible there too.
     */
    class UploadRequestCallBack implements Callback<BaseModel<FileEntity>>, ProgressRequestBody.UploadCallback {

        private GroupFileUploadInfo info;

        private GroupFileUploadInfoDao dao;

        public UploadRequestCallBack(GroupFileUploadInfo info) {

            this.info = info;
            DaoSession daoSession = new DaoMaster(getWritableDb()).newSession();
            dao = daoSession.getGroupFileUploadInfoDao();

        }

        @Override
        public void onResponse(Call<BaseModel<FileEntity>> call, Response<BaseModel<FileEntity>> response) {

            // The listener is read before any state change. On success it is not used here,
            // because onSuccess looks it up again.
            ProgressRequestBody.UploadCallback callback = uploadCallbacks.get(info.getId());
            activeCalls.remove(info.getId());
            if (response.isSuccessful()) {

                BaseModel<FileEntity> model = response.body();
                // A ret of 0 counts as success. Any other ret, like an HTTP error, sets -1 and
                // reports onError.
                if (model.getRet() == 0) {
                    info.setStatus(-3);
                    dao.update(info);

                    // 拷贝文件
                    Observable<Boolean> observable = Observable
                            .just(model.getResponseData())
                            .map(new Func1<FileEntity, Boolean>() {
                                @Override
                                public Boolean call(FileEntity entity) {
                                    try {
                                        // The server's id and file name choose the path of the
                                        // local copy, so the path is checked to stay under
                                        // filesPath before copying.
                                        File target = new File(buildFilePath(entity.getId(), entity.getFileName()));
                                        if (!isInsideFilesPath(target)) {
                                            throw new IOException("File path outside files directory: " + target.getPath());
                                        }
                                        FileUtils.copyFile(new File(info.getPath()), target);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Returns true even when copying failed; the error is only
                                    // printed, and the upload still counts as successful.
                                    return true;
                                }
                            });

                    observable.compose(Transformers.<Boolean>switchSchedulers())
                            .subscribe(new SimpleSubscriber<Boolean>());

                    // the group's open file list reloads (GroupFileEvent), then the listener is told
                    onSuccess(info.getId());
                } else {
                    info.setStatus(-1);
                    dao.update(info);
                    if (callback != null) {
                        callback.onError(info.getId());
                    }
                }
            } else {
                info.setStatus(-1);
                dao.update(info);
                if (callback != null) {
                    callback.onError(info.getId());
                }
            }
        }

        @Override
        public void onFailure(Call<BaseModel<FileEntity>> call, Throwable t) {
            activeCalls.remove(info.getId());

            // Cancellation arrives through onFailure, and isCanceled tells it apart: a cancel gets
            // status 5 and onCancel, a network error gets -1 and onError. The row is updated even
            // when no listener remains.
            if (call.isCanceled()) {
                info.setStatus(5);
            } else {
                info.setStatus(-1);
            }
            dao.update(info);
            ProgressRequestBody.UploadCallback callback = uploadCallbacks.get(info.getId());
            if (callback == null) return;
            if (call.isCanceled()) {
                callback.onCancel(info.getId());
            } else {
                callback.onError(info.getId());
            }
        }

        @Override
        public void onProgress(Object tag, int percent, long num, long sum) {

            // Status is written to the database only on the first progress event. percent is set
            // on the in-memory row and is persisted only by a later update.
            if (info.getStatus() != 3) {
                info.setStatus(3);
                dao.update(info);
            }
            info.setPercent(percent);
            // tag is the row id that startUpload passed to ProgressRequestBody.
            ProgressRequestBody.UploadCallback callback = uploadCallbacks.get((long) tag);
            if (callback == null) return;
            callback.onProgress(tag, percent, num, sum);
        }

        /**
         * Left empty; cancellation is handled in onFailure.
         */
        @Override
        public void onCancel(Object tag) {

        }

        /**
         * Writes -3 again, then posts a GroupFileEvent with the group id and type on
         * tag_group_file_event before notifying the listener.
         */
        @Override
        public void onSuccess(Object tag) {
            // 更新成功状态；
            info.setStatus(-3);
            dao.update(info);

            GroupFileEvent event = new GroupFileEvent();
            event.setGid(info.getGid());
            event.setType(Contact.Type.fromText(info.getType()));
            RxBus.get().withKey("tag_group_file_event").send(event);

            ProgressRequestBody.UploadCallback callback = uploadCallbacks.get((Long) tag);
            if (callback == null) return;
            callback.onSuccess(tag);
        }

        /**
         * Sets -1 and forwards to the listener, if there is one.
         */
        @Override
        public void onError(Object tag) {

            info.setStatus(-1);
            dao.update(info);

            ProgressRequestBody.UploadCallback callback = uploadCallbacks.get((Long) tag);
            if (callback == null) return;
            callback.onError(tag);
        }
    }
}
