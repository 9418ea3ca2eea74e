/*
 * Keeps system notices for the current user in a local greenDAO table and mirrors the server's
 * notice pages into it. requestNotices posts a query, replaces the local rows in the returned
 * page's time window with the page, and on error answers from the local table instead. getNotices
 * and getUnreadNotices are thin views over requestNotices. Pushed notices enter through
 * onNoticeReceived, which stores the notice, tells listeners on the main thread, updates the
 * badges and may raise a system notification. The DAO session opens lazily and is dropped by
 * release.
 */
package cn.com.obmenix.pm.manager;

import android.app.PendingIntent;
import android.content.Intent;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.BadgeEntity;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.NoticeEntityDao;
import cn.com.obmenix.pm.greendao.entity.NoticeEntity;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.NoticesPageResult;
import cn.com.obmenix.pm.ui.activity.AppNoticeListActivity;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.util.DateTimeUtils;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.google.gson.GsonBuilder;
import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import timber.log.Timber;

public class AppNoticeManager extends AppBaseManager {

    /**
     * Guarded by this instance's lock in add, remove, release and the snapshot taken in
     * notifyListeners.
     */
    public final List<AppNoticeListener> listeners = new ArrayList<>();
    /**
     * Both fields stay null until the first getNoticeEntityDao call, and clearSession resets them
     * together.
     */
    public DaoMaster daoMaster;
    public DaoSession daoSession;

