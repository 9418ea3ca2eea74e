/*
 * Keeps read-receipt data for messages: per-conversation on or off settings, each message's status
 * entity with its per-recipient ReceiptStatus rows, and the socket request that marks a message
 * read. Statuses come from the local database first. fetchReceiptStatus asks the server, stores
 * the reply and records whether every recipient has read (end) and that the server has answered
 * (query). statusCache keeps weak references to entities by message id so that saveReceiptStatus
 * can make a live entity reload its items, and release clears it. clearQueryFlags turns unfinished
 * entities back to not-queried, so queryReceiptStatus asks the server again.
 */
package cn.com.obmenix.pm.manager;

import android.text.TextUtils;
import android.util.ArrayMap;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.ReceiptMsgStatusEntityDao;
import cn.com.obmenix.pm.greendao.ReceiptSetEntityDao;
import cn.com.obmenix.pm.greendao.ReceiptStatusDao;
import cn.com.obmenix.pm.greendao.entity.ReceiptMsgStatusEntity;
import cn.com.obmenix.pm.greendao.entity.ReceiptSetEntity;
import cn.com.obmenix.pm.greendao.entity.ReceiptStatus;
import cn.com.obmenix.pm.protocol.ReceiptStatusSetRequest;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTIMPacketListener;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;

