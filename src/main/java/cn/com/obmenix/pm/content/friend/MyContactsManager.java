/*
 * Keeps the logged-in user's friends, friend groups and friend requests in three greenDAO tables,
 * and keeps them in step with the roster server through Retrofit calls wrapped in RxJava
 * Observables. Server calls run on the single-thread executor or on CommonExecutor. Their map
 * steps then rewrite the local rows, and most results are delivered on the Android main thread.
 * Pushes arrive through handleRosterPush, which edits the tables directly or starts a sync or a
 * request reload. Most local changes end in a notify method, which copies the listener lists under
 * the shared lock and calls the listeners on the main thread. initialize must run before any
 * query, because that is where the DAOs are created.
 */
package cn.com.obmenix.pm.content.friend;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.bean.LTSearchRosterResult;
import cn.com.obmenix.pm.bean.SearchInfo;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.FriendEntityDao;
import cn.com.obmenix.pm.greendao.FriendGroupEntityDao;
import cn.com.obmenix.pm.greendao.LTFriendRequestDao;
import cn.com.obmenix.pm.greendao.entity.NameEntity;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppBaseManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.PMNotificationManager;
import cn.com.obmenix.pm.manager.PersonDetailManager;
import cn.com.obmenix.pm.protocol.api.RosterApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SyncRosterResult;
import cn.com.obmenix.pm.ui.activity.FriendCenterActivity;
import cn.com.obmenix.pm.util.Base64;
import cn.com.obmenix.pm.util.PinyinUtil;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.util.DateTimeUtils;
import cn.com.obmenix.util.MyLog;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 我的联系人（好友）管理器。
 */
public class MyContactsManager extends AppBaseManager implements PersonDetailManager.LTPersonDetailListener {
    /**
     * Static, so every instance shares this one monitor. It guards the two listener lists,
     * pendingObjects and each write of syncState.
     */
    private static final Object lock = new Object();

    /**
     * Set only in initialize(). Until then this field and the other two DAO fields are null, so
     * any query through the getters fails.
     */
    private FriendEntityDao friendDao;
    private FriendGroupEntityDao friendGroupDao;
    private LTFriendRequestDao requestDao;

    /**
     * Moves from UNSTART to SYNCING in startSync, and to COMPLETE when the sync emits or
     * completes. Nothing shown sets it back to UNSTART.
     */
    private SyncState syncState = SyncState.UNSTART;
    /**
     * Guarded by lock. Each notify method copies the list before delivering, so a callback that
     * adds or removes a listener does not change the delivery already in progress.
     */
    private final List<LTRostersSyncListener> syncListeners = new ArrayList<>();
    private final List<LTRostersActionListener> rosterListeners = new ArrayList<>();

    private final List<Object> pendingObjects = new ArrayList<>();

    /**
     * Used by fetchRosterRequests, fetchSyncRoster, the group edits and moveFriendToGroup. Because
     * it has one thread, work handed to it for those runs one task at a time. After release() shuts
     * it down, it accepts no new tasks.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Passes the name to the base manager. No DAO exists until initialize() runs.
     */
    public MyContactsManager(String name) {
        super(name);
    }

    /**
     * Returns the first group with IsDefault equal to 1, or null when no such group is stored. If
     * several rows are marked, the pick follows the query's row order.
     */
    public FriendGroupEntity getDefaultGroup() {
        List<FriendGroupEntity> defaultGroups = getFriendGroupDao().queryBuilder()
                .where(FriendGroupEntityDao.Properties.IsDefault.eq(1))
                .list();
        return CheckUtils.isEmpty(defaultGroups) ? null : defaultGroups.get(0);
    }

    /**
     * Searches with no row limit by passing -1.
     */
    public List<SearchInfo> searchFriends(String key) {
        return searchFriendsLimited(key, -1);
    }

    /**
     * Matches the key anywhere in FriendId, or in Keyword, which holds Spell, Abbr and the name
     * joined together. So a spelling, the initials or the name itself can all match, and results
     * are sorted by Abbr. The key goes into the LIKE pattern as it is, so a % or _ inside it acts
     * as a wildcard. A limit of zero or less means no limit.
     */
    public List<SearchInfo> searchFriendsLimited(String key, int limit) {
        QueryBuilder<FriendEntity> builder = getFriendDao().queryBuilder()
                .whereOr(FriendEntityDao.Properties.FriendId.like('%' + key + '%'),
                        FriendEntityDao.Properties.Keyword.like('%' + key + '%'))
                .orderAsc(FriendEntityDao.Properties.Abbr);
        if (limit > 0) builder.limit(limit);
        List<FriendEntity> friends = builder.list();
        List<SearchInfo> searchResults = new ArrayList<>();
        // A friend whose group row is not stored locally is left out. So a limited search can
        // return fewer than limit entries even when more friends match.
        for (FriendEntity f : friends) {
            SearchInfo info = new SearchInfo();
            info.type = 2;
            info.name = f.getFriendName();
            info.id = f.getFriendId();
            FriendGroupEntity group = getGroupById(f.getGroupId());
            if (group != null) {
                info.desc = group.getGroupName();
                searchResults.add(info);
            }
        }
        return searchResults;
    }

    public boolean hasGroupNamed(String groupName) {
        return getFriendGroupDao().queryBuilder()
                .where(FriendGroupEntityDao.Properties.GroupName.eq(groupName))
                .count() > 0;
    }

    /**
     * Returns the first stored group with this GroupId, or null when there is none.
     */
    public FriendGroupEntity getGroupById(int groupId) {
        List<FriendGroupEntity> groups = getFriendGroupDao().queryBuilder()
                .where(FriendGroupEntityDao.Properties.GroupId.eq(groupId))
                .list();
        return CheckUtils.isEmpty(groups) ? null : groups.get(0);
    }

    /**
     * Uses a count query, so no rows are loaded.
     */
    public boolean hasFriend(String friendId) {
        return getFriendDao().queryBuilder()
                .where(FriendEntityDao.Properties.FriendId.eq(friendId))
                .count() > 0;
    }

    /** Whether this person is a friend already (the organisation tree's popup then offers no friend request). */
    public boolean isAuthorized(String friendId) {
        return hasFriend(friendId);
    }

    /**
     * Returns the first row with this FriendId, or null.
     */
    public FriendEntity getFriendById(String friendId) {
        List<FriendEntity> friends = getFriendDao().queryBuilder()
                .where(FriendEntityDao.Properties.FriendId.eq(friendId))
                .list();
        return CheckUtils.isEmpty(friends) ? null : friends.get(0);
    }