    public AppNoticeManager(String userId) {
        super(userId);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void release() {
        // Dropping the session makes the next getNoticeEntityDao open a fresh DaoMaster on
        // getWritableDb().
        clearSession();
        synchronized (this) {
            listeners.clear();
        }
    }

    public void addListener(AppNoticeListener listener) {
        synchronized (this) {
            // A listener added twice is kept once, so it is notified once per notice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final void clearSession() {
        // Clears only when a session exists; getNoticeEntityDao reopens one on its next call.
        if (daoMaster != null) {
            daoMaster = null;
            daoSession = null;
        }
    }
    
    public static NoticeEntityDao getDao(AppNoticeManager manager) {
         return manager.getNoticeEntityDao();
    }

    public Observable<List<NoticeEntity>> getNotices(final int page, final NoticeEntity anchor) {

        // Asks for pages of ten notices in any state. The anchor is used only by the offline
        // fallback in requestNotices, which then returns the ten newest rows older than the
        // anchor's time.
        return requestNotices(0, page, 10, anchor)
                .map(new Func1<NoticesPageResult, List<NoticeEntity>>() {
                    @Override
                    public List<NoticeEntity> call(NoticesPageResult noticesPageResult) {
                        return noticesPageResult.getList();
                    }
                });
    }

    public final NoticeEntityDao getNoticeEntityDao() {

        if (daoMaster == null) {
            // getWritableDb is inherited. The session opened here is reused until clearSession
            // drops it.
            daoMaster = new DaoMaster(getWritableDb());
            daoSession = daoMaster.newSession();
        }
        return daoSession.getNoticeEntityDao();
    }

    public Observable<List<NoticeEntity>> getUnreadNotices() {

        // Asks for unread notices (state 1), first page, at most five. The module badge is set to
        // the size of the returned list, whether it came from the server or from the local
        // fallback.
        return requestNotices(1, 1, 5, null).map(new Func1<NoticesPageResult, List<NoticeEntity>>() {
            @Override
            public List<NoticeEntity> call(NoticesPageResult noticesPageResult) {
                NewExtensionManager.getInstance().setBadgeCount("module://notice", noticesPageResult.getList().size());
                return noticesPageResult.getList();
            }
        });
    }

    public final void notifyListeners(final NoticeEntity notice) {
        final List<AppNoticeListener> snapshot;
        synchronized (this) {
            // Copying under the lock lets listeners add or remove themselves during delivery
            // without touching the list being iterated. It also keeps the lock from being held
            // while the callbacks run.
            snapshot = new ArrayList<>(listeners);
        }
        // Delivery moves to the Android main thread, so this may be called from any thread and
        // listeners may update views.
        Observable.from(snapshot)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<AppNoticeListener>() {
                    @Override
                    public void onNext(AppNoticeListener listener) {
                        super.onNext(listener); 
                        listener.onNotice(notice);

                    }
                });
    }

    /**
     * 系统通知,收到系统通知，保存到数据库并广播
     */
    public void onNoticeReceived(String uuid, String content) {
        // content is the notice's JSON body. The uuid argument overwrites whatever uuid the parsed
        // body carried.
        NoticeEntity notice = new GsonBuilder().create().fromJson(content, NoticeEntity.class);
        notice.setUuid(uuid);
        try {
            // greenDAO insert returns the new row id, so a non-negative value means the row was
            // stored. Listeners and badges are touched only in that case.
            long insert = getNoticeEntityDao().insert(notice);
            if (insert >= 0) {
                notifyListeners(notice);
                BadgeEntity badgeEntity = new BadgeEntity();
                badgeEntity.setCount(1);
                badgeEntity.setPosition(0);
                badgeEntity.setShow(badgeEntity.getCount() > 0);
                //更新主界面
                RxBus.get().withKey("tag_main_badge").send(badgeEntity);
                // The module badge is set to 1, not incremented, so several pushes in a row still
                // show 1 here.
                NewExtensionManager.getInstance().setBadgeCount("module://notice", 1);
            }
        } catch (Exception e) {
            //插入失败有可能是数据库已经有了该对象，所以此处需要捕获结果，防止崩溃
            Timber.tag("AppNoticeManager").e(e);
        }

        // The notification does not depend on the insert above. It is shown whenever the app flag
        // is enabled, including when the insert threw.
        if (PmUtils.isAppFlagEnabled(AppUtils.getAppContext())) {
            Intent mIntent = new Intent();
            mIntent.setClass(AppUtils.getAppContext(), AppNoticeListActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notice reuse one PendingIntent
            // that opens the notice list. The same fixed id 10008 is passed for every notice.
            PendingIntent intent = PendingIntent.getActivity(AppUtils.getAppContext(), 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PMNotificationManager.showNotification("系统通知", notice.getTitle(), intent, 10008);
        }
    }

    public void removeListener(AppNoticeListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    public void markAsRead(final NoticeEntity notice) {

        JSONObject jo = new JSONObject();
        try {
            jo.put("uuid", notice.getUuid());
            // The body names the notice by uuid and the current user, with state 2.
            jo.put("state", 2);
            jo.put("by", PmApp.currentUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jo.toString());

        PmApp.getInstance().getRetrofit().create(PmApi.class).setPushState(body)
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .compose(Transformers.sTransformer())
                .map(new Func1<NoBodyEntity, NoBodyEntity>() {

                    @Override
                    public NoBodyEntity call(NoBodyEntity noBodyEntity) {
                        // Runs only after the server call succeeds. It writes the entity back
                        // exactly as the caller passed it; this method changes none of its fields,
                        // so any local change must already be on the entity.
                        getDao(AppNoticeManager.this).update(notice);
                        return noBodyEntity;
                    }
                })
                .compose(Transformers.switchSchedulers())
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                       @Override
                       public boolean toastError() {
                           return false;
                       }

                       @Override
                       public void onNext(NoBodyEntity s) {
                           super.onNext(s);

                           // Other screens learn of the change through the tag_notice_read bus
                           // key. Errors from this call are not toasted.
                           RxBus.get().withKey("tag_notice_read").send(notice);
                       }
                   }
                );

    }

    /**
     * state is sent to the server as the filter and also picks the offline branch: 1 returns
     * unread rows, and any other value pages by anchor.
     */
    public final Observable<NoticesPageResult> requestNotices(final int state, final int pageIndex, final int pageSize, final NoticeEntity anchor) {

        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", PmApp.currentUserId());
            jo.put("state", state);
            jo.put("pageIndex", pageIndex);
            jo.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jo.toString());
        return PmApp.getInstance().getRetrofit().create(PmApi.class).queryAppNotices(body)
                .compose(Transformers.sTransformer())
                .map(new Func1<NoticesPageResult, NoticesPageResult>() {
                    @Override
                    public NoticesPageResult call(NoticesPageResult noticesPageResult) {

                        // Treats the page as ordered newest first. Local rows whose time lies
                        // between the last and the first entry, inclusive, are deleted, so notices
                        // the server no longer lists in that window disappear locally. For
                        // example, a page spanning 10:05 down to 09:50 deletes every local row
                        // stamped within that span before the page is written back.
                        if (!CheckUtils.isEmpty(noticesPageResult.getList())) {
                            NoticeEntity top = noticesPageResult.getList().get(0);
                            NoticeEntity last = noticesPageResult.getList().get(noticesPageResult.getList().size() - 1);

                            List<NoticeEntity> old = getDao(AppNoticeManager.this).queryBuilder()
                                    .where(NoticeEntityDao.Properties.Time.le(DateTimeUtils.parseDate(top.getTime(), "yyyy-MM-dd HH:mm:ss")),
                                            NoticeEntityDao.Properties.Time.ge(DateTimeUtils.parseDate(last.getTime(), "yyyy-MM-dd HH:mm:ss"))
                                    )

                                    .orderDesc(NoticeEntityDao.Properties.Time)
                                    .list();
                            getDao(AppNoticeManager.this).deleteInTx(old);
                        }


                        // Insert-or-replace overwrites rows whose key already exists instead of
                        // failing on them. An empty page writes nothing.
                        getDao(AppNoticeManager.this).insertOrReplaceInTx(noticesPageResult.getList());
                        return noticesPageResult;
                    }
                })
                .onErrorReturn(new Func1<Throwable, NoticesPageResult>() {
                    @Override
                    public NoticesPageResult call(Throwable throwable) {
                        NoticesPageResult result = new NoticesPageResult();
                        result.setPagination(new NoticesPageResult.PaginationBean());
                        if (state == 1) {
                            // Unread branch: the newest unread rows, at most pageSize. pageIndex
                            // plays no part offline.
                            result.setList(getDao(AppNoticeManager.this).queryBuilder()
                                    .where(NoticeEntityDao.Properties.Read.eq(false))
                                    .orderDesc(NoticeEntityDao.Properties.Time)
                                    .limit(pageSize)
                                    .list());
                        } else {
                            if (anchor != null) {
                                // Only rows strictly older than the anchor are taken, so the
                                // anchor itself and any row with exactly its time are left out.
                                result.setList(getDao(AppNoticeManager.this).queryBuilder()
                                        .where(NoticeEntityDao.Properties.Time.lt(DateTimeUtils.parseDate(anchor.getTime(), "yyyy-MM-dd HH:mm:ss")))
                                        .orderDesc(NoticeEntityDao.Properties.Time)
                                        .limit(pageSize)
                                        .list());

                            } else {
                                // Without an anchor this returns the newest pageSize rows, the
                                // same rows for any page index.
                                result.setList(getDao(AppNoticeManager.this).queryBuilder()
                                        .orderDesc(NoticeEntityDao.Properties.Time)
                                        .limit(pageSize)
                                        .list());

                            }
                        }
                        return result;
                    }
                })

                .compose(Transformers.switchSchedulers())
                .compose(PmRxLifecycleSubject.bindUntilLogout()); 
    }

    /**
     * Called on the main thread, once for each stored notice.
     */
    public interface AppNoticeListener {
        void onNotice(NoticeEntity notice);
    }
}
