/*
 * Keeps the logged-in user's official accounts, their messages, per-account conversation rows and
 * menus in a greenDAO database, and syncs them with the server through LTSubscriptionApi. Each
 * server answer passes through data(), which unwraps BaseModel or throws, and results are written
 * through session() before listeners hear of them. Pushed events (handleSubscriptionEvent) and
 * outgoing texts (sendTextMessage) both go through saveMessage, which also updates the account's
 * conversation row. send then records the request's outcome with sent. Some callbacks are posted
 * to the main thread with onMain; sendTextMessage, resendMessage, sent and deleteMessage call
 * listeners on the calling thread.
 */
package cn.com.obmenix.pm.content.sub;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.LTMDirection;
import cn.com.obmenix.pm.content.LTMState;
import cn.com.obmenix.pm.content.conv.NewMessageCommand;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.LTSubMenuWrapDao;
import cn.com.obmenix.pm.greendao.LTSubMessageDetailDao;
import cn.com.obmenix.pm.greendao.LTSubMessageEntityDao;
import cn.com.obmenix.pm.greendao.LTSubscriptionConversationDao;
import cn.com.obmenix.pm.greendao.LTSubscriptionsDao;
import cn.com.obmenix.pm.manager.AppBaseManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.ChatConversationManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.protocol.api.LTSubscriptionApi;