    /**
     * Downloads every request, rebuilds the local request table from them and emits the rebuilt
     * table on the main thread. The call is subscribed on the single-thread executor shared with
     * syncs and group edits.
     */
    public Observable<List<LTFriendRequest>> fetchRosterRequests() {
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .getRosterRequest(PmApp.currentUserId(), null)
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(executor))
                .map(new Func1<List<LTFriendRequest>, List<LTFriendRequest>>() {
                    @Override
                    public List<LTFriendRequest> call(List<LTFriendRequest> list) {
                        // The table is cleared first, so every lookup in the loop below only sees
                        // rows stored earlier in this same pass. A reply merges with its request
                        // only when the request came before it in the server's list.
                        AbstractDao requestDao = getRequestDao();
                        requestDao.deleteAll();
                        // On an empty or null answer the table stays empty, listeners still hear
                        // of the change, and an empty list is emitted.
                        if (CheckUtils.isEmpty(list)) {
                            notifyRequestsChanged();
                            return new ArrayList<>();
                        }
                        // One formatter serves the whole loop. Its pattern is the same one
                        // handleRosterPush uses to write createTime.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        for (final LTFriendRequest req : list) {
                            // An incoming request from a blacklisted sender is dropped and never
                            // stored. Accept and refuse entries from such a user still pass this
                            // check.
                            if (RosterAction.fromValue(req.getAction()) == RosterAction.REQUEST &&
                                    AppClient.getInstance().getNewBlackListManager().isBlacklisted(req.getFromId())) {
                                continue;
                            }
                            // Entries whose fromId is the current user: an accept or refuse takes
                            // its message from the stored REQUEST row of the same session, and
                            // keeps its own text as replyMsg.
                            if (TextUtils.equals(req.getFromId(), PmApp.currentUserId())) {
                                if (RosterAction.fromValue(req.getAction()) == RosterAction.ACCEPT ||
                                        RosterAction.fromValue(req.getAction()) == RosterAction.REFUSE) {
                                    List<LTFriendRequest> replies = requestDao.queryBuilder()
                                            .where(LTFriendRequestDao.Properties.SessionId.eq(req.getSessionId()),
                                                    LTFriendRequestDao.Properties.Action.eq(RosterAction.REQUEST.toString()))
                                            .build().list();
                                    if (!CheckUtils.isEmpty(replies)) {
                                        LTFriendRequest reply = replies.get(0);
                                        req.setReplyMsg(req.getMessage());
                                        req.setMessage(reply.getMessage());
                                    }
                                    // A reply whose status is not 1 is closed on the server
                                    // without waiting for the result. Locally it is stored with
                                    // status 1 in either case.
                                    if (req.getStatus() != 1) {
                                        PmApp.getInstance().getRetrofit().create(RosterApi.class)
                                                .closeRosterRequest(req.getSessionId())
                                                .compose(Transformers.sTransformer())
                                                .compose(PmRxLifecycleSubject.bindUntilLogout())
                                                .subscribe(new SimpleSubscriber<NoBodyEntity>());
                                    }
                                    req.setStatus(1);
                                }
                            } else {
                                // An incoming REQUEST whose session already has a row from earlier
                                // in this pass is skipped, so the first entry for a session wins.
                                if (RosterAction.fromValue(req.getAction()) == RosterAction.REQUEST) {
                                    List<LTFriendRequest> respondedReq = requestDao.queryBuilder()
                                            .where(LTFriendRequestDao.Properties.SessionId.eq(req.getSessionId()))
                                            .build().list();
                                    if (!CheckUtils.isEmpty(respondedReq)) {
                                        continue;
                                    }
                                } else {
                                    // An incoming accept or refuse takes the place of its
                                    // session's REQUEST row. It inherits that row's message and
                                    // keeps its own text as replyMsg.
                                    if (RosterAction.fromValue(req.getAction()) == RosterAction.ACCEPT ||
                                            RosterAction.fromValue(req.getAction()) == RosterAction.REFUSE) {
                                        List<LTFriendRequest> replies2 = requestDao.queryBuilder()
                                                .where(LTFriendRequestDao.Properties.SessionId.eq(req.getSessionId()),
                                                        LTFriendRequestDao.Properties.Action.eq(RosterAction.REQUEST.toString()))
                                                .build().list();
                                        if (!CheckUtils.isEmpty(replies2)) {
                                            LTFriendRequest reply2 = replies2.get(0);
                                            req.setReplyMsg(req.getMessage());
                                            req.setMessage(reply2.getMessage());
                                            // Deleting the request row leaves one row for the
                                            // session: the reply, which carries both texts.
                                            requestDao.deleteInTx(replies2);
                                        }
                                    }
                                }
                            }
                            // A pending REQUEST from someone who is already a friend is answered
                            // automatically. An accept is sent that puts the requester into the
                            // group the stored friend row already holds, and the stored row is
                            // switched to ACCEPT at once, without waiting for the server.
                            FriendEntity friend = getFriendById(req.getFromId());
                            if (friend != null && RosterAction.fromValue(req.getAction()) == RosterAction.REQUEST &&
                                    req.getStatus() != 1) {
                                sendRosterRequest2(req.getFromId(), req.getToId(),
                                        RosterAction.ACCEPT, null, req.getSessionId(), req.getGroupId(),
                                        String.valueOf(friend.getGroupId()))
                                        .observeOn(Schedulers.from(CommonExecutor.executor))
                                        .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                                            @Override
                                            public void onApiError(int code, String message) {
                                                super.onApiError(code, message);
                                                // For API error code 281023 the request is still
                                                // marked read and closed on the server. Both calls
                                                // are fire-and-forget. toastError returning false
                                                // asks the subscriber not to show its error toast.
                                                if (code == 281023) {
                                                    markRequestRead(req.getSessionId()).subscribe(new SimpleSubscriber<LTFriendRequest>());
                                                    PmApp.getInstance().getRetrofit().create(RosterApi.class)
                                                            .closeRosterRequest(req.getSessionId())
                                                            .compose(Transformers.sTransformer())
                                                            .subscribe(new SimpleSubscriber<NoBodyEntity>());
                                                }
                                            }

                                            @Override
                                            public boolean toastError() {
                                                return false;
                                            }
                                        });
                                req.setAction(RosterAction.ACCEPT.toString());
                            }
                            // time gets createTime as epoch milliseconds. If createTime fails to
                            // parse, the stack trace is printed and the row is not stored at all.
                            try {
                                req.setTime(dateFormat.parse(req.getCreateTime()).getTime());
                                requestDao.insertOrReplace(req);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Rows the current user sent with action REQUEST were kept only so that
                        // replies could pick up their messages. They are deleted once the loop
                        // ends, so the stored list holds no request the current user sent.
                        List<LTFriendRequest> oldTipsReq = requestDao.queryBuilder()
                                .where(LTFriendRequestDao.Properties.FromId.eq(PmApp.currentUserId()),
                                        LTFriendRequestDao.Properties.Action.eq(RosterAction.REQUEST.toString()))
                                .build().list();
                        if (!CheckUtils.isEmpty(oldTipsReq)) {
                            requestDao.deleteInTx(oldTipsReq);
                        }
                        notifyRequestsChanged();
                        // Emits every stored row in Id order, not the input list, so skipped and
                        // merged entries are already reflected.
                        return requestDao.queryBuilder().orderAsc(LTFriendRequestDao.Properties.Id).build().list();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Maps each action to the lower-case string used in server calls and in the Action column.
     * toString returns that string, not the constant name.
     */
    public enum RosterAction {
        REQUEST("request"),
        ACCEPT("accept"),
        REFUSE("refuse");

        /**
         * Filled once in the static block and keyed by the toString() values, so lookups use
         * "request", "accept" or "refuse".
         */
        private static final Map<String, RosterAction> actionsByName = new HashMap<>();
        private final String value;

        static {
            for (final RosterAction action : RosterAction.values()) {
                actionsByName.put(action.toString(), action);
            }
        }

        RosterAction(String value) {
            this.value = value;
        }

        /**
         * Returns null for any other string, including null. An unknown action therefore compares
         * unequal to every constant.
         */
        public static RosterAction fromValue(String value) {
            return actionsByName.get(value);
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * On accept, fromId is the user added as a friend locally, placed into targetGroup. Callers
     * here pass the requester as fromId.
     */
    public Observable<NoBodyEntity> sendRosterRequest2(final String fromId, final String toId,
                                                       final RosterAction action, String message,
                                                       final String sessionId,
                                                       final String currentGroup,
                                                       final String targetGroup) {
        // Request body: a null message becomes "", groupId always carries currentGroup, and
        // groupId1 with targetGroup is sent only for ACCEPT. Both display names come from
        // ContactNameHelper at the time of the call.
        Map<String, Object> params = new HashMap<>();
        params.put("fromId", fromId);
        params.put("toId", toId);
        params.put("action", action.toString());
        params.put("message", message == null ? "" : message);
        params.put("sessionId", sessionId);
        params.put("groupId", currentGroup);
        if (action == RosterAction.ACCEPT) {
            params.put("groupId1", targetGroup);
        }
        params.put("fromName", ContactNameHelper.getUserDisplayName(fromId));
        params.put("toName", ContactNameHelper.getUserDisplayName(toId));
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .sendRosterRequest(params)
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                    @Override
                    public NoBodyEntity call(NoBodyEntity entity) {
                        // Runs only after the server has taken the reply. For accept or refuse it
                        // marks the request read on the server and closes it there, neither call
                        // awaited, then updates the first local row of the session.
                        if (action == RosterAction.ACCEPT ||
                                action == RosterAction.REFUSE) {
                            // markRequestRead also updates the local row and notifies listeners.
                            // Together with the update below, listeners hear of this session
                            // twice.
                            markRequestRead(sessionId).subscribe(new SimpleSubscriber<LTFriendRequest>());
                            PmApp.getInstance().getRetrofit().create(RosterApi.class)
                                    .closeRosterRequest(sessionId)
                                    .compose(Transformers.sTransformer())
                                    .subscribe(new SimpleSubscriber<NoBodyEntity>());
                            AbstractDao requestDao = getRequestDao();
                            List<LTFriendRequest> requests = requestDao.queryBuilder()
                                    .where(LTFriendRequestDao.Properties.SessionId.eq(sessionId))
                                    .build().list();
                            if (!CheckUtils.isEmpty(requests)) {
                                LTFriendRequest req = requests.get(0);
                                // Read 1 drops the row from getUnreadRequestCount. Status 1 is the
                                // value for which fetchRosterRequests skips both closing and
                                // auto-accepting.
                                req.setRead(1);
                                req.setStatus(1);
                                req.setReplyMsg(message);
                                req.setAction(action.toString());
                                requestDao.update(req);
                                notifyRequestsChanged();
                            }
                            if (action == RosterAction.ACCEPT) {
                                // The friend is added locally only for accept, and only after the
                                // server call has succeeded.
                                addFriend(fromId, NumberUtils.parseInt(targetGroup, -1));
                            }
                        }
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget: subscribes with a SimpleSubscriber and discards the result.
     */
    public void markRequestsRead() {
        buildMarkRequestsRead()
                .subscribe(new SimpleSubscriber<List<LTFriendRequest>>());
    }

    /**
     * Runs on CommonExecutor and emits on the main thread. For each unread row it sends the read
     * flag to the server without waiting and marks the row read locally, so a failed server call
     * still leaves the row read here. Listeners are notified once, after the loop. With no unread
     * rows it returns an empty list and notifies no one.
     */
    private Observable<List<LTFriendRequest>> buildMarkRequestsRead() {
        return Observable.fromCallable(new Callable<List<LTFriendRequest>>() {
            @Override
            public List<LTFriendRequest> call() throws Exception {
                AbstractDao requestDao = getRequestDao();
                List<LTFriendRequest> requests = requestDao.queryBuilder()
                        .where(LTFriendRequestDao.Properties.Read.eq(0))
                        .build().list();
                if (CheckUtils.isEmpty(requests)) return new ArrayList<>();
                for (LTFriendRequest req : requests) {
                    PmApp.getInstance().getRetrofit().create(RosterApi.class)
                            .setRosterRequestRead(req.getSessionId())
                            .compose(Transformers.sTransformer())
                            .compose(PmRxLifecycleSubject.bindUntilLogout())
                            .subscribe(new SimpleSubscriber<NoBodyEntity>());
                    req.setRead(1);
                    requestDao.update(req);
                }
                notifyRequestsChanged();
                return requests;
            }
        })
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Marks one session read on the server first. Only after that succeeds does the map mark the
     * first local row of that session read. Listeners are told even when no row exists, and the
     * Observable then emits null.
     */
    public Observable<LTFriendRequest> markRequestRead(final String sessionId) {
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .setRosterRequestRead(sessionId)
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<NoBodyEntity, LTFriendRequest>() {
                    @Override
                    public LTFriendRequest call(NoBodyEntity entity) {
                        AbstractDao requestDao = getRequestDao();
                        List<LTFriendRequest> requests = requestDao.queryBuilder()
                                .where(LTFriendRequestDao.Properties.SessionId.eq(sessionId))
                                .build().list();
                        LTFriendRequest request = null;
                        if (!CheckUtils.isEmpty(requests)) {
                            request = requests.get(0);
                            request.setRead(1);
                            requestDao.update(request);
                        }
                        notifyRequestsChanged();
                        return request;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes on the server first, then removes every local row of this session and notifies
     * listeners. A server error leaves the local rows in place.
     */
    public Observable<NoBodyEntity> deleteRosterRequest2(final String sessionId) {
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .deleteRosterRequest(sessionId, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                    @Override
                    public NoBodyEntity call(NoBodyEntity entity) {
                        AbstractDao requestDao = getRequestDao();
                        List<LTFriendRequest> requests = requestDao.queryBuilder()
                                .where(LTFriendRequestDao.Properties.SessionId.eq(sessionId))
                                .build().list();
                        if (!CheckUtils.isEmpty(requests)) {
                            requestDao.deleteInTx(requests);
                        }
                        notifyRequestsChanged();
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Selects every stored row whose action is not REQUEST, that is, the accept and refuse rows.
     * The query runs on the calling thread when this method is called, not when the Observable is
     * subscribed. Each row is deleted on the server and then locally, and toList waits for all of
     * them. An error in any call ends the chain, but rows already deleted stay deleted. With no
     * matching rows an empty list is emitted and listeners are still notified.
     */
    public Observable<List<NoBodyEntity>> deleteSentRequests() {
        return Observable.from(getRequestDao().queryBuilder()
                .where(LTFriendRequestDao.Properties.Action.notEq(RosterAction.REQUEST.toString()))
                .list())
                .flatMap(new Func1<LTFriendRequest, Observable<NoBodyEntity>>() {
                    @Override
                    public Observable<NoBodyEntity> call(final LTFriendRequest request) {
                        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                                .deleteRosterRequest(request.getSessionId(), PmApp.currentUserId())
                                .compose(Transformers.sTransformer())
                                .compose(PmRxLifecycleSubject.bindUntilLogout())
                                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                                    @Override
                                    public NoBodyEntity call(NoBodyEntity noBodyEntity) {
                                        // Deletes the exact entity selected at the start, once its
                                        // server delete has succeeded.
                                        getRequestDao().delete(request);
                                        return noBodyEntity;
                                    }
                                });
                    }
                })
                .toList()
                .map(new Func1<List<NoBodyEntity>, List<NoBodyEntity>>() {
                    @Override
                    public List<NoBodyEntity> call(List<NoBodyEntity> list) {
                        // One change notification covers the whole batch.
                        notifyRequestsChanged();
                        return list;
                    }
                })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void setSyncState(SyncState syncState) {
        synchronized (lock) {
            this.syncState = syncState;
        }
    }

    /**
     * Sends the new group order to the server only. Local group rows keep their Id order until a
     * sync rewrites the table.
     */
    public Observable<NoBodyEntity> sortGroups(List<Integer> groupIds) {
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .sortGroup(PmApp.currentUserId(), groupIds)
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The server answers with a map whose "groupId" entry holds the new id. The group is inserted
     * locally with that id and the given name, and the entity is emitted on the main thread.
     * IsDefault is not set here.
     */
    public Observable<FriendGroupEntity> createGroup(final String groupName) {
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .newGroup(groupName, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                // on the syncs' thread (also rename, delete): the sync the server's roster_group_change starts rewrites the groups after this, not between
                .subscribeOn(Schedulers.from(executor))
                .map(new Func1<Map<String, String>, FriendGroupEntity>() {
                    @Override
                    public FriendGroupEntity call(Map<String, String> map) {
                        String groupIdStr = map.get("groupId");
                        FriendGroupEntity groupEntity = new FriendGroupEntity();
                        groupEntity.setGroupId(NumberUtils.parseInt(groupIdStr, 10));
                        groupEntity.setGroupName(groupName);
                        getFriendGroupDao().insert(groupEntity);
                        return groupEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Renames on the server first. The local row is updated only if a group with this id is
     * stored; otherwise the Observable emits null.
     */
    public Observable<FriendGroupEntity> modifyGroupName2(final int groupId, final String groupName) {
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .modifyGroupName(groupId, groupName, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(executor))
                .map(new Func1<NoBodyEntity, FriendGroupEntity>() {
                    @Override
                    public FriendGroupEntity call(NoBodyEntity entity) {
                        FriendGroupEntity groupEntity = getGroupById(groupId);
                        if (groupEntity != null) {
                            groupEntity.setGroupName(groupName);
                            getFriendGroupDao().update(groupEntity);
                        }
                        return groupEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes on the server, then removes the local group row. Friend rows that still carry this
     * groupId are not touched here, so searchFriendsLimited leaves those friends out until the
     * next sync.
     */
    public Observable<NoBodyEntity> deleteGroup2(final int groupId) {
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .deleteGroup(groupId, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(executor))
                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                    @Override
                    public NoBodyEntity call(NoBodyEntity entity) {
                        FriendGroupEntity groupEntity = getGroupById(groupId);
                        if (groupEntity != null) {
                            getFriendGroupDao().delete(groupEntity);
                        }
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs on CommonExecutor, not the single-thread executor. After the server succeeds, the
     * friend row is removed and listeners get onRosterDelete.
     */
    public Observable<NoBodyEntity> deleteRoster2(final String userId) {
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .deleteRoster(PmApp.currentUserId(), userId)
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                    @Override
                    public NoBodyEntity call(NoBodyEntity entity) {
                        deleteFriendLocal(userId);
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Does nothing when the friend is not stored, so an unknown id produces no delete
     * notification.
     */
    private void deleteFriendLocal(String userId) {
        FriendEntity friend = getFriendById(userId);
        if (friend != null) {
            getFriendDao().delete(friend);
            // the group's friend list is read once (see addFriend): read it again
            FriendGroupEntity group = getGroupById(friend.getGroupId());
            if (group != null) group.resetFriends();
            notifyRosterDelete(friend);
        }
    }

    /**
     * Incremental sync: fetchSyncRoster(false) sends the stored version. The state becomes SYNCING
     * at once, and only onNext or onCompleted set it to COMPLETE. An API error leaves the state at
     * SYNCING and is reported through notifySyncFailed. onStart tells sync listeners that the sync
     * began, as the subscription starts.
     */
    public void startSync() {
        setSyncState(SyncState.SYNCING);
        fetchSyncRoster(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<SyncRosterResult>() {
                    @Override
                    public void onNext(SyncRosterResult syncRosterResult) {
                        super.onNext(syncRosterResult);
                        // onNext and onCompleted both set COMPLETE, but only onCompleted tells
                        // listeners of success.
                        setSyncState(SyncState.COMPLETE);
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        notifySyncFailed(code, message);
                    }

                    @Override
                    public void onCompleted() {
                        setSyncState(SyncState.COMPLETE);
                        notifySyncSucceeded();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        notifySyncStarted();
                    }
                });
    }

    /**
     * Changes the friend's group on the server, then locally. Both group rows are fetched before
     * setGroupId, because the old group is found through the friend's current groupId. A friend
     * not stored locally is left alone.
     */
    public Observable<NoBodyEntity> moveFriendToGroup(final String friendId, final int groupId) {
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .modifyGroup(PmApp.currentUserId(), friendId, groupId)
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(executor))
                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                    @Override
                    public NoBodyEntity call(NoBodyEntity entity) {
                        FriendEntity friendEntity = getFriendById(friendId);
                        if (friendEntity != null) {
                            // both groups' friend lists are read once (see addFriend): read them again
                            FriendGroupEntity from = getGroupById(friendEntity.getGroupId()), to = getGroupById(groupId);
                            friendEntity.setGroupId(groupId);
                            getFriendDao().update(friendEntity);
                            if (from != null) from.resetFriends();
                            if (to != null) to.resetFriends();
                        }
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a query for one page. phone and sex are sent only when not empty, a page index of
     * zero or less becomes 1, and the page size is fixed at 20. Unlike the other calls here, the
     * response does not pass through Transformers.sTransformer.
     */
    public Observable<LTSearchRosterResult> searchUsers2(final String username, final String sex,
                                                         final String phone, int pageIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        if (!CheckUtils.isEmptyText(phone)) params.put("phone", phone);
        if (!CheckUtils.isEmptyText(sex)) params.put("sex", sex);
        if (pageIndex <= 0) pageIndex = 1;
        params.put("currentPage", pageIndex);
        params.put("pageSize", "20");
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .searchUsers(params)
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<LTSearchRosterResult, LTSearchRosterResult>() {
                    @Override
                    public LTSearchRosterResult call(LTSearchRosterResult searchResult) {
                        // Copies the search terms into the result, so it carries the terms that
                        // produced it.
                        searchResult.setSearchPhone(phone);
                        searchResult.setSearchUsername(username);
                        searchResult.setSearchSex(sex);
                        if (!CheckUtils.isEmpty(searchResult.getSearchResult())) {
                            List<NameEntity> entities = new ArrayList<>();
                            // Each hit's name is looked up through ContactNameHelper, and all of
                            // them are saved in one batch. Department names are joined with
                            // commas: departments A and B give "A,B".
                            for (LTSearchRosterResult.SearchResultBean bean : searchResult.getSearchResult()) {
                                entities.add(ContactNameHelper.queryNameEntity(bean.getUserId(), Contact.Type.user, bean.getUsername()));
                                if (!CheckUtils.isEmpty(bean.getDepartmentList())) {
                                    StringBuilder departName = new StringBuilder();
                                    for (int i = 0; i < bean.getDepartmentList().size(); i++) {
                                        LTSearchRosterResult.SearchResultBean.DepartmentListBean departmentListBean =
                                                bean.getDepartmentList().get(i);
                                        departName.append(departmentListBean.getName());
                                        if (i != bean.getDepartmentList().size() - 1) {
                                            departName.append(",");
                                        }
                                    }
                                    bean.setDepartName(departName.toString());
                                }
                            }
                            ContactNameHelper.saveNameEntities(entities);
                        }
                        // Rounds up: a count of 45 with page size 20 gives 2 full pages and a
                        // remainder of 5, so totalPage is 3. A count of 40 gives exactly 2.
                        int totalPage = searchResult.getCount() / searchResult.getPageSize();
                        if (searchResult.getCount() % searchResult.getPageSize() != 0) {
                            totalPage++;
                        }
                        searchResult.setTotalPage(totalPage);
                        return searchResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * With all true, no version is sent, so the server returns everything. With false, the version
     * stored under friends_ver_<userId> is sent. The map has no observeOn after it, so its result
     * arrives on the thread that ran it; startSync adds delivery on the main thread itself.
     */
    public Observable<SyncRosterResult> fetchSyncRoster(final boolean all) {
        return PmApp.getInstance().getRetrofit().create(RosterApi.class)
                .syncRoster(PmApp.currentUserId(), all ? null : readSyncVersion())
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribeOn(Schedulers.from(executor))
                .map(new Func1<SyncRosterResult, SyncRosterResult>() {
                    @Override
                    public SyncRosterResult call(SyncRosterResult syncRosterResult) {
                        // Unless all is set, an unchanged version returns at once and leaves every
                        // table as it is.
                        String version = readSyncVersion();
                        String newVersion = syncRosterResult.getVersion();
                        if (!all && TextUtils.equals(version, newVersion)) {
                            return syncRosterResult;
                        }
                        List<FriendEntity> friends = syncRosterResult.getResult();
                        List<NameEntity> nameEntities = new ArrayList<>();
                        // From here both tables are replaced in full. Friends are cleared before
                        // the null check, so a result with no friends leaves the friend table
                        // empty. Groups are always replaced by the server's list.
                        getFriendDao().deleteAll();
                        if (!CheckUtils.isEmpty(friends)) {
                            for (FriendEntity f : friends) {
                                if (!TextUtils.isEmpty(f.getFriendName())) {
                                    // Only friends with a name get spelling fields. FirstSpell
                                    // takes the first character of part 0, Spell takes part 1 and
                                    // Abbr takes part 2. Keyword joins Spell, Abbr and the name,
                                    // which searchFriendsLimited matches against. For example,
                                    // with parts "zhang", "zhangsan" and "zs" for a name N,
                                    // FirstSpell is "z" and Keyword is "zhangsanzs" followed by N.
                                    String[] pinyinArray = PinyinUtil.toPinyinParts(f.getFriendName());
                                    Timber.tag("MyContactsManager").d("createUser: name=" + f.getFriendName() +
                                            " , pinyinArray: " + Arrays.toString(pinyinArray));
                                    f.setFirstSpell(String.valueOf(pinyinArray[0].charAt(0)));
                                    f.setSpell(pinyinArray[1]);
                                    f.setAbbr(pinyinArray[2]);
                                    f.setKeyword(pinyinArray[1] + pinyinArray[2] + f.getFriendName());
                                    // A name that only repeats the id is not stored as a name
                                    // entity.
                                    if (!TextUtils.equals(f.getFriendId(), f.getFriendName())) {
                                        nameEntities.add(ContactNameHelper.queryNameEntity(f.getFriendId(), Contact.Type.user, f.getFriendName()));
                                    }
                                }
                            }
                            // Names are saved in one batch before the friend rows are written.
                            ContactNameHelper.saveNameEntities(nameEntities);
                            AbstractDao friendDao = getFriendDao();
                            friendDao.deleteAll();
                            friendDao.insertOrReplaceInTx(friends);
                        }
                        List<FriendGroupEntity> groups = syncRosterResult.getGroups();
                        getFriendGroupDao().deleteAll();
                        getFriendGroupDao().insertInTx(groups);
                        // The version is stored last, after both tables are written. If anything
                        // above throws, the old version stays, and the next incremental sync asks
                        // again.
                        PrefUtil.putString2(AppUtils.getAppContext(), String.format("friends_ver_%s", PmApp.currentUserId()), syncRosterResult.getVersion());
                        return syncRosterResult;
                    }
                });
    }

    /**
     * Sorted by Abbr, the same order as the search results.
     */
    public List<FriendEntity> getAllFriends() {
        return getFriendDao().queryBuilder()
                .orderAsc(FriendEntityDao.Properties.Abbr)
                .list();
    }

    /**
     * Returns the groups whose IsDefault is not 1, in local Id order. getDefaultGroup returns the
     * group with IsDefault 1.
     */
    public List<FriendGroupEntity> getDefaultGroups() {
        return getFriendGroupDao().queryBuilder()
                .where(FriendGroupEntityDao.Properties.IsDefault.notEq(1))
                .orderAsc(FriendGroupEntityDao.Properties.Id)
                .list();
    }

    /**
     * Returns every group in local Id order.
     */
    public List<FriendGroupEntity> getAllGroups() {
        return getFriendGroupDao().queryBuilder()
                .orderAsc(FriendGroupEntityDao.Properties.Id)
                .list();
    }

    /**
     * Returns every stored request in Id order, the same order fetchRosterRequests emits.
     */
    public List<LTFriendRequest> getAllRequests() {
        return getRequestDao().queryBuilder()
                .orderAsc(LTFriendRequestDao.Properties.Id)
                .list();
    }

    /**
     * Registers for person-detail changes so that friend names follow profile edits, then opens a
     * DAO session on the writable database. Each DAO getter returns a field set here.
     */
    @Override
    public void initialize() {
        AppClient.getInstance().getPersonDetailManager().addListener(this);
        DaoMaster masterDao = new DaoMaster(getWritableDb());
        DaoSession session = masterDao.newSession();
        friendDao = session.getFriendEntityDao();
        friendGroupDao = session.getFriendGroupEntityDao();
        requestDao = session.getLTFriendRequestDao();
    }

    /**
     * Unregisters from person-detail changes and clears every listener list under lock. No notify
     * started after this point reaches a listener.
     */
    @Override
    public void release() {
        AppClient.getInstance().getPersonDetailManager().removeListener(this);
        synchronized (lock) {
            rosterListeners.clear();
            pendingObjects.clear();
            syncListeners.clear();
        }
        executor.shutdown();
    }

    /**
     * Builds the friend row from the display name ContactNameHelper knows for userId, with the
     * same spelling fields fetchSyncRoster computes, and stores it with insertOrReplace. There is
     * no server call; the callers shown reach this after a server success or a push. Listeners get
     * onRosterNew on the main thread.
     */
    public FriendEntity addFriend(String userId, int groupId) {
        FriendEntity entity = new FriendEntity();
        String name = ContactNameHelper.getUserDisplayName(userId);
        String[] pinyinArray = PinyinUtil.toPinyinParts(name);
        entity.setFirstSpell(String.valueOf(pinyinArray[0].charAt(0)));
        entity.setSpell(pinyinArray[1]);
        entity.setAbbr(pinyinArray[2]);
        entity.setKeyword(pinyinArray[1] + pinyinArray[2] + name);
        entity.setGroupId(groupId);
        entity.setFriendId(userId);
        entity.setFriendName(name);
        getFriendDao().insertOrReplace(entity);
        // the session keeps one object per group, whose friend list is read once: read it again
        FriendGroupEntity group = getGroupById(groupId);
        if (group != null) group.resetFriends();
        MyLog.debug("MyContactsManager", String.format("添加好友成功, userId=%s, group=%s", userId, groupId));
        notifyRosterNew(entity);
        return entity;
    }

    /**
     * Callbacks arrive on the main thread, posted by the notify methods.
     */
    public interface LTRostersSyncListener {
        void onRosterSyncStart();
        void onRosterSyncSuccess();
        void onRosterSyncFailed(int code, String error);
    }

    /**
     * Copies the listeners under lock and posts each callback to the main thread. The lock is held
     * while copying and subscribing, not while the listeners run.
     */
    private void notifySyncStarted() {
        synchronized (lock) {
            Observable.from(new CopyOnWriteArrayList<>(syncListeners))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<LTRostersSyncListener>() {
                        @Override
                        public void onNext(LTRostersSyncListener listener) {
                            super.onNext(listener);
                            listener.onRosterSyncStart();
                        }
                    });
        }
    }

    /**
     * Same pattern as the other notify methods. Used when a roster_responded accept updates a
     * stored request.
     */
    private void notifyRequestAccepted(final LTFriendRequest request) {
        synchronized (lock) {
            Observable.from(new CopyOnWriteArrayList<>(rosterListeners))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<LTRostersActionListener>() {
                        @Override
                        public void onNext(LTRostersActionListener rostersActionListener) {
                            super.onNext(rostersActionListener);
                            rostersActionListener.onRosterRequestAccept(request);
                        }
                    });
        }
    }

    /**
     * Called only from startSync's onCompleted.
     */
    private void notifySyncSucceeded() {
        synchronized (lock) {
            Observable.from(new CopyOnWriteArrayList<>(syncListeners))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<LTRostersSyncListener>() {
                        @Override
                        public void onNext(LTRostersSyncListener listener) {
                            super.onNext(listener);
                            listener.onRosterSyncSuccess();
                        }
                    });
        }
    }

    /**
     * Called only for API errors reported through onApiError. code and error are passed on
     * unchanged.
     */
    private void notifySyncFailed(final int code, final String error) {
        synchronized (lock) {
            Observable.from(new CopyOnWriteArrayList<>(syncListeners))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<LTRostersSyncListener>() {
                        @Override
                        public void onNext(LTRostersSyncListener listener) {
                            super.onNext(listener);
                            listener.onRosterSyncFailed(code, error);
                        }
                    });
        }
    }

    /**
     * A listener already present is not added twice, so one remove always detaches it.
     */
    public void addSyncListener(LTRostersSyncListener listener) {
        synchronized (lock) {
            if (!syncListeners.contains(listener))
                syncListeners.add(listener);
        }
    }

    public void removeSyncListener(LTRostersSyncListener listener) {
        synchronized (lock) {
            syncListeners.remove(listener);
        }
    }

    /**
     * Listeners registered through addRosterListener. Every callback is delivered on the main
     * thread.
     */
    public interface LTRostersActionListener {
        void onRosterNew(FriendEntity entity);
        void onRosterDelete(FriendEntity entity);
        void onRosterRequestNew(LTFriendRequest request);
        void onRosterRequestRefuse(LTFriendRequest request);
        void onRosterRequestAccept(LTFriendRequest request);
        /**
         * unread is the number of rows with Read 0 at the moment notifyRequestsChanged was called.
         */
        void onRosterRequestsChanged(int unread);
    }

    /**
     * Called from addFriend. A full sync through fetchSyncRoster sends no onRosterNew.
     */
    private void notifyRosterNew(final FriendEntity entity) {
        synchronized (lock) {
            Observable.from(new CopyOnWriteArrayList<>(rosterListeners))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<LTRostersActionListener>() {
                        @Override
                        public void onNext(LTRostersActionListener rostersActionListener) {
                            super.onNext(rostersActionListener);
                            rostersActionListener.onRosterNew(entity);
                        }
                    });
        }
    }

    /**
     * Called only from deleteFriendLocal, with the row as it was before it was deleted.
     */
    private void notifyRosterDelete(final FriendEntity entity) {
        synchronized (lock) {
            Observable.from(new CopyOnWriteArrayList<>(rosterListeners))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<LTRostersActionListener>() {
                        @Override
                        public void onNext(LTRostersActionListener rostersActionListener) {
                            super.onNext(rostersActionListener);
                            rostersActionListener.onRosterDelete(entity);
                        }
                    });
        }
    }

    /**
     * Called only for a roster_request push, after its row is stored.
     */
    private void notifyRequestNew(final LTFriendRequest request) {
        synchronized (lock) {
            Observable.from(new CopyOnWriteArrayList<>(rosterListeners))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<LTRostersActionListener>() {
                        @Override
                        public void onNext(LTRostersActionListener rostersActionListener) {
                            super.onNext(rostersActionListener);
                            rostersActionListener.onRosterRequestNew(request);
                        }
                    });
        }
    }

    /**
     * Called only for a roster_responded refuse push.
     */
    private void notifyRequestRefused(final LTFriendRequest req) {
        synchronized (lock) {
            Observable.from(new CopyOnWriteArrayList<>(rosterListeners))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<LTRostersActionListener>() {
                        @Override
                        public void onNext(LTRostersActionListener rostersActionListener) {
                            super.onNext(rostersActionListener);
                            rostersActionListener.onRosterRequestRefuse(req);
                        }
                    });
        }
    }

    /**
     * The unread count is read from the database under the lock, on the calling thread. Every
     * listener therefore gets the same number, taken when the change was made rather than when the
     * callback runs.
     */
    private void notifyRequestsChanged() {
        synchronized (lock) {
            final CopyOnWriteArrayList<LTRostersActionListener> listeners =
                    new CopyOnWriteArrayList<>(rosterListeners);
            final int unreadCount = getUnreadRequestCount();
            Observable.from(listeners)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<LTRostersActionListener>() {
                        @Override
                        public void onNext(LTRostersActionListener rostersActionListener) {
                            super.onNext(rostersActionListener);
                            rostersActionListener.onRosterRequestsChanged(unreadCount);
                        }
                    });
        }
    }

    /**
     * Follows the same duplicate rule as addSyncListener.
     */
    public void addRosterListener(LTRostersActionListener listener) {
        synchronized (lock) {
            if (!rosterListeners.contains(listener)) {
                rosterListeners.add(listener);
            }
        }
    }

    public void removeRosterListener(LTRostersActionListener listener) {
        synchronized (lock) {
            rosterListeners.remove(listener);
        }
    }

    /**
     * Fetches again and rebuilds the request table. The emitted list is discarded, listeners learn
     * of the change through notifyRequestsChanged, and no error toast is requested.
     */
    public void reloadRequests() {
        fetchRosterRequests()
                .subscribe(new RxHttpSubscriber<List<LTFriendRequest>>() {
                    @Override
                    public boolean toastError() {
                        return false;
                    }
                });
    }

    /**
     * Returns the row of the session with the lowest Id, or null.
     */
    public LTFriendRequest getRequestBySessionId(String sessionId) {
        List<LTFriendRequest> requests = getRequestDao().queryBuilder()
                .where(LTFriendRequestDao.Properties.SessionId.eq(sessionId))
                .orderAsc(LTFriendRequestDao.Properties.Id)
                .list();
        return CheckUtils.isEmpty(requests) ? null : requests.get(0);
    }

    /**
     * Each payload is a colon-separated list. Most fields are Base64 of UTF-8 text, while session
     * ids and the roster_responded action come as plain text. A payload with too few fields throws
     * ArrayIndexOutOfBoundsException, and the declared IOException covers the String decoding.
     * Actions not tested below are ignored.
     */
    public void handleRosterPush(String action, String objects) throws IOException {
        if (TextUtils.equals("roster_accept", action) ||
                TextUtils.equals("roster_refuse", action) ||
                TextUtils.equals("roster_request", action)) {
            // Field order for these three actions: fromId, toId, groupId, message, sessionId,
            // fromName, toName.
            if (TextUtils.isEmpty(objects)) return;
            String[] params = objects.split(":");

            final String fromId = new String(Base64.decode(params[0]), "UTF-8");               // fromId
            final String toId = new String(Base64.decode(params[1]), "UTF-8");                 // toId
            String groupId = new String(Base64.decode(params[2]), "UTF-8");
            String requestMsg = new String(Base64.decode(params[3]), "UTF-8");
            String sessionId = params[4];
            String fromName = new String(Base64.decode(params[5]), "UTF-8");
            String toName = new String(Base64.decode(params[6]), "UTF-8");
            Timber.tag("MyContactsManager").i("roster notification: fromId=%s, toId=%s, action=%s, group=%s, sessionId=%s, from=%s, to=%s, message=%s",
                    fromId, toId, action, groupId, sessionId, fromName, toName, requestMsg);
            // The names from the push are passed to ContactNameHelper.clearName for both users
            // before any display name is read below.
            ContactNameHelper.clearName(fromId, fromName);
            ContactNameHelper.clearName(toId, toName);
            RosterAction rosterAction;

            if (TextUtils.equals("roster_request", action)) {
                rosterAction = RosterAction.REQUEST;
                // A request the current user sent is ignored here.
                if (TextUtils.equals(fromId, PmApp.currentUserId())) return;
                AbstractDao requestDao = getRequestDao();
                // Any earlier row of the same session is removed, so a repeated request appears
                // once, as a new unread pending row stamped with the local clock in the pattern
                // fetchRosterRequests parses.
                List<LTFriendRequest> requests = requestDao.queryBuilder()
                        .where(LTFriendRequestDao.Properties.SessionId.eq(sessionId))
                        .list();
                if (!CheckUtils.isEmpty(requests)) {
                    requestDao.deleteInTx(requests);
                }
                LTFriendRequest request = new LTFriendRequest();
                request.setAction(rosterAction.toString());
                request.setFromId(fromId);
                request.setToId(toId);
                request.setSessionId(sessionId);
                request.setStatus(0);
                request.setMessage(requestMsg);
                request.setRead(0);
                request.setFromName(fromName);
                request.setToName(toName);
                request.setGroupId(groupId);
                request.setTime(System.currentTimeMillis());
                request.setCreateTime(DateTimeUtils.formatTime(request.getTime(), "yyyy-MM-dd HH:mm:ss"));
                requestDao.insertOrReplace(request);
                notifyRequestNew(request);
                notifyRequestsChanged();
            } else if (TextUtils.equals("roster_accept", action)) {
                // Accept: the other user toId is added as a friend, unless already stored, into
                // the group parsed from groupId. A chat message is sent to that user, the request
                // is closed on the server without waiting, and the request list is fetched again.
                rosterAction = RosterAction.ACCEPT;

                if (getFriendById(toId) == null) {
                    addFriend(toId, NumberUtils.parseInt(groupId, 1));
                }

                // 发送一条消息给用户。
                MessageManager.sendTextMessage(
                        Contact.create(toId, Contact.Type.user),
                        ResourcesUtil.getString(R.string.chat_accept_friend),
                        PmApp.currentUserId()
                );
                PmApp.getInstance().getRetrofit().create(RosterApi.class)
                        .closeRosterRequest(sessionId)
                        .compose(Transformers.sTransformer())
                        .subscribeOn(Schedulers.from(CommonExecutor.executor))
                        .subscribe(new SimpleSubscriber<NoBodyEntity>());
                reloadRequests();
            } else {
                // Any action reaching this branch is roster_refuse, because the outer test admits
                // only three actions. The request is closed and the list fetched again; no local
                // row is changed directly.
                rosterAction = RosterAction.REFUSE;
                PmApp.getInstance().getRetrofit().create(RosterApi.class)
                        .closeRosterRequest(sessionId)
                        .compose(Transformers.sTransformer())
                        .subscribeOn(Schedulers.from(CommonExecutor.executor))
                        .subscribe(new SimpleSubscriber<NoBodyEntity>());
                reloadRequests();
            }

            // When the app flag is off, no system notification is shown; the local changes above
            // are already done.
            if (!PmUtils.isAppFlagEnabled(PmApp.getInstance())) return;

            Application app = PmApp.getInstance();
            String name;
            String notiMsg;
            if (RosterAction.ACCEPT == rosterAction) {
                name = ContactNameHelper.getUserDisplayName(toId);
                notiMsg = String.format(ResourcesUtil.getString(R.string.roster_req_accept_fmt), name);
            } else if (RosterAction.REFUSE == rosterAction) {
                name = ContactNameHelper.getUserDisplayName(toId);
                notiMsg = String.format(ResourcesUtil.getString(R.string.roster_req_reject_fmt), name);
            } else {
                // A request from someone who is already a friend or is blacklisted gets no
                // notification, though its row has been stored.
                if (AppClient.getInstance().getMyContactsManager().hasFriend(fromId) ||
                        AppClient.getInstance().getNewBlackListManager().isBlacklisted(fromId)) {
                    return;
                }
                name = ContactNameHelper.getUserDisplayName(fromId);
                notiMsg = String.format(ResourcesUtil.getString(R.string.roster_req_new_fmt), name);
            }

            // Tapping the notification opens FriendCenterActivity. Request code 0 with
            // FLAG_UPDATE_CURRENT makes every roster notification reuse one PendingIntent.
            Intent intent = new Intent();
            intent.setClass(app.getApplicationContext(), FriendCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(app.getApplicationContext(), 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PMNotificationManager.showNotification(ResourcesUtil.getString(R.string.roster_newfriend_2), notiMsg, pendingIntent, 10006);
        } else if (TextUtils.equals("roster_delete", action)) {
            // Delete: the payload is fromId then toId, both Base64. The friend fromId is removed
            // locally only when the push names the current user as toId.
            if (TextUtils.isEmpty(objects)) return;
            String[] params = objects.split(":");
            String fromId = new String(Base64.decode(params[0]), "UTF-8");
            String toId = new String(Base64.decode(params[1]), "UTF-8");
            if (!TextUtils.equals(toId, PmApp.currentUserId())) return;
            deleteFriendLocal(fromId);
        } else if (TextUtils.equals("roster_responded", action)) {
            // roster_responded payload: plain action and plain sessionId, then for accept Base64
            // userId, userName and groupId. Refuse reads only the first two fields, and any other
            // action value is ignored.
            if (TextUtils.isEmpty(objects)) return;
            String[] params = objects.split(":");
            if (RosterAction.fromValue(params[0]) == RosterAction.ACCEPT) {
                String action1 = params[0];
                String sessionId = params[1];
                String userId = new String(Base64.decode(params[2]), "UTF-8");
                String userName = new String(Base64.decode(params[3]), "UTF-8");
                String groupId = new String(Base64.decode(params[4]), "UTF-8");
                Timber.tag("MyContactsManager").i("roster_responded: params1[%s], params2[%s], params3[%s], params4[%s], params5[%s]", action1, sessionId, userId, userName, groupId);
                // As with roster_accept, the friend is added only when missing. The stored request
                // row, if any, is then switched to ACCEPT, read and closed. With no row, the
                // friend is still added but no request notification is sent.
                if (getFriendById(userId) == null) {
                    addFriend(userId, NumberUtils.parseInt(groupId, 1));
                }
                AbstractDao requestDao1 = getRequestDao();
                List<LTFriendRequest> requests1 = requestDao1.queryBuilder()
                        .where(LTFriendRequestDao.Properties.SessionId.eq(sessionId))
                        .build().list();
                if (!CheckUtils.isEmpty(requests1)) {
                    LTFriendRequest req = requests1.get(0);
                    req.setAction(RosterAction.ACCEPT.toString());
                    req.setRead(1);
                    req.setStatus(1);
                    requestDao1.update(req);
                    notifyRequestAccepted(req);
                    notifyRequestsChanged();
                }
            } else if (RosterAction.fromValue(params[0]) == RosterAction.REFUSE) {
                // Refuse marks the first row of the session as refused, read and closed. Nothing
                // happens when no such row exists.
                String action1 = params[0];
                Timber.tag("MyContactsManager").i("roster_responded: params1[%s]", action1);
                String sessionId = params[1];
                AbstractDao requestDao1 = getRequestDao();
                List<LTFriendRequest> requests1 = requestDao1.queryBuilder()
                        .where(LTFriendRequestDao.Properties.SessionId.eq(sessionId))
                        .build().list();
                if (!CheckUtils.isEmpty(requests1)) {
                    LTFriendRequest req = requests1.get(0);
                    req.setAction(RosterAction.REFUSE.toString());
                    req.setRead(1);
                    req.setStatus(1);
                    requestDao1.update(req);
                    notifyRequestRefused(req);
                    notifyRequestsChanged();
                }
            }
        } else if (TextUtils.equals("roster_delete_responded", action)) {
            // Mirror of roster_delete: here fromId must be the current user, and the friend toId
            // is removed.
            if (TextUtils.isEmpty(objects)) return;
            String[] params = objects.split(":");
            String fromId = new String(Base64.decode(params[0]), "UTF-8");
            String toId = new String(Base64.decode(params[1]), "UTF-8");
            Timber.tag("MyContactsManager").i("roster_delete_responded: params1[%s], params2[%s]",
                    fromId, toId);
            if (!TextUtils.equals(fromId, PmApp.currentUserId())) return;
            deleteFriendLocal(toId);
        } else if (TextUtils.equals("roster_modify_responded", action)) {
            // Modify and group-change pushes run an incremental sync instead of editing rows, so
            // the server's version decides whether anything is rewritten.
            startSync();
        } else if (TextUtils.equals("roster_group_change", action)) {
            startSync();
        }
    }

    /**
     * Reads the roster display setting from UserSettingManager on every call.
     */
    public static boolean isFriendSettingEnabled() {
        return UserSettingManager.getInstance(PmApp.getInstance()).isRosterDisplayByList();
    }

    /**
     * Keyed per user as friends_ver_<userId>, so each account keeps its own version. Returns null
     * when none is stored, and then an incremental sync also sends no version, just like a full
     * one.
     */
    private String readSyncVersion() {
        return PrefUtil.getStringWithDefault(AppUtils.getAppContext(), String.format("friends_ver_%s", PmApp.currentUserId()), null);
    }

    private FriendEntityDao getFriendDao() {
        return friendDao;
    }

    private FriendGroupEntityDao getFriendGroupDao() {
        return friendGroupDao;
    }

    private LTFriendRequestDao getRequestDao() {
        return requestDao;
    }

    /**
     * Read without taking the lock.
     */
    public SyncState getSyncState() {
        return syncState;
    }

    /**
     * Counts rows with Read 0. notifyRequestsChanged passes this count to every listener.
     */
    public int getUnreadRequestCount() {
        return (int) getRequestDao().queryBuilder()
                .where(LTFriendRequestDao.Properties.Read.eq(0))
                .count();
    }

    /**
     * UNSTART until the first startSync; COMPLETE after a sync emits or completes.
     */
    public enum SyncState {
        UNSTART, SYNCING, COMPLETE
    }

    /**
     * Rewrites the name and the spelling fields so that search and sort follow the new name.
     * Nothing happens when the user is not a stored friend, and no listener is told.
     */
    private void updateFriendName(String userId, String userName) {
        FriendEntity friend = getFriendById(userId);
        if (friend != null) {
            friend.setFriendName(userName);
            String[] pinyinArray = PinyinUtil.toPinyinParts(userName);
            friend.setFirstSpell(String.valueOf(pinyinArray[0].charAt(0)));
            friend.setSpell(pinyinArray[1]);
            friend.setAbbr(pinyinArray[2]);
            friend.setKeyword(pinyinArray[1] + pinyinArray[2] + userName);
            getFriendDao().update(friend);
        }
    }

    @Override
    public void onPersonDetailChange(PersonDetailEntity detail) {
        updateFriendName(detail.getUserId(), detail.getUsername());
    }

    /** A uid that is the logged-in user himself, i.e. a conversation with his own other client. */
    public boolean isMyOtherClient(String uid) {
        return TextUtils.equals(uid, PmApp.currentUserId());
    }
}