import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ReceiptMsgManager extends AppBaseManager {

    /**
     * Maps a message id to its entity through weak references, so the garbage collector can drop
     * entities no other code holds. getCachedEntity may therefore return null for an id that was
     * put here.
     */
    private final Map<String, WeakReference<ReceiptMsgStatusEntity>> statusCache = new ArrayMap<>();

    private ReceiptMsgStatusEntityDao msgStatusDao;

    private ReceiptSetEntityDao receiptSetDao;

    private ReceiptStatusDao receiptStatusDao;

    public ReceiptMsgManager(String customName) {
        super(customName);
    }

    @Override
    public void initialize() {

    }

    @Override
    public void release() {
        statusCache.clear();
    }

    /**
     * Each DAO is created on first use over the writable database and then reused. The status
     * rows share the entities' session, so an entity's items reloaded after a receipt are the rows
     * just written, not the copies its session already holds.
     */
    private ReceiptMsgStatusEntityDao getMsgStatusDao() {
        if (null == msgStatusDao) {
            msgStatusDao = new DaoMaster(getWritableDb()).newSession().getReceiptMsgStatusEntityDao();
        }
        return msgStatusDao;
    }

    /**
     * Opens its own session, apart from the one the status DAOs share. Settings rows are only read
     * and written by key.
     */
    private ReceiptSetEntityDao getReceiptSetDao() {
        if (null == receiptSetDao) {
            receiptSetDao = new DaoMaster(getWritableDb()).newSession().getReceiptSetEntityDao();
        }
        return receiptSetDao;
    }

    /**
     * Calls getMsgStatusDao first, so that DAO and its session exist before this DAO is taken from
     * the same session.
     */
    private ReceiptStatusDao getReceiptStatusDao2() {
        if (null == receiptStatusDao) {
            receiptStatusDao = ((DaoSession) getMsgStatusDao().getSession()).getReceiptStatusDao();
        }
        return receiptStatusDao;
    }

    /**
     * 从缓存中获得状态
     *
     * @param msgId 消息
     * @return 缓存中不存在返回空
     */
    public ReceiptMsgStatusEntity getCachedEntity(String msgId) {
        // A missing id and a collected entity both give null. A collected entity's stale reference
        // stays in the map until it is overwritten or release runs.
        WeakReference<ReceiptMsgStatusEntity> result = statusCache.get(msgId);
        if (result != null) {
            if (result.get() != null) {
                return result.get();
            }
        }
        return null;
    }

    /**
     * 该会话是否开启已读回执
     *
     * @param contact 联系人 不为空
     */
    public boolean isReceiptOn(Contact contact) {
        String key = buildSetKey(contact);
        // With no stored row the result is false, so receipts start out off for every
        // conversation.
        ReceiptSetEntity sentity = getReceiptSetDao().queryBuilder().where(ReceiptSetEntityDao.Properties.Key.eq(key)).unique();
        if (null == sentity) {
            return false;
        }
        return sentity.getReceiptOn();

    }

    /**
     * 设置会话是否开启已读回执
     *
     * @param contact   会话
     * @param receiptOn true 开启 false 未开启
     */
    public void setReceiptOn(Contact contact, boolean receiptOn) {
        String key = buildSetKey(contact);
        ReceiptSetEntity sentity = new ReceiptSetEntity();
        sentity.setKey(key);
        sentity.setReceiptOn(receiptOn);
        // Written under the same key that isReceiptOn looks up.
        getReceiptSetDao().insertOrReplace(sentity);
    }

    /**
     * The setting is separate per selected server profile. For example, profile "release", contact
     * id 42 and type GROUP give "release_42_GROUP".
     */
    private String buildSetKey(Contact contact) {
        // When a different profile is selected, settings saved under the old profile are no longer
        // found but stay in the table.
        return String.format("%s_%s_%s",
                ServerProfileManager.getInstance().getSelectedProfile().environment,
                contact.id,
                contact.type.toString());
    }

    /**
     * 本地查询消息状态 如果为空网络查询，网络查询会缓存
     *
     * @param msgId
     */
    public Observable<ReceiptMsgStatusEntity> loadReceiptStatus(String msgId) {
        // Reads local rows on CommonExecutor.executor. The local result is returned only when every
        // recipient has status 2 (read). With no rows, or any other status, the server is asked
        // again. The first entity of the list is emitted, or null when the list is empty.
        return Observable.just(msgId)
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<String, List<ReceiptMsgStatusEntity>>() {
                    @Override
                    public List<ReceiptMsgStatusEntity> call(String id) {
                        ReceiptMsgStatusEntityDao dao = getMsgStatusDao();
                        // greenDAO returns an empty list, not null, when no row matches.
                        List<ReceiptMsgStatusEntity> result = dao.queryBuilder()
                                .where(ReceiptMsgStatusEntityDao.Properties.MessageId.eq(msgId))
                                .list();
                        return result;
                    }
                })
                .flatMap(new Func1<List<ReceiptMsgStatusEntity>, Observable<List<ReceiptMsgStatusEntity>>>() {
                    @Override
                    public Observable<List<ReceiptMsgStatusEntity>> call(List<ReceiptMsgStatusEntity> results) {
                        // Nothing is stored yet, so the server is asked for this single id.
                        if (CheckUtils.isEmpty(results)) {
                            List<String> msgIds = new ArrayList<>();
                            msgIds.add(msgId);
                            return fetchReceiptStatus(msgIds);
                        } else {
                            // Any item whose status is not 2 counts as unread. For example, items
                            // with statuses 2, 2 and 1 set hasUnread to true and lead to a new
                            // fetch.
                            boolean hasUnread = false;
                            for (ReceiptMsgStatusEntity entity : results) {
                                List<ReceiptStatus> statusList = entity.getItems();
                                for (ReceiptStatus status : statusList) {
                                    // 2 为已读
                                    if (status.getStatus() != 2) {
                                        hasUnread = true;
                                        break;
                                    }
                                }
                            }
                            if (!hasUnread) {
                                // Every recipient has read, so the stored entities are used
                                // without a network call.
                                return Observable.just(results);
                            } else {
                                List<String> msgIds = new ArrayList<>();
                                msgIds.add(msgId);
                                return fetchReceiptStatus(msgIds);
                            }
                        }
                    }
                })
                .map(new Func1<List<ReceiptMsgStatusEntity>, ReceiptMsgStatusEntity>() {
                    @Override
                    public ReceiptMsgStatusEntity call(List<ReceiptMsgStatusEntity> receiptMsgStatusEntities) {
                        if (CheckUtils.isEmpty(receiptMsgStatusEntities)) {
                            return null;
                        }
                        return receiptMsgStatusEntities.get(0);
                    }
                });
    }

    /**
     * Goes to the server for one id on every call and emits the first entity of the reply, or null
     * for an empty reply. fetchReceiptStatus has already stored and cached that entity.
     */
    private Observable<ReceiptMsgStatusEntity> loadStatusForMessage(String msgId) {
        List<String> msgIds = new ArrayList<>();
        msgIds.add(msgId);
        return fetchReceiptStatus(msgIds).map(new Func1<List<ReceiptMsgStatusEntity>, ReceiptMsgStatusEntity>() {
            @Override
            public ReceiptMsgStatusEntity call(List<ReceiptMsgStatusEntity> receiptMsgStatusEntities) {
                if (CheckUtils.isEmpty(receiptMsgStatusEntities)) {
                    return null;
                }
                return receiptMsgStatusEntities.get(0);
            }
        });
    }

    /**
     * 查询状态
     *
     * @param asyncFetch 是否异步请求网络真实的状态，无论本地是否存在
     */
    public Observable<ReceiptMsgStatusEntity> queryReceiptStatus(String msgId, boolean asyncFetch) {
        // The database read runs on CommonExecutor.executor and the result is delivered on the
        // main thread.
        return Observable.just(msgId)
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .flatMap(new Func1<String, Observable<ReceiptMsgStatusEntity>>() {
                    @Override
                    public Observable<ReceiptMsgStatusEntity> call(String messageId) {
                        ReceiptMsgStatusEntityDao dao = getMsgStatusDao();
                        List<ReceiptMsgStatusEntity> result = dao.queryBuilder()
                                .where(ReceiptMsgStatusEntityDao.Properties.MessageId.eq(messageId))
                                .list();
                        // Traced cases: with no rows, the status is fetched; with end true, the
                        // local entity is used; otherwise the local entity is used only when
                        // asyncFetch is false and query is true. For example, end false, query
                        // true and asyncFetch false return the stored entity, while the same
                        // values with asyncFetch true fetch. Only the first stored entity is
                        // checked.
                        if (CheckUtils.isEmpty(result)) {
                            return loadStatusForMessage(messageId);
                        } else {
                            ReceiptMsgStatusEntity msgEntity = result.get(0);
                            if (msgEntity.getEnd()) {
                                //已经为查询结束 更新缓存
                                statusCache.put(messageId, new WeakReference<>(msgEntity));
                                return Observable.just(msgEntity);
                            } else {
                                if (!asyncFetch && msgEntity.getQuery()) {
                                    // The server already answered since the last clearQueryFlags
                                    // and no refresh was asked for, so the stored, possibly
                                    // partial, status is reused and cached.
                                    statusCache.put(messageId, new WeakReference<>(msgEntity));
                                    return Observable.just(msgEntity);
                                } else {
                                    return loadStatusForMessage(messageId);
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends all ids as one request and writes each returned entity, with its items, to the
     * database before passing the list on.
     */
    private Observable<List<ReceiptMsgStatusEntity>> fetchReceiptStatus(List<String> msgIds) {
        return Observable.just(msgIds)
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .flatMap(new Func1<List<String>, Observable<List<ReceiptMsgStatusEntity>>>() {
                    @Override
                    public Observable<List<ReceiptMsgStatusEntity>> call(List<String> stringList) {
                        // Joins the ids with commas. For example, ids "a" and "b" are sent as
                        // "a,b".
                        String msgIdString = TextUtils.join(",", stringList);
                        String msgId = stringList.get(0);
                        Message message = AppClient.getInstance().getMessageManager().findMessage(msgId);
                        return PmApp.getInstance().getRetrofit().create(PmApi.class)
                                .msgReceiptStatus(msgIdString)
                                .compose(Transformers.sTransformer());
                    }
                })
                .map(new Func1<List<ReceiptMsgStatusEntity>, List<ReceiptMsgStatusEntity>>() {
                    @Override
                    public List<ReceiptMsgStatusEntity> call(List<ReceiptMsgStatusEntity> entities) {
                        ReceiptMsgStatusEntityDao msgDao = getMsgStatusDao();
                        ReceiptStatusDao rDao = getReceiptStatusDao2();
                        for (ReceiptMsgStatusEntity entity : entities) {
                            // An entity without items is stored as received. end and query keep
                            // the server's values, and the entity is not cached.
                            if (CheckUtils.isEmpty(entity.getItems())) {
                                msgDao.insertOrReplace(entity);
                            } else {
                                // end starts true and becomes false at any item whose status is
                                // not 2. Items with statuses 2 and 2 leave it true.
                                boolean end = true;
                                List<ReceiptStatus> statusList = entity.getItems();
                                for (ReceiptStatus status : statusList) {
                                    // Each item is given the entity's message id, which ties the
                                    // rows to their entity when getItems loads them later.
                                    status.setMsgId(entity.getMessageId());
                                    if (status.getStatus() != 2) {
                                        end = false;
                                    }
                                }
                                entity.setEnd(end);
                                // query records that the server has answered. clearQueryFlags
                                // resets it only for entities whose end is false.
                                entity.setQuery(true);
                                msgDao.insertOrReplace(entity);
                                // The item rows are written in one transaction after their parent
                                // row.
                                rDao.insertOrReplaceInTx(entity.getItems());
                                // Caching the entity lets saveReceiptStatus find it and reset its
                                // items later.
                                statusCache.put(entity.getMessageId(), new WeakReference<>(entity));
                            }
                        }
                        return entities;
                    }
                });
    }

    /**
     * 将已查询但未结束的状态重置为未查询
     */
    public void clearQueryFlags() {
        // Runs on CommonExecutor.executor and discards the result. Only entities with query true
        // and end false change, so finished entities keep using local data in queryReceiptStatus.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ReceiptMsgStatusEntityDao dao = getMsgStatusDao();
                List<ReceiptMsgStatusEntity> statusEntityList = dao.queryBuilder().where(ReceiptMsgStatusEntityDao.Properties.Query.eq(true), ReceiptMsgStatusEntityDao.Properties.End.eq(false)).list();
                if (!CheckUtils.isEmpty(statusEntityList)) {
                    for (ReceiptMsgStatusEntity entity : statusEntityList) {
                        Timber.tag(ReceiptMsgManager.class.getSimpleName()).d("message uuid:" + entity.getMessageId());
                        entity.setQuery(false);
                    }
                    // All changed rows are written back in one transaction. When no row matches,
                    // nothing is written.
                    dao.insertOrReplaceInTx(statusEntityList);
                }
                return true;
            }
        })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .subscribe(new SimpleSubscriber<Boolean>());
    }


    /**
     * 发送已读回执
     */
    public void sendReceiptStatusSet(final Message message, final LTIMPacketListener callback) {
        // Carries the current user id, the message's from, type and uuid, status 2 and the contact
        // id. Status 2 is the same value the status checks above treat as read.
        ReceiptStatusSetRequest request = new ReceiptStatusSetRequest(
                PmApp.currentUserId(),
                message.from,
                message.type,
                message.uuid,
                2,
                message.contactId());
        // Every socket event is passed through AppUtils.runOnUiThread before reaching the callback. A null
        // callback drops all events and still sends the packet.
        LTSocketManager.getInstance().sendPacketWithListener(request, new LTIMPacketListener() {
            @Override
            public void onPacketBegin(final LTSocketPacket packet) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPacketBegin(packet);
                        }
                    }
                });

            }

            // The wrapper only relays events and does not itself store or change any receipt
            // status.
            @Override
            public void onRequestComplete(final LTRequestPacket request, final LTResponsePacket response) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRequestComplete(request, response);
                        }
                    }
                });

            }

            @Override
            public void onPacketProgress(final LTSocketPacket packet, final float percent, final int count) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPacketProgress(packet, percent, count);
                        }
                    }
                });

            }

            @Override
            public void onPacketStart(final LTSocketPacket packet) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPacketStart(packet);
                        }
                    }
                });

            }

            @Override
            public void onPacketFinish(final LTSocketPacket packet) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPacketFinish(packet);
                        }
                    }
                });


            }

            @Override
            public void onRequestError(final LTRequestPacket request, final String errorCode, final String errorMessage) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRequestError(request, errorCode, errorMessage);
                        }
                    }
                });

            }

            @Override
            public void onPacketCancel(final LTSocketPacket packet) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPacketCancel(packet);
                        }
                    }
                });

            }

            @Override
            public void onPacketRetry(final LTSocketPacket packet) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPacketRetry(packet);
                        }
                    }
                });

            }

        });
    }

    /**
     * 保存消息状态
     *
     * @param userId  用户
     * @param status  状态
     * @param msgId   消息
     * @param msgType 消息类型
     * @param toId    目标
     */
    public void saveReceiptStatus(String userId, int status, String msgId, Contact.Type msgType, String toId) {
        // Writes one ReceiptStatus row with insertOrReplace, stamped with the current time in
        // milliseconds.
        ReceiptStatusDao rDao = getReceiptStatusDao2();
        ReceiptStatus receiptStatus = new ReceiptStatus();
        receiptStatus.setUserId(userId);
        receiptStatus.setStatus(status);
        receiptStatus.setMsgId(msgId);
        receiptStatus.setUpdateTime(System.currentTimeMillis());
        rDao.insertOrReplace(receiptStatus);
        // A cached entity resets its items so that its next getItems reloads from the database and
        // includes this row. An entity that is not in the cache is left alone.
        ReceiptMsgStatusEntity entity = getCachedEntity(msgId);
        if (null != entity) {
            entity.resetItems();
        }
        // The event is posted only when the message is found locally, and it carries the message,
        // not the status.
        Message message = AppClient.getInstance().getMessageManager().findMessage(msgId);
        if (null != message) {
            RxBus.get().withKey("tag_receipt_status_changed").send(message);
        }
    }


}