import com.common.http.BaseModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Official accounts (subscriptions) of the logged-in user: the subscribed accounts, their
 * messages and per-account conversations (all in the user's greenDAO database), menus, subscribe
 * and unsubscribe, text to an account, and the server's subscription events.
 */
public class LTSubscriptionManager extends AppBaseManager {

    /**
     * Account-level callbacks: onSubscriptionsSync receives the whole stored account list sorted
     * by name, and onSubConversationChange receives the conversation rows newest first, both
     * posted to the main thread by notifySubscriptions and notifyConversations.
     */
    public interface LTSubscriptionListener {
        void onSubscriptionMenuLoad(List<LTSubMenuWrap.LTSubMenu> menus, long subscriptionId);

        void onSubscriptionsSync(List<LTSubscriptions> subscriptions);

        void onSubConversationChange(List<LTSubscriptionConversation> conversations);
    }

    /**
     * Message-level callbacks: onNewSubscriptionMessage runs on the main thread for pushed
     * messages but on the caller's thread for sendTextMessage; onSubscriptionMessageStateChange
     * fires on each SENDING, SEND_SUCCESS or SEND_FAILED transition.
     */
    public interface LTSubscriptionMessageListener {
        void onNewSubscriptionMessage(LTSubMessageEntity entity);

        void onOfflineSubscriptionMessage(List<LTSubMessageEntity> entities);

        void onSubscriptionMessageChange(long subscriptionId);

        void onAllSubscriptionMessageRead();

        void onSubscriptionMessageRead(long subscriptionId);

        void onSubscriptionMessageDelete(LTSubMessageEntity entity);

        void onSubscriptionMessageStateChange(LTSubMessageEntity entity);
    }

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Copy-on-write lists, so a listener can add or remove listeners from inside a callback while
     * a notify loop is iterating, without a ConcurrentModificationException.
     */
    public final List<LTSubscriptionListener> listeners = new CopyOnWriteArrayList<>();
    public final List<LTSubscriptionMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    /**
     * A single Gson instance, used by toEntity, by handleSubscriptionEvent for the details, and by
     * loadHistoryMessagesBefore to turn maps back into JSON.
     */
    public final Gson gson = new Gson();
    /**
     * Cached session; session() replaces it when the current user id no longer equals sessionUid.
     */
    public DaoSession session;
    public String sessionUid;
    /** Extra type put on the next service message (set when a module opens its service). */
    public String extraType;

    public LTSubscriptionManager(String account) {
        super(account);
    }

    /**
     * Nothing to prepare here, because session() opens the DAO session lazily on first use.
     */
    @Override
    public void initialize() {
    }

    @Override
    public void release() {
        // Dropping the listeners and the session means the next session() call builds a fresh
        // session from getWritableDb().
        listeners.clear();
        messageListeners.clear();
        session = null;
    }

    /**
     * Synchronized, so two threads cannot build two sessions at once. A user switch (uid differing
     * from sessionUid) opens a new session; two null ids count as equal, so the cached session is
     * then kept.
     */
    public final synchronized DaoSession session() {
        String uid = PmApp.currentUserId();
        if (session == null || !TextUtils.equals(uid, sessionUid)) {
            session = new DaoMaster(getWritableDb()).newSession();
            sessionUid = uid;
        }
        return session;
    }

    public static LTSubscriptionApi api() {
        // Builds a new API proxy from the app's Retrofit instance on every call.
        return PmApp.getInstance().getRetrofit().create(LTSubscriptionApi.class);
    }

    /** Now as the app's message times are written (GMT+8, as MessageTimeHelper.parseFullDate reads them back). */
    public static String now() {
        return MessageTimeHelper.formatFullDate(System.currentTimeMillis());
    }

    /** The answer's data, or an error carrying its message. */
    public static <T> Func1<Response<BaseModel<T>>, T> data() {
        return new Func1<Response<BaseModel<T>>, T>() {
            @Override
            public T call(Response<BaseModel<T>> response) {
                // A failed HTTP status or a missing body becomes an exception carrying the code,
                // for example "http 500". Because it is thrown inside map, Rx delivers it to the
                // subscriber's onError.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IllegalStateException("http " + response.code());
                }
                BaseModel<T> model = response.body();
                // Any nonzero ret is a failure reported by the server; its msg becomes the
                // exception message.
                if (model.getRet() != 0) {
                    throw new IllegalStateException(model.getMsg());
                }
                // The data may be null even when ret is 0, so callers such as loadMySubscriptions
                // and loadMenus check for null.
                return model.getResponseData();
            }
        };
    }

    ///////////////////////////////////////////////////////////////////////////
    // listeners
    ///////////////////////////////////////////////////////////////////////////

    public void addSubscriptionListener(LTSubscriptionListener l) {
        // The contains check stops duplicate registration, so each listener gets each event once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeSubscriptionListener(LTSubscriptionListener l) {
        listeners.remove(l);
    }

    public void addSubscriptionMessageListener(LTSubscriptionMessageListener l) {
        if (!messageListeners.contains(l)) {
            messageListeners.add(l);
        }
    }

    public void removeSubscriptionMessageListener(LTSubscriptionMessageListener l) {
        messageListeners.remove(l);
    }

    public final void onMain(Runnable r) {
        // Hands r to the main-thread scheduler. The Subscription is not kept, so a posted Runnable
        // cannot be cancelled.
        Observable.just(r).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Runnable>() {
            @Override
            public void call(Runnable runnable) {
                runnable.run();
            }
        });
    }

    public final void notifySubscriptions() {
        // The list is read on the calling thread, often the io thread, before posting. Listeners
        // therefore get a snapshot from this moment and no database query runs on the main thread.
        final List<LTSubscriptions> list = getSubscriptions();
        onMain(new Runnable() {
            @Override
            public void run() {
                for (LTSubscriptionListener l : listeners) {
                    l.onSubscriptionsSync(list);
                }
            }
        });
    }

    public final void notifyConversations() {
        final List<LTSubscriptionConversation> list = loadSubConversations();
        onMain(new Runnable() {
            @Override
            public void run() {
                for (LTSubscriptionListener l : listeners) {
                    l.onSubConversationChange(list);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // subscriptions
    ///////////////////////////////////////////////////////////////////////////

    public List<LTSubscriptions> getSubscriptions() {
        return session().getLTSubscriptionsDao().queryBuilder().orderAsc(LTSubscriptionsDao.Properties.Name).list();
    }

    /** A subscribed account, or null. */
    public LTSubscriptions getSubscription(long id) {
        // Loads by primary key; returns null when the account is not stored.
        return session().getLTSubscriptionsDao().load(id);
    }

    public LTSubscriptions getSubscriptionById(long id) {
        return getSubscription(id);
    }

    public LTSubscriptions findSubscription(long id) {
        return getSubscription(id);
    }

    /** Fetches the subscribed accounts (api/subscription/query/{userId}) and stores them. */
    public Observable<List<LTSubscriptions>> loadMySubscriptions() {
        // Flow: fetch, unwrap, replace the stored table wholesale, notify listeners, and emit the
        // list on the main thread.
        return api().querySubscriptions(PmApp.currentUserId())
                .map(LTSubscriptionManager.<List<LTSubscriptions>>data())
                .map(new Func1<List<LTSubscriptions>, List<LTSubscriptions>>() {
                    @Override
                    public List<LTSubscriptions> call(List<LTSubscriptions> list) {
                        LTSubscriptionsDao dao = session().getLTSubscriptionsDao();
                        // Clearing first means an account missing from the answer disappears
                        // locally too. A null answer leaves the table empty.
                        dao.deleteAll();
                        if (list != null) {
                            dao.insertOrReplaceInTx(list);
                        }
                        notifySubscriptions();
                        // Subscribers always get a non-null list: a null answer becomes an empty
                        // one.
                        return list == null ? new ArrayList<LTSubscriptions>() : list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void onLoginSuccess() {
        // Errors are only logged. Results reach the UI through the notifySubscriptions call inside
        // loadMySubscriptions, not through onNext. This is also used to reload the list when a
        // subscription_subscribed event arrives.
        loadMySubscriptions().subscribe(new rx.Subscriber<List<LTSubscriptions>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                timber.log.Timber.tag("LTSubscriptionManager").w(e, "load subscriptions");
            }

            @Override
            public void onNext(List<LTSubscriptions> list) {
            }
        });
    }

    public Observable<LTSubscriptions> requestSubscribe(final long id) {
        // The subscribe answer only has to succeed; the account itself is fetched by a second call
        // (querySubscription), then stored and broadcast, and the emitted value is that fetched
        // account.
        return api().subscribe(id, PmApp.currentUserId(), now())
                .map(LTSubscriptionManager.<List<Map<String, Object>>>data())
                .flatMap(new Func1<List<Map<String, Object>>, Observable<LTSubscriptions>>() {
                    @Override
                    public Observable<LTSubscriptions> call(List<Map<String, Object>> ignored) {
                        return api().querySubscription(id).map(LTSubscriptionManager.<LTSubscriptions>data());
                    }
                })
                .map(new Func1<LTSubscriptions, LTSubscriptions>() {
                    @Override
                    public LTSubscriptions call(LTSubscriptions subscription) {
                        session().getLTSubscriptionsDao().insertOrReplace(subscription);
                        notifySubscriptions();
                        return subscription;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> requestUnsubscribe(final long id) {
        // The server must accept the unsubscribe before removeLocal drops the account, its
        // messages and its conversation; the returned string is ignored.
        return api().unsubscribe(id, PmApp.currentUserId(), now())
                .map(LTSubscriptionManager.<String>data())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        removeLocal(id);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> deleteSubscription(long id) {
        // Deleting an account unsubscribes it on the server too; it is not just a local removal.
        return requestUnsubscribe(id);
    }

    /** Drops an account with its messages and conversation. */
    public final void removeLocal(long id) {
        // The conversation row is keyed by subscription id, the same key saveMessage uses, so
        // deleteByKey(id) removes that account's row.
        session().getLTSubscriptionsDao().deleteByKey(id);
        clearMessages(id);
        session().getLTSubscriptionConversationDao().deleteByKey(id);
        notifySubscriptions();
        notifyConversations();
    }

    public List<LTSubscriptions> searchSubscriptions(String key, int limit) {
        // The key is wrapped in % for a substring match on Name or SearchText, so % or _ inside it
        // act as wildcards. A null key becomes the literal text "%null%". limit caps the rows, and
        // no order is applied.
        return session().getLTSubscriptionsDao().queryBuilder()
                .whereOr(LTSubscriptionsDao.Properties.Name.like("%" + key + "%"),
                        LTSubscriptionsDao.Properties.SearchText.like("%" + key + "%"))
                .limit(limit).list();
    }

    public List<LTSubscriptions> searchAllSubscriptions(String key) {
        // Same match as searchSubscriptions, but with no row limit.
        return session().getLTSubscriptionsDao().queryBuilder()
                .whereOr(LTSubscriptionsDao.Properties.Name.like("%" + key + "%"),
                        LTSubscriptionsDao.Properties.SearchText.like("%" + key + "%"))
                .list();
    }

    ///////////////////////////////////////////////////////////////////////////
    // messages
    ///////////////////////////////////////////////////////////////////////////

    /** The newest messages of an account, oldest first. */
    public List<LTSubMessageEntity> getLatestMessages(long subId, int count) {
        // Takes the newest count rows by time, with Did breaking ties, then reverses them.
        // Example: times 10, 20, 30 with count 2 give 30, 20, returned as 20, 30.
        List<LTSubMessageEntity> list = session().getLTSubMessageEntityDao().queryBuilder()
                .where(LTSubMessageEntityDao.Properties.SubscriptionId.eq(subId))
                .orderDesc(LTSubMessageEntityDao.Properties.TimeAsLong, LTSubMessageEntityDao.Properties.Did)
                .limit(count).list();
        Collections.reverse(list);
        return list;
    }

    /** The messages before the one with this server id, oldest first. */
    public List<LTSubMessageEntity> getMessagesBefore(long subId, long messageId, int count) {
        // Paging works on the server Id, not the local Did. Example: Ids 5 to 9 with messageId 8
        // and count 2 select 7 and 6, returned as 6, 7.
        List<LTSubMessageEntity> list = session().getLTSubMessageEntityDao().queryBuilder()
                .where(LTSubMessageEntityDao.Properties.SubscriptionId.eq(subId), LTSubMessageEntityDao.Properties.Id.lt(messageId))
                .orderDesc(LTSubMessageEntityDao.Properties.Id)
                .limit(count).list();
        Collections.reverse(list);
        return list;
    }

    /** The account's history from the server (api/subscription/messages), newest first. */
    public Observable<List<LTSubMessageEntity>> loadHistoryMessages(long subId, int count) {
        return loadHistoryMessagesBefore(subId, 0, count);
    }

    public Observable<List<LTSubMessageEntity>> loadHistoryMessagesBefore(long subId, long beforeId, int count) {
        // lastId is sent only for a positive beforeId. Zero, as loadHistoryMessages passes, asks
        // for the newest page.
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("userId", PmApp.currentUserId());
        params.put("subscriptionId", subId);
        params.put("pageSize", count);
        if (beforeId > 0) {
            params.put("lastId", beforeId);
        }
        return api().querySubMessages(params)
                .map(LTSubscriptionManager.<List<Map<String, Object>>>data())
                .map(new Func1<List<Map<String, Object>>, List<LTSubMessageEntity>>() {
                    @Override
                    public List<LTSubMessageEntity> call(List<Map<String, Object>> maps) {
                        List<LTSubMessageEntity> list = new ArrayList<>();
                        if (maps != null) {
                            for (Map<String, Object> map : maps) {
                                // Each map is turned back into JSON and parsed by toEntity, so
                                // history gets the same defaults as pushed messages. These
                                // entities are returned but not stored.
                                list.add(toEntity(gson.toJson(map)));
                            }
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** A message as the server sends it (JSON with its details). */
    public final LTSubMessageEntity toEntity(String json) {
        // Malformed JSON throws a RuntimeException here, which handleSubscriptionEvent wraps in an
        // IOException.
        LTSubMessageEntity entity = gson.fromJson(json, LTSubMessageEntity.class);
        if (entity.getCreateTime() != null && entity.getTimeAsLong() == 0) {
            // Gson fills fields directly without calling setters, so createTime is set again
            // through its setter when timeAsLong is still 0.
            entity.setCreateTime(entity.getCreateTime());
        }
        // Server messages that carry no direction are treated as incoming, and those with no sent
        // state get NONE.
        if (entity.getDirection() == null) {
            entity.setDirection(LTMDirection.IN);
        }
        if (entity.getSentState() == null) {
            entity.setSentState(LTMState.NONE);
        }
        return entity;
    }

    /** Stores a message with its details; the account's conversation and the chat list follow. */
    public final void saveMessage(LTSubMessageEntity entity, List<LTSubMessageDetail> details) {
        // Plain insert assigns the entity's generated Did. The details are linked to that Did
        // next, so the insert must come first.
        session().getLTSubMessageEntityDao().insert(entity);
        if (details != null) {
            for (LTSubMessageDetail d : details) {
                d.setMessageDid(entity.getDid());
            }
            session().getLTSubMessageDetailDao().insertOrReplaceInTx(details);
        }
        // Attaches the session so the entity can resolve its related rows after this call.
        entity.__setDaoSession(session());
        LTSubscriptionConversationDao convDao = session().getLTSubscriptionConversationDao();
        LTSubscriptionConversation conv = convDao.load(entity.getSubscriptionId());
        if (conv == null) {
            // The first message of an account creates its row with an unread count of 0, keyed by
            // the subscription id.
            conv = new LTSubscriptionConversation(entity.getSubscriptionId(), entity.getDid(), entity.getTimeAsLong(), 0);
        }
        conv.setSubMsgId(entity.getDid());
        conv.setTime(entity.getTimeAsLong());
        // Only unread messages raise the count. Example: a row at 2 plus one pushed message gives
        // 3, while an own sent message (read) leaves it at 2.
        if (!entity.getRead()) {
            conv.setUnReadCount(conv.getUnReadCount() + 1);
        }
        convDao.insertOrReplace(conv);
        AppClient.getInstance().getChatConversationManager().post(new NewMessageCommand(), entity, 2);
        notifyConversations();
    }

    /**
     * A subscription event pushed by the core server: a new message of an account (its JSON, already
     * Base64-decoded), or an account subscribed/unsubscribed elsewhere (its id).
     */
    public void handleSubscriptionEvent(String event, String data) throws IOException {
        // The data is the account id; it is trimmed, and non-numeric text throws
        // NumberFormatException unwrapped, not an IOException.
        if ("subscription_unsubscribed".equals(event)) {
            removeLocal(Long.parseLong(data.trim()));
            return;
        }
        if ("subscription_subscribed".equals(event)) {
            // A subscription made elsewhere reloads the whole account list instead of reading the
            // data.
            onLoginSuccess();
            return;
        }
        final LTSubMessageEntity entity;
        try {
            entity = toEntity(data);
        } catch (RuntimeException e) {
            // Parse failures carry the raw data in the IOException.
            throw new IOException("bad subscription message: " + data, e);
        }
        // Parses the same JSON a second time just for its details list, which may be null;
        // saveMessage accepts that.
        List<LTSubMessageDetail> details = gson.fromJson(data, DetailsHolder.class).details;
        // extraType is used by the first service_ event after it is set, then cleared. Other
        // events leave it waiting.
        if (event.startsWith("service_") && extraType != null) {
            Map<String, String> extras = entity.getExtras() == null ? new java.util.HashMap<String, String>() : entity.getExtras();
            extras.put("extra_type", extraType);
            entity.setExtras(extras);
            extraType = null;
        }
        // Pushed messages always count as unread, whatever the JSON says.
        entity.setRead(false);
        saveMessage(entity, details);
        // Listeners are called only after saveMessage, so a listener that reads the database sees
        // the new row.
        onMain(new Runnable() {
            @Override
            public void run() {
                for (LTSubscriptionMessageListener l : messageListeners) {
                    l.onNewSubscriptionMessage(entity);
                }
            }
        });
    }

    /** Only the details list of a message's JSON. */
    public static class DetailsHolder {
        /**
         * The field name must match the JSON key "details", because Gson binds by name.
         */
        public List<LTSubMessageDetail> details;
    }

    public void setExtraType(String extraType) {
        // Waits until the next service_ event in handleSubscriptionEvent.
        this.extraType = extraType;
    }

    /** Sends a text to an account (api/subscription/text/send); it shows as sending until answered. */
    public void sendTextMessage(String text, long subId) {
        LTSubMessageEntity entity = new LTSubMessageEntity();
        // A random UUID identifies the message in the send request; resendMessage reuses it.
        entity.setMsgId(UUID.randomUUID().toString());
        entity.setUserId(PmApp.currentUserId());
        entity.setSubscriptionId(subId);
        entity.setType(LTSubMessageEntity.MSG_TYPE_TEXT);
        entity.setMsg(text);
        entity.setCreateTime(now());
        // Marked read so saveMessage does not raise the unread count for the user's own message.
        entity.setRead(true);
        entity.setDirection(LTMDirection.OUT);
        entity.setSentState(LTMState.SENDING);
        saveMessage(entity, null);
        // Listeners are called on the caller's thread before the request starts, so the message
        // shows while it is still SENDING.
        for (LTSubscriptionMessageListener l : messageListeners) {
            l.onNewSubscriptionMessage(entity);
        }
        send(entity);
    }

    public void resendMessage(LTSubMessageEntity entity) {
        // The entity must already be stored (have a Did) for update to find it. The same msgId and
        // createTime are sent again.
        entity.setSentState(LTMState.SENDING);
        session().getLTSubMessageEntityDao().update(entity);
        for (LTSubscriptionMessageListener l : messageListeners) {
            l.onSubscriptionMessageStateChange(entity);
        }
        send(entity);
    }

    public final void send(final LTSubMessageEntity entity) {
        // The request runs on the io thread and its answer arrives on the main thread. Success
        // stores the server id and SEND_SUCCESS; any error, including a nonzero ret from data(),
        // gives SEND_FAILED.
        api().sendTextMessage(entity.getMsgId(), entity.getUserId(), entity.getSubscriptionId(), entity.getMsg(), entity.getCreateTime())
                .map(LTSubscriptionManager.<Map<String, Object>>data())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        sent(entity, LTMState.SEND_FAILED);
                    }

                    @Override
                    public void onNext(Map<String, Object> answer) {
                        // Gson may read numbers in a Map<String, Object> as Double, so any Number
                        // is accepted and converted with longValue.
                        Object id = answer == null ? null : answer.get("id");
                        if (id instanceof Number) {
                            entity.setId(((Number) id).longValue());
                        }
                        sent(entity, LTMState.SEND_SUCCESS);
                    }
                });
    }

    public final void sent(LTSubMessageEntity entity, LTMState state) {
        // Saves the new state before notifying, so listeners that reload the message see it.
        entity.setSentState(state);
        session().getLTSubMessageEntityDao().update(entity);
        for (LTSubscriptionMessageListener l : messageListeners) {
            l.onSubscriptionMessageStateChange(entity);
        }
    }

    public void deleteMessage(LTSubMessageEntity entity) {
        // A message without a Did was never stored, so only listeners hear of it. Otherwise the
        // details are deleted before their message.
        if (entity.getDid() != null) {
            session().getLTSubMessageDetailDao().deleteInTx(
                    session().getLTSubMessageDetailDao()._queryLTSubMessageEntity_Details(entity.getDid()));
            session().getLTSubMessageEntityDao().deleteByKey(entity.getDid());
        }
        for (LTSubscriptionMessageListener l : messageListeners) {
            l.onSubscriptionMessageDelete(entity);
        }
        notifyConversations();
    }

    public final void clearMessages(long subId) {
        // Each message's details are deleted first, then the messages in one transaction. The
        // conversation row and listeners are left to callers such as removeLocal.
        List<LTSubMessageEntity> list = session().getLTSubMessageEntityDao().queryBuilder()
                .where(LTSubMessageEntityDao.Properties.SubscriptionId.eq(subId)).list();
        for (LTSubMessageEntity e : list) {
            session().getLTSubMessageDetailDao().deleteInTx(
                    session().getLTSubMessageDetailDao()._queryLTSubMessageEntity_Details(e.getDid()));
        }
        session().getLTSubMessageEntityDao().deleteInTx(list);
    }

    /** Link of an article detail: its own url, else the server's article page. */
    public String getDetailUrl(LTSubMessageDetail detail) {
        if (!TextUtils.isEmpty(detail.getUrl())) {
            return detail.getUrl();
        }
        // Without its own url, the link is the server page built by ApiUrlBuilder with the detail
        // id appended as the detailId query parameter.
        return ApiUrlBuilder.buildUrl(21) + "?detailId=" + detail.getId();
    }

    ///////////////////////////////////////////////////////////////////////////
    // read state and conversations
    ///////////////////////////////////////////////////////////////////////////

    public void markMessagesRead(final long subId) {
        LTSubMessageEntityDao dao = session().getLTSubMessageEntityDao();
        // All unread rows of the account are marked read and written back in one transaction.
        List<LTSubMessageEntity> unread = dao.queryBuilder()
                .where(LTSubMessageEntityDao.Properties.SubscriptionId.eq(subId), LTSubMessageEntityDao.Properties.Read.eq(false)).list();
        for (LTSubMessageEntity e : unread) {
            e.setRead(true);
        }
        dao.updateInTx(unread);
        // the conversation list's row of the account (or of all type 1 accounts) counts them no more
        LTSubscriptions sub = getSubscription(subId);
        // Accounts of type 1 share a single "subscription" row in the chat list, while other
        // accounts, including unknown ones, have their own service row keyed by their id.
        final Contact contact = sub != null && sub.getType() == 1 ? Contact.create("subscription", Contact.Type.subscription)
                : Contact.create(String.valueOf(subId), Contact.Type.service);
        final int read = unread.size();
        final ChatConversationManager conversations = AppClient.getInstance().getChatConversationManager();
        // The chat list is changed only when something was newly read.
        if (read > 0) conversations.run(new Runnable() {
            @Override
            public void run() {
                Conversation c = conversations.conversations.get(ChatConversationManager.conversationId(contact));
                if (c == null) return;
                // Subtracts the newly read count, floored at 0. Example: 5 unread minus 2 read
                // leaves 3 with the badge shown; 1 unread minus 3 read leaves 0 and hides the
                // badge.
                c.setUnReadCount(Math.max(0, c.getUnReadCount() - read));
                c.setShowBadge(c.getUnReadCount() > 0);
                conversations.ensureLoaded().insertOrReplace(c);
            }
        });
        LTSubscriptionConversation conv = session().getLTSubscriptionConversationDao().load(subId);
        if (conv != null) {
            // The account's own row is reset to 0 outright, not reduced by the count.
            conv.setUnReadCount(0);
            session().getLTSubscriptionConversationDao().update(conv);
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (LTSubscriptionMessageListener l : messageListeners) {
                    l.onSubscriptionMessageRead(subId);
                }
            }
        });
        notifyConversations();
    }

    public void clearUnread(long subId) {
        markMessagesRead(subId);
    }

    /** Marks the account's messages read off the main thread; emits true when done. */
    public Observable<Boolean> clearUnreadMessages(final long subId) {
        // Runs markMessagesRead on the io thread and emits true on the main thread.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                markMessagesRead(subId);
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public int getUnreadCount() {
        int count = 0;
        // The total is the sum of every conversation row's unread count, not a count over message
        // rows.
        for (LTSubscriptionConversation c : session().getLTSubscriptionConversationDao().loadAll()) {
            count += c.getUnReadCount();
        }
        return count;
    }

    public final List<LTSubscriptionConversation> loadSubConversations() {
        // Newest first, by the time of each row's latest message.
        return session().getLTSubscriptionConversationDao().queryBuilder()
                .orderDesc(LTSubscriptionConversationDao.Properties.Time).list();
    }

    public Observable<List<LTSubscriptionConversation>> getSubConversations() {
        return Observable.fromCallable(new Callable<List<LTSubscriptionConversation>>() {
            @Override
            public List<LTSubscriptionConversation> call() {
                return loadSubConversations();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void deleteConversation(LTSubscriptionConversation conversation) {
        // Only the row is removed; messages stay. The account's next message recreates the row
        // with an unread count starting at 0.
        session().getLTSubscriptionConversationDao().delete(conversation);
        notifyConversations();
    }

    ///////////////////////////////////////////////////////////////////////////
    // menus
    ///////////////////////////////////////////////////////////////////////////

    /** The account's menus (api/subscription/menu/{id}), kept for offline use. */
    public Observable<List<LTSubMenuWrap.LTSubMenu>> loadMenus(final long subId) {
        // Each successful answer replaces the stored menus of the account, and a null wrap or null
        // items are stored as an empty list.
        return api().getSubMenus(subId)
                .map(LTSubscriptionManager.<LTSubMenuWrap>data())
                .map(new Func1<LTSubMenuWrap, List<LTSubMenuWrap.LTSubMenu>>() {
                    @Override
                    public List<LTSubMenuWrap.LTSubMenu> call(LTSubMenuWrap wrap) {
                        List<LTSubMenuWrap.LTSubMenu> menus = wrap == null || wrap.getItems() == null
                                ? new ArrayList<LTSubMenuWrap.LTSubMenu>() : wrap.getItems();
                        session().getLTSubMenuWrapDao().insertOrReplace(new LTSubMenuWrap(subId, menus));
                        return menus;
                    }
                })
                .onErrorReturn(new Func1<Throwable, List<LTSubMenuWrap.LTSubMenu>>() {
                    @Override
                    public List<LTSubMenuWrap.LTSubMenu> call(Throwable throwable) {
                        // On any failure the stored menus are returned. With none stored, the
                        // error is rethrown wrapped, and subscribers get it in onError.
                        LTSubMenuWrap stored = session().getLTSubMenuWrapDao().load(subId);
                        if (stored == null) {
                            throw new IllegalStateException(throwable);
                        }
                        return stored.getItems();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** A click menu is reported to the server; other menus need nothing sent (null). */
    public Observable<Map<String, Object>> sendMenuClick(LTSubMenuWrap.LTSubMenu menu) {
        // For non-click menus this returns null, not an Observable, so callers must check before
        // subscribing.
        if (!TextUtils.equals(LTSubMenuType.CLICK.toString(), menu.getType())) {
            return null;
        }
        return api().menuClick(menu.getSubscriptionId(), PmApp.currentUserId(), menu.getKey())
                .map(LTSubscriptionManager.<Map<String, Object>>data())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
