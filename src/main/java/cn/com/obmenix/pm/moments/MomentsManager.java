/*
 * Serves a feed of moments and their comments. It fetches feed pages, group pages, user pages and
 * single details over Retrofit, and caches the results in a local greenDAO database. It also
 * publishes, deletes, likes and comments through the same API. Requests run on
 * CommonExecutor.executor and results are observed on the Android main thread. When a feed page or
 * a detail fetch fails, cached rows are returned instead, with comments attached by
 * loadCommentsInto. Changes update the cache and then reach registered MomentsListener objects
 * through notifyNewMoment, notifyMomentChanged and notifyMomentDelete, which deliver callbacks on
 * the main thread.
 */
package cn.com.obmenix.pm.moments;

import cn.com.obmenix.moments.util.Utils;
import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.greendao.CommentDao;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.MomentDao;
import cn.com.obmenix.pm.manager.GDBaseManager;
import cn.com.obmenix.pm.moments.entity.Comment;
import cn.com.obmenix.pm.moments.entity.Moment;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.common.http.OkCode;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

/**
 * 动态管理类
 */
public class MomentsManager extends GDBaseManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed manager rather than a partly initialised one.
     */
    public static volatile MomentsManager instance;
    /**
     * Registered observers; addListener keeps entries unique, and each notify method iterates a
     * snapshot copy, so adding or removing during delivery does not disturb the pass in progress.
     */
    public List<MomentsListener> listeners;

    /**
     * Callbacks run on the Android main thread by the notify methods; the manager keeps a strong
     * reference to each registered listener until removeListener is called.
     */
    public interface MomentsListener {
        /**
         * 有新的moment产生
         *
         * @param moment moment
         */
        void onNewMoment(Moment moment);

        /**
         * moment数据更新
         *
         * @param moment moment
         */
        void onMomentChanged(Moment moment);

        /**
         * moment删除
         *
         * @param moment moment
         */
        void onMomentDelete(Moment moment);
    }

    /**
     * Each instance gets its own listener list, so listeners added to a separately constructed
     * manager are not seen by the one returned from getInstance.
     */
    public MomentsManager() {
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The first null check avoids taking the lock once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each creating a manager.
     */
    public static MomentsManager getInstance() {
        if (instance == null) {
            synchronized (MomentsManager.class) {
                if (instance == null) {
                    instance = new MomentsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取最新的朋友圈
     * @return
     */
    public Observable<List<Moment>> getMoments() {
        // A null cursor requests the newest page, and the same null selects the newest cached page
        // if the request fails.
        return fetchMoments(null);
    }

    /**
     * Reads at most 10 cached moments, newest first by MomentAt, with synchronous queries on the
     * calling thread. A null momentId gives the first page; otherwise only rows whose MomentId is
     * below it are read, matching the pull-up paging of fetchMoments. For example, cursor 120
     * yields up to 10 moments with ids up to 119.
     */
    public final List<Moment> queryCachedMoments(Long momentId) {
        MomentDao momentDao = openMomentDao();
        List<Moment> moments;
        if (momentId == null) {
            moments = momentDao.queryBuilder().limit(10).orderDesc(MomentDao.Properties.MomentAt).list();
            // Comments live in their own table, so each returned moment gets its comment list
            // loaded separately; the extra queries are skipped when the page is empty.
            if (!CheckUtils.isEmpty(moments)) {
                loadCommentsInto(moments);
            }
            return moments;
        }
        moments= momentDao.queryBuilder()
                .limit(10)
                .where(MomentDao.Properties.MomentId.lt(momentId))
                .orderDesc(MomentDao.Properties.MomentAt)
                .list();
        if (!CheckUtils.isEmpty(moments)) {
            loadCommentsInto(moments);
        }
        return moments;
    }

    /**
     * 获取分组最新的朋友圈
     *
     * @param groupId
     * @return
     */
    public Observable<List<Moment>> getGroupMoments(String groupId) {
        // A null cursor asks the server for the group's newest page.
        return fetchGroupMoments(groupId, null);
    }

    /**
     * 获取分组朋友圈
     *
     * @param groupId
     * @param momentId ，下拉：传null, 上拉：传朋友圈list中的最后一条的id
     * @return
     */
    public Observable<List<Moment>> fetchGroupMoments(final String groupId, final Long momentId) {
        // The outer Observable relays only onNext and onError from the inner Retrofit
        // subscription; onCompleted is not forwarded, so callers see a page or an error. Group
        // pages are neither cached nor backed by a cache fallback.
        return Observable.unsafeCreate(new Observable.OnSubscribe<List<Moment>>() {
            @Override
            public void call(final Subscriber<? super List<Moment>> subscriber) {
                subscriber.onStart();
                // Only the paging cursor goes into the query map; the group id is passed as its
                // own argument to getGroupMoments.
                Map param = new HashMap<>();
                if (momentId != null) {
                    param.put("momentId", String.valueOf(momentId));
                }
                PmApp.getInstance().getRetrofit()
                        .create(MomentsApi.class)
                        .getGroupMoments(groupId, param)
                        .compose(Transformers.<List<Moment>>sTransformer(new OkCode(350003)))
                        .subscribeOn(Schedulers.from(CommonExecutor.executor))
                        .subscribe(new RxHttpSubscriber<List<Moment>>() {

                            @Override
                            public boolean toastError() {
                                return true;
                            }

                            @Override
                            public void onNext(List<Moment> dtoResp) {
                                super.onNext(dtoResp);
                                subscriber.onNext(dtoResp);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The base handler runs first, then the error reaches the caller
                                // unchanged.
                                super.onError(e);
                                subscriber.onError(e);
                            }
                        });
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取指定用户最新的朋友圈
     *
     * @param userId
     * @return
     */
    public Observable<List<Moment>> getUserMoments(String userId) {
        // A null cursor asks for the newest page of that user's moments.
        return fetchUserMoments(userId, null);
    }

    /**
     * Looks up one cached moment by id and returns null when no row exists. Otherwise the moment
     * is passed to loadCommentsInto as a one-element list, so its comments load the same way they
     * do for pages.
     */
    public final Moment queryMoment(long momentId) {
        MomentDao momentDao = openMomentDao();
        Moment moment = momentDao.queryBuilder()
                .where(MomentDao.Properties.MomentId.eq(momentId))
                .unique();
        if (moment == null) {
            return null;
        }
        List<Moment> list = new ArrayList<>();
        list.add(moment);
        loadCommentsInto(list);
        return list.get(0);
    }

    /**
     * 获取朋友圈，失败时回退到本地缓存
     * @param momentId 上一条朋友圈的id，下拉：传null, 上拉：传朋友圈list中的最后一条的id
     * @return
     */
    public Observable<List<Moment>> fetchMoments(final Long momentId) {
        // The query map always carries the current user's id, plus the cursor when one is given
        // for a pull-up.
        return Observable.unsafeCreate(new Observable.OnSubscribe<List<Moment>>() {
            @Override
            public void call(final Subscriber<? super List<Moment>> subscriber) {
                subscriber.onStart();
                Map param = new HashMap<>();
                param.put("userId", PmApp.currentUserId());
                if (momentId != null) {
                    param.put("momentId", String.valueOf(momentId));
                }
                PmApp.getInstance().getRetrofit()
                        .create(MomentsApi.class)
                        .getMoments(param)
                        .compose(Transformers.<List<Moment>>sTransformer(new OkCode(350003)))
                        .subscribeOn(Schedulers.from(CommonExecutor.executor))
                        .subscribe(new RxHttpSubscriber<List<Moment>>() {

                            @Override
                            public void onNext(List<Moment> moments) {
                                super.onNext(moments);
                                // The page is written to the database before it is emitted, so a
                                // later failed request for the same cursor can be answered from
                                // these rows.
                                cacheMoments(moments);
                                subscriber.onNext(moments);
                            }

                            // On failure, any matching cached page is emitted first and the error
                            // is still delivered afterwards. The caller therefore sees stale rows
                            // followed by onError, or only onError when nothing is cached for that
                            // cursor.
                            @Override
                            public void onError(Throwable e) {
                                List<Moment> moments = queryCachedMoments(momentId);
                                if (!CheckUtils.isEmpty(moments)) {
                                    subscriber.onNext(moments);
                                }
                                subscriber.onError(e);
                            }
                        });
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取moment详情
     *
     * @param userId 当前用户userId
     * @param momentId 查看的momentId
     * @return
     */
    public Observable<Moment> fetchMomentDetail(final String userId, final long momentId) {
        // On success or a cache hit the caller gets exactly one moment followed by onCompleted;
        // only when the request fails and nothing is cached does it get onError. The outer
        // subscribeOn also moves the OnSubscribe body onto the executor.
        return Observable
                .unsafeCreate(new Observable.OnSubscribe<Moment>() {
                    @Override
                    public void call(final Subscriber<? super Moment> subscriber) {
                        subscriber.onStart();
                        PmApp.getInstance().getRetrofit()
                                .create(MomentsApi.class)
                                .getMomentsDetail(userId, momentId)
                                .compose(Transformers.<Moment>sTransformer(new OkCode(350003)))
                                // 缓存并通知更新
                                .map(new Func1<Moment, Moment>() {
                                    @Override
                                    public Moment call(Moment moment) {
                                        // cacheMoments takes a list, so the single detail is
                                        // wrapped in one. Caching happens before listeners are
                                        // told, so a listener that re-reads the database sees the
                                        // fresh copy.
                                        List<Moment> moments = new ArrayList<>();
                                        moments.add(moment);
                                        cacheMoments(moments);
                                        // Runs inside the map, so listeners are notified for every
                                        // successful detail fetch, including those made by
                                        // postComment and publishMoment. The notification is
                                        // posted separately to the main thread.
                                        notifyMomentChanged(moment);
                                        return moment;
                                    }
                                })
                                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new RxHttpSubscriber<Moment>() {
                                    @Override
                                    public boolean toastError() {
                                        return true;
                                    }

                                    @Override
                                    public void onNext(Moment moment) {
                                        super.onNext(moment);
                                        // A detail request yields a single moment, so completion
                                        // follows immediately after it.
                                        subscriber.onNext(moment);
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onApiError(int errCode, String errMsg) {
                                        // The server's message is shown as a long toast after the
                                        // base handling.
                                        super.onApiError(errCode, errMsg);
                                        ToastUtil.showLong(AppUtils.getAppContext(), errMsg);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // The cache fallback runs on the thread delivering the
                                        // error, which is the main thread because of the observeOn
                                        // above. A cached copy found by queryMoment is returned as
                                        // a normal result, and the error is not passed on.
                                        super.onError(e);
                                        Moment moment = queryMoment(momentId);
                                        if (moment == null) {
                                            subscriber.onError(e);
                                        } else {
                                            subscriber.onNext(moment);
                                            subscriber.onCompleted();
                                        }
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取指定用户朋友圈预览
     *
     * @param userId 指定用户userId
     * @return
     */
    public Observable<List<String>> getUserPicturePreview(final String userId) {
        // Runs the query on the executor and reads at most 4 of the user's newest cached moments
        // that have pictures. It collects up to 3 picture URLs from them in order, and the
        // labelled break stops both loops at the third. For example, moments with 2 and 5 pictures
        // give both pictures of the first and the first picture of the second.
        return Observable.just(userId)
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<String, List<String>>() {
                    @Override
                    public List<String> call(String userId) {
                        List<Moment> moments = openMomentDao()
                                .queryBuilder()
                                .where(MomentDao.Properties.AuthorId.eq(userId),
                                        MomentDao.Properties.Pictures.isNotNull())
                                .orderDesc(MomentDao.Properties.MomentAt)
                                .limit(4)
                                .list();
                        if (CheckUtils.isEmpty(moments)) {
                            // An empty list rather than null, so callers can iterate the result
                            // without a check.
                            return new ArrayList<>();
                        }
                        List<String> pictures = new ArrayList<>();
outer:
                        for (Moment moment : moments) {
                            for (String pic : moment.getPicturesUrl()) {
                                pictures.add(pic);
                                if (pictures.size() == 3) {
                                    break outer;
                                }
                            }
                        }
                        return pictures;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 下拉：传查询最新的记录
     * 上拉：传朋友圈list中最后一条最旧的记录的id
     *
     * @param userId 查询的某个用户的动态
     * @param momentId
     * @return
     */
    public Observable<List<Moment>> fetchUserMoments(String userId, Long momentId) {
        // User pages go straight to the server with no caching, no cache fallback and no extra
        // toast handling; errors reach the caller as emitted by the transformer.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        if (momentId != null) {
            params.put("momentId", String.valueOf(momentId));
        }
        return PmApp.getInstance().getRetrofit()
                .create(MomentsApi.class)
                .getUserMoments(params)
                .compose(Transformers.<List<Moment>>sTransformer(new OkCode(350003)))
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronized together with addListener, so a removal cannot interleave with the
     * contains-then-add check there.
     */
    public synchronized void removeListener(MomentsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Writes each moment's comments in its own transaction and then all moments in one
     * transaction. Because insertOrReplace is used, rows with existing keys are overwritten rather
     * than duplicated, so re-fetching a page refreshes the cache in place. It runs synchronously
     * on the calling thread.
     */
    public final void cacheMoments(List<Moment> moments) {
        MomentDao momentDao = openMomentDao();
        CommentDao commentDao = openCommentDao();
        for (Moment moment : moments) {
            commentDao.insertOrReplaceInTx(moment.getComments());
        }
        momentDao.insertOrReplaceInTx(moments);
    }

    public synchronized void addListener(MomentsListener listener) {
        // The contains check and the add are one atomic step under the lock, so a listener
        // registered twice still gets a single callback per event.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 评论某条朋友圈 ，targetId:评论回复的那一条评论ID， momentId:评论那一条朋友圈ID
     *
     * @param authorId
     * @param targetId
     * @param momentId
     * @param content
     * @return
     */
    public Observable<Moment> postComment(String authorId, String content, String targetId, long momentId, final String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("authorId", authorId);
        params.put("content", content);
        params.put("momentId", String.valueOf(momentId));
        // targetId is sent only when non-empty, which makes the comment a reply to that comment;
        // otherwise it comments on the moment itself.
        if (!StringUtils.isEmpty(targetId)) {
            params.put("targetId", String.valueOf(targetId));
        }
        return PmApp.getInstance().getRetrofit()
                .create(MomentsApi.class)
                .comment(params)
                .compose(Transformers.<Integer>sTransformer(new OkCode(350002)))
                .flatMap(new Func1<Integer, Observable<Moment>>() {
                    @Override
                    public Observable<Moment> call(final Integer push) {
                        // After the server accepts the comment, the moment is fetched again so the
                        // caller gets the server's comment list. fetchMomentDetail also caches
                        // that result and notifies listeners. The detail request uses userId, not
                        // authorId.
                        return fetchMomentDetail(userId, momentId)
                                .flatMap(new Func1<Moment, Observable<Moment>>() {
                                    @Override
                                    public Observable<Moment> call(Moment moment) {
                                        // Only a server result of exactly 1 sets the push flag;
                                        // null or any other value clears it.
                                        moment.setPush(push != null && push == 1);
                                        return Observable.just(moment);
                                    }
                                });
                    }
                })
                .map(new Func1<Moment, Moment>() {
                    @Override
                    public Moment call(Moment moment) {
                        recordEvent("add_comment", moment);
                        return moment;
                    }
                })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除评论
     *
     * @param moment
     * @param comment
     */
    public void deleteComment(final Moment moment, final Comment comment) {
        // Returns nothing, so callers learn of success only through onMomentChanged on registered
        // listeners. After the server confirms, the comment is removed from the moment's in-memory
        // list using Comment.equals, and its row is deleted from the comment table.
        PmApp.getInstance().getRetrofit()
                .create(MomentsApi.class)
                .deleteComment(moment.getMomentId(), comment.getCommentId())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(Transformers.sTransformer(OkCode.valueOf(350005)))
                .map(new Func1<NoBodyEntity, Moment>() {
                    @Override
                    public Moment call(NoBodyEntity noBodyEntity) {
                        moment.getComments().remove(comment);
                        openCommentDao().delete(comment);
                        return moment;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<Moment>() {
                    @Override
                    public void onNext(Moment moment) {
                        super.onNext(moment);
                        notifyMomentChanged(moment);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }

                    @Override
                    public void onApiError(int errCode, String errMsg) {
                        super.onApiError(errCode, errMsg);
                        ToastUtil.showLong(AppUtils.getAppContext(), errMsg);
                    }
                });
    }

    /**
     * 删除moment
     *
     * @param moment
     */
    public void deleteMoment(final Moment moment, final Subscriber<Moment> subscriber) {
        // subscriber may be null, and every forwarding callback checks for that. The caller's
        // subscriber receives onStart, onNext and onCompleted. Errors are handled by the base
        // class and the toast in onApiError, and are not forwarded. The moment row is deleted
        // locally only after the server accepts.
        PmApp.getInstance().getRetrofit()
                .create(MomentsApi.class)
                .deleteMoment(moment.getMomentId())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(Transformers.sTransformer(new OkCode(350004)))
                .map(new Func1<NoBodyEntity, Moment>() {
                    @Override
                    public Moment call(NoBodyEntity no) {
                        openMomentDao().delete(moment);
                        return moment;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<Moment>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (subscriber != null) {
                            subscriber.onStart();
                        }
                    }

                    @Override
                    public void onNext(Moment moment) {
                        super.onNext(moment);
                        // Listeners are notified before the caller's subscriber gets the moment.
                        // Their callbacks are posted to the main thread separately, so they may
                        // run after the subscriber's onNext.
                        notifyMomentDelete(moment);
                        if (subscriber != null) {
                            subscriber.onNext(moment);
                        }
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }

                    @Override
                    public void onApiError(int errCode, String errMsg) {
                        super.onApiError(errCode, errMsg);
                        ToastUtil.showLong(AppUtils.getAppContext(), errMsg);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (subscriber != null) {
                            subscriber.onCompleted();
                        }
                    }
                });
    }

    /**
     * Runs one query per moment and orders comments oldest first by CommentAt. Each moment's
     * comment list is replaced in place, and a moment with no comment rows gets an empty list.
     */
    public final void loadCommentsInto(List<Moment> moments) {
        CommentDao commentDao = openCommentDao();
        for (Moment moment : moments) {
            List<Comment> comments = commentDao.queryBuilder().where(CommentDao.Properties.MomentId.eq(moment.getMomentId()))
                    .orderAsc(CommentDao.Properties.CommentAt)
                    .list();
            moment.setComments(comments);
        }
    }

    /**
     * Each call builds a new DaoMaster and session over the writable database from GDBaseManager.
     * No session is shared between calls, so entities loaded through different calls are separate
     * objects.
     */
    public final CommentDao openCommentDao() {
        return new DaoMaster(getWritableDb()).newSession().getCommentDao();
    }

    /**
     * Built the same way as openCommentDao, with a fresh session on every call.
     */
    public final MomentDao openMomentDao() {
        return new DaoMaster(getWritableDb()).newSession().getMomentDao();
    }

    /**
     * 点赞和取消点赞
     *
     * @param moment
     */
    public void likeMoment(final Moment moment) {
        // Toggles the like. When isLikeByMe is true it sends 0 to unlike, otherwise 1. For
        // example, a liked moment sends 0 and then drops the current user from its likes. The
        // local list is changed only after the server accepts, and the branch in the map relies on
        // isLikeByMe still reflecting the state the request was sent with.
        PmApp.getInstance().getRetrofit()
                .create(MomentsApi.class)
                .like(PmApp.currentUserId(), moment.getMomentId(), moment.isLikeByMe() ? 0 : 1)
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(Transformers.<Integer>sTransformer(new OkCode(350006)))
                .map(new Func1<Integer, Moment>() {
                    @Override
                    public Moment call(Integer push) {
                        // As in postComment, only a server result of 1 sets the push flag.
                        moment.setPush(push != null && push == 1);
                        if (moment.isLikeByMe()) {
                            moment.getLikes().remove(PmApp.currentUserId());
                        } else {
                            moment.getLikes().add(PmApp.currentUserId());
                            recordEvent("like_moment", moment);
                        }
                        // The like string is refreshed after the likes list changes, and the
                        // updated moment is persisted so cached reads show the new state.
                        moment.resetLikeString();
                        //update moment
                        openMomentDao().update(moment);
                        return moment;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<Moment>() {
                    @Override
                    public void onNext(Moment moment) {
                        super.onNext(moment);
                        notifyMomentChanged(moment);
                    }
                });
    }

    public final void notifyMomentDelete(final Moment moment) {
        // Copies the listeners so delivery iterates one fixed snapshot. The copy is emitted on the
        // executor, and each onMomentDelete call runs on the main thread.
        Observable
                .from(new CopyOnWriteArrayList<MomentsListener>(listeners))
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<MomentsListener>() {
                    @Override
                    public void onNext(MomentsListener listener) {
                        super.onNext(listener);
                        listener.onMomentDelete(moment);
                    }
                });
    }

    public final void notifyMomentChanged(final Moment moment) {
        // Delivers like notifyMomentDelete but calls onMomentChanged. It is used after detail
        // fetches, likes and comment deletion.
        Observable
                .from(new CopyOnWriteArrayList<MomentsListener>(listeners))
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<MomentsListener>() {
                    @Override
                    public void onNext(MomentsListener listener) {
                        super.onNext(listener);
                        listener.onMomentChanged(moment);
                    }
                });
    }

    public final void notifyNewMoment(final Moment moment) {
        // Delivers the same way but calls onNewMoment; publishMoment calls it after fetching the
        // new moment's detail.
        Observable
                .from(new CopyOnWriteArrayList<MomentsListener>(listeners))
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<MomentsListener>() {
                    @Override
                    public void onNext(MomentsListener listener) {
                        super.onNext(listener);
                        listener.onNewMoment(moment);
                    }
                });
    }

    /**
     * 发表朋友圈
     *
     * @param content
     * @param pictures
     * @return
     */
    public Observable<Moment> publishMoment(final String content, final List<String> pictures) {
        // Runs three stages. It compresses the chosen pictures with Luban into PmApp.compressDir,
        // then uploads them with the text as one multipart request, then fetches the new moment by
        // the id the server returns. An IOException from compression aborts the whole publish
        // through onError, and no upload is made.
        return Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                if (CheckUtils.isEmpty(pictures)) {
                    // With no pictures, the upload carries only the author and any text.
                    return new ArrayList<>();
                }
                List<String> compressedPictures = new ArrayList<>();
                // The target directory must exist before Luban writes compressed files into it.
                FileOperation.createDirectoryAt(PmApp.compressDir);
                for (String path : pictures) {
                    try {
                        // Compressed paths are collected in the same order as the input pictures,
                        // so the uploaded parts keep the user's ordering.
                        compressedPictures.add(Luban.with(AppUtils.getAppContext())
                                .setTargetDir(PmApp.compressDir)
                                .ignoreBy(300)
                                .get(path)
                                .getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
                return compressedPictures;
            }
        })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .flatMap(new Func1<List<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(List<String> pictures) {
                        Map<String, RequestBody> params = new HashMap<>();
                        // For a single picture, the first two entries of the size array are sent
                        // as width and height; with several pictures no size fields are sent.
                        if (pictures.size() == 1) {
                            int[] width_height = Utils.getImageSize(pictures.get(0));
                            params.put("width", RequestBody.create(MediaType.parse("multipart/form-data"),
                                    String.valueOf(width_height[0])));
                            params.put("height", RequestBody.create(MediaType.parse("multipart/form-data"),
                                    String.valueOf(width_height[1])));
                        }
                        params.put("authorId", RequestBody.create(MediaType.parse("multipart/form-data"),
                                String.valueOf(PmApp.currentUserId())));
                        // Empty text is left out, so a pictures-only moment sends no content
                        // field.
                        if (!StringUtils.isEmpty(content)) {
                            params.put("content", RequestBody.create(MediaType.parse("multipart/form-data"),
                                    String.valueOf(content)));
                        }
                        // Stays null when there are no pictures, and newMoment then receives null
                        // for the parts.
                        MultipartBody.Part[] sumbitPics = null;
                        if (!CheckUtils.isEmpty(pictures)) {
                            sumbitPics = new MultipartBody.Part[pictures.size()];
                            for (int i = 0; i < pictures.size(); ++i) {
                                File file = new File(pictures.get(i));
                                RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                                // Every file goes under the same form field name picture, with its
                                // own file name.
                                sumbitPics[i] = MultipartBody.Part.createFormData("picture", file.getName(), body);
                            }
                        }
                        return PmApp.getInstance().getRetrofit()
                                .create(MomentsApi.class)
                                .newMoment(params, sumbitPics)
                                .compose(Transformers.<String>sTransformer(new OkCode(350001)));
                    }
                })
                .flatMap(new Func1<String, Observable<Moment>>() {
                    @Override
                    public Observable<Moment> call(String s) {
                        // The server returns the new id as text. parseLong falls back to -1 when
                        // the text cannot be parsed, and the detail request is then made with id
                        // -1.
                        long momentId = NumberUtils.parseLong(s, -1L);
                        return fetchMomentDetail(PmApp.currentUserId(), momentId)
                                .map(new Func1<Moment, Moment>() {
                                    @Override
                                    public Moment call(Moment moment) {
                                        // fetchMomentDetail has already notified onMomentChanged
                                        // for this moment, so listeners receive both a change and
                                        // a new-moment event for each publish.
                                        notifyNewMoment(moment);
                                        return moment;
                                    }
                                });
                    }
                })
                .map(new Func1<Moment, Moment>() {
                    @Override
                    public Moment call(Moment moment) {
                        // The push flag is set unconditionally for a newly published moment,
                        // unlike comments and likes, where the server's result decides it.
                        moment.setPush(true);
                        recordEvent("add_moment", moment);
                        return moment;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public final void recordEvent(String string, Moment moment) {

    }


}
