/*
 * Gives screens and the network layer one place to read and change the current user's messages,
 * always through the DbHelper singleton returned by db(). Reads are SQL selections whose first two
 * arguments, from args(), are the current user id and the conversation key from getContactKey.
 * Each write that changes what a conversation shows then calls the matching MessageListener method
 * on every registered listener. Bodies pass through encodeBody and decryptBody, which apply RC4
 * and Base64 only while a key is configured. Sending goes through MessageService, withdrawal
 * through LTSocketManager, and remote fetch and deletion through the PmApi Retrofit service on the
 * io scheduler.
 */
package cn.com.obmenix.pm.content.msg;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.event.WithdrawEvent;
import cn.com.obmenix.pm.manager.AppBaseManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.MessageXmlParser;
import cn.com.obmenix.pm.protocol.WithdrawListResponse;
import cn.com.obmenix.pm.protocol.WithdrawRequest;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTIMPacketListener;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.service.MessageService;
import cn.com.obmenix.pm.util.RC4;
import cn.com.obmenix.util.TimeHelper;

import com.common.http.BaseModel;
import com.michaelflisar.rxbus2.RxBus;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.DOMReader;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The message store of the logged-in user (table msg of DbHelper, one key per conversation) and
 * the operations on messages: load pages, save incoming/offline/roaming messages, local notices
 * and tips, send shortcuts, withdraw, read receipts, deletion. Listeners are told of every change;
 * they switch to their own thread. New, synced, offline and roaming messages are announced one at a
 * time: the core link hands its notifications over on several threads, and the search index (FTSMsgManager)
 * writes them on the thread it is told on.
 */
public class MessageManager extends AppBaseManager {

    /** Config value (server config answer) holding the RC4 key for message bodies; none = plain. */
    public static final String CONFIG_ENCRYPT_KEY = "msg_encrypt_key";
    /** Extra holding the withdrawal of a message (JSON: content, self, withDrawTime). */
    public static final String EXTRA_WITHDRAW = "extra_type_with_draw";
    /** Extra set on incoming messages whose read receipt was sent. */
    public static final String EXTRA_RECEIPT_SENT = "receipt_sent";
    /** Messages with a file older than this many days are not resent. */
    public static final int RESEND_LIMIT_DAYS = 7;
    public static final int PAGE_SIZE = 20;

    /**
     * Iterating a copy-on-write list walks a snapshot, so a listener can add or remove listeners
     * during a notify loop without a ConcurrentModificationException.
     */
    public final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public MessageManager(String account) {
        super(account);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void release() {
        // After release no listener registered before it is told of any change.
        listeners.clear();
    }

    /**
     * Every query below filters on PmApp.currentUserId() rather than on the account given to the
     * constructor.
     */
    public static DbHelper db() {
        return DbHelper.getInstance();
    }

    /**
     * The static helpers use this to reach the instance held by AppClient, so they notify the same
     * listeners that screens registered.
     */
    public static MessageManager get() {
        return AppClient.getInstance().getMessageManager();
    }

    ///////////////////////////////////////////////////////////////////////////
    // keys and bodies
    ///////////////////////////////////////////////////////////////////////////

    /** The conversation key of a message: contact id and type, e.g. "u1#user". */
    public static String getMessageKey(Message msg) {
        // Returns null when the message, its type or its contact id is missing. saveMessage then
        // refuses the message without writing it.
        if (msg == null || msg.type == null || TextUtils.isEmpty(msg.contactId())) {
            return null;
        }
        return getContactKey(Contact.create(msg.contactId(), msg.type));
    }

    public static String getContactKey(Contact contact) {
        // The contact and its type must both be non-null. The id and the type text are joined with
        // "#".
        return contact.id + "#" + contact.type.toString();
    }

    public static boolean isEncryptEnabled() {
        return !TextUtils.isEmpty(encryptKey());
    }

    public static String encryptKey() {
        PmApp app = PmApp.getInstance();
        // Gives null before the application object exists, and isEncryptEnabled then reports
        // encryption as off.
        return app == null ? null : app.getConfigValue(CONFIG_ENCRYPT_KEY);
    }

    /**
     * The output has the input's length. RC4 is a stream cipher, so the same transform both
     * encrypts and decrypts, and decryptBody reuses it with the same UTF-8 key bytes.
     */
    public static byte[] rc4(byte[] in, String key) {
        byte[] out = new byte[in.length];
        new RC4(key.getBytes(Charset.forName("UTF-8"))).transform(in, out);
        return out;
    }

    /** The body as sent: RC4 with the configured key, then Base64, when encryption is on. */
    public static String encodeBody(String body) {
        String key = encryptKey();
        // A null body, or no configured key, passes through unchanged.
        if (TextUtils.isEmpty(key) || body == null) {
            return body;
        }
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inserted.
        return Base64.encodeToString(rc4(body.getBytes(Charset.forName("UTF-8")), key), Base64.NO_WRAP);
    }

    /** Reverses encodeBody for a body received with encrypt="1". */
    public static String decryptBody(String body) {
        String key = encryptKey();
        // An empty or null body is returned as it came, without decoding.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(body)) {
            return body;
        }
        try {
            return new String(rc4(Base64.decode(body, Base64.DEFAULT), key), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            Timber.tag("MessageManager").w(e, "body is not base64");
            return body;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // listeners
    ///////////////////////////////////////////////////////////////////////////

    public void addMessageListener(MessageListener l) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // event.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeMessageListener(MessageListener l) {
        listeners.remove(l);
    }

    /**
     * Listeners are called synchronously on the caller's thread, in the order they were
     * registered.
     */
    public void notifyNewMessage(Message message) {
        for (MessageListener l : listeners) {
            l.onNewMessage(message);
        }
    }

    public void notifyStateChange(Message message) {
        for (MessageListener l : listeners) {
            l.onMsgStateChange(message);
        }
    }

    /**
     * Synchronized on this, the same lock insertMessage and the saving methods hold, so a roaming
     * batch is never announced in the middle of another announcement.
     */
    public synchronized void notifyRoamingMessages(List<Message> messages) {
        for (MessageListener l : listeners) {
            l.onRoamingMessage(messages);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // lookups
    ///////////////////////////////////////////////////////////////////////////

    public Message getMessage(long id) {
        // The methods below that take a long id all end in this one DbHelper lookup.
        return db().getMessageById(id);
    }

    public Message getMessageById(long id) {
        return getMessage(id);
    }

    public Message findMessageById(long id) {
        return getMessage(id);
    }

    public Message queryMessage(long id) {
        return getMessage(id);
    }

    /** By opaque timestamp (the server's message time stamp), else by uuid. */
    public Message findMessage(String key) {
        // Tries the opaque time stamp first and then falls back to the uuid. A key that matches
        // neither gives null.
        Message message = db().getMessageByOpaqueTs(key);
        return message != null ? message : getMessageByUuid(key);
    }

    public Message getMessageByKey(String opaqueTs) {
        // Because findMessage falls back to the uuid, the argument may also be a uuid.
        return findMessage(opaqueTs);
    }

    public boolean isMessageExist(String opaqueTs) {
        return findMessage(opaqueTs) != null;
    }

    public Message getMessageByUuid(String uuid) {
        // A null or empty uuid returns null without querying the database.
        return TextUtils.isEmpty(uuid) ? null : db().getMessageByUuid(uuid);
    }

    public Message findByUuid(String uuid) {
        return getMessageByUuid(uuid);
    }

    public Message.Attachment findAttachmentByGuid(String guid) {
        return db().getAttachmentByGuid(guid);
    }

    /** A message by uuid: the local copy, else the server's (api/message/mergedetail). */
    public static Observable<BaseModel<Message>> fetchMessage(String uuid) {
        // Only the first message of the list is kept, or null when it is empty. ret and msg are
        // copied, so the caller still sees the server's error code.
        return fetchMessages(true, uuid).map(new Func1<BaseModel<List<Message>>, BaseModel<Message>>() {
            @Override
            public BaseModel<Message> call(BaseModel<List<Message>> listModel) {
                BaseModel<Message> model = new BaseModel<>();
                List<Message> list = listModel.getResponseData();
                model.setRet(listModel.getRet());
                model.setMsg(listModel.getMsg());
                model.setData(list == null || list.isEmpty() ? null : list.get(0));
                return model;
            }
        });
    }

    /**
     * Messages by uuid. With useLocal the stored copies are taken first and only the others asked
     * from the server; the server answers with the messages' XML.
     */
    public static Observable<BaseModel<List<Message>>> fetchMessages(final boolean useLocal, final String... uuids) {
        final List<Message> local = new ArrayList<>();
        final List<String> remote = new ArrayList<>();
        for (String uuid : uuids) {
            // With useLocal false every uuid is asked from the server, even when a copy is stored
            // here.
            Message m = useLocal ? get().getMessageByUuid(uuid) : null;
            if (m != null) {
                local.add(m);
            } else {
                remote.add(uuid);
            }
        }
        // When every uuid was found locally, the answer is built at once with no network call.
        if (remote.isEmpty()) {
            BaseModel<List<Message>> model = new BaseModel<>();
            model.setData(local);
            return Observable.just(model);
        }
        PmApi api = PmApp.getInstance().getRetrofit().create(PmApi.class);
        // The remaining uuids are sent comma-joined; for example, two misses give "a,b".
        return api.getMessagesXml(TextUtils.join(",", remote))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Response<ResponseBody>, BaseModel<List<Message>>>() {
                    @Override
                    public BaseModel<List<Message>> call(Response<ResponseBody> response) {
                        BaseModel<List<Message>> model = new BaseModel<>();
                        // The local copies come first, and the messages parsed from the server are
                        // appended after them in document order.
                        List<Message> result = new ArrayList<>(local);
                        try {
                            // For an unsuccessful HTTP response, ret holds the HTTP code and the
                            // data holds only the local copies.
                            if (response.isSuccessful() && response.body() != null) {
                                org.w3c.dom.Document dom = MessageXmlParser.parseDocument(response.body().string());
                                Document doc = dom == null ? null : new DOMReader().read(dom);
                                if (doc != null && doc.getRootElement() != null) {
                                    // One <message> as root, or a root holding several.
                                    Element root = doc.getRootElement();
                                    // A root named message is the only message; otherwise the
                                    // root's direct message children are read.
                                    List<?> elements = "message".equals(root.getName())
                                            ? Collections.singletonList(root) : root.elements("message");
                                    for (Object o : elements) {
                                        // An element that parses to null is skipped, not added.
                                        Message m = MessageXmlParser.parseMessageElement((Element) o, true);
                                        if (m != null) {
                                            result.add(m);
                                        }
                                    }
                                }
                            } else {
                                model.setRet(response.code());
                            }
                        } catch (Exception e) {
                            Timber.tag("MessageManager").e(e, "fetchMessages");
                            model.setRet(-1);
                        }
                        model.setData(result);
                        return model;
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // pages
    ///////////////////////////////////////////////////////////////////////////

    public static String[] args(Contact contact, String... more) {
        // The selection arguments follow the order of the ? marks. For example, args(c, "ts")
        // gives {user id, key of c, "ts"} for "own_uid = ? AND key = ? AND opaque_ts < ?".
        String[] a = new String[2 + more.length];
        a[0] = PmApp.currentUserId();
        a[1] = getContactKey(contact);
        System.arraycopy(more, 0, a, 2, more.length);
        return a;
    }

    /** The newest page of a conversation, newest first. */
    public List<Message> loadLatestMessages(Contact contact) {
        // Only rows with show = 1 appear, and at most PAGE_SIZE (20) of them.
        return db().queryMessagesOrdered("own_uid = ? AND key = ? AND show = 1", args(contact), null,
                String.valueOf(PAGE_SIZE));
    }

    /** The page before the given message, newest first. */
    public List<Message> loadOlderMessages(Contact contact, Message oldest, int count) {
        // A null time stamp is replaced by "" because Android's SQLite binding does not accept a
        // null selection argument.
        return db().queryMessagesOrdered("own_uid = ? AND key = ? AND show = 1 AND opaque_ts < ?",
                args(contact, oldest.opaqueTimestamp == null ? "" : oldest.opaqueTimestamp), null, String.valueOf(count));
    }

    /** Everything from the given time stamp on, plus a page before it, newest first. */
    public List<Message> loadMessagesAround(Contact contact, String opaqueTs) {
        // The first query has no limit and the second is capped at PAGE_SIZE. For example, 5 newer
        // and 30 older messages give 5 + 20 = 25, still newest first, because the older part is
        // appended after the newer one.
        List<Message> list = db().queryMessagesOrdered("own_uid = ? AND key = ? AND show = 1 AND opaque_ts >= ?",
                args(contact, opaqueTs), null, null);
        list.addAll(db().queryMessagesOrdered("own_uid = ? AND key = ? AND show = 1 AND opaque_ts < ?",
                args(contact, opaqueTs), null, String.valueOf(PAGE_SIZE)));
        return list;
    }

    public int countOlderMessages(Contact contact, String opaqueTs) {
        // Counts by loading every matching row and taking the list size.
        return db().queryMessages("own_uid = ? AND key = ? AND show = 1 AND opaque_ts < ?",
                args(contact, opaqueTs), null, null, null).size();
    }

    public String getOlderTs(Contact contact) {
        return db().getTsOlder(getContactKey(contact));
    }

    /** Messages of the conversation newer than the time stamp, newest first. */
    public List<Message> queryMessagesAfter(Contact contact, String opaqueTs) {
        // Unlike the page queries, this has no show filter, so rows with show cleared are
        // included.
        return db().queryMessagesOrdered("own_uid = ? AND key = ? AND opaque_ts > ?", args(contact, opaqueTs), null, null);
    }

    /** A page (newest first) of the messages sent between two times, older than the cursor. */
    public List<Message> queryMessagesBetween(Contact contact, String cursor, long startMillis, long endMillis) {
        // The window is half-open, start ≤ timestamp < end. Without a cursor this gives its newest
        // page; with a cursor it gives the next page older than the cursor.
        if (TextUtils.isEmpty(cursor)) {
            return db().queryMessagesOrdered("own_uid = ? AND key = ? AND show = 1 AND timestamp >= ? AND timestamp < ?",
                    args(contact, String.valueOf(startMillis), String.valueOf(endMillis)), null, String.valueOf(PAGE_SIZE));
        }
        return db().queryMessagesOrdered("own_uid = ? AND key = ? AND show = 1 AND timestamp >= ? AND timestamp < ? AND opaque_ts < ?",
                args(contact, String.valueOf(startMillis), String.valueOf(endMillis), cursor), null, String.valueOf(PAGE_SIZE));
    }

    public List<Message> queryMessages(String selection, String[] selectionArgs) {
        return db().queryMessagesOrdered(selection, selectionArgs, null, null);
    }

    public List<Message> queryMessagesWithLimit(String selection, String[] selectionArgs, String limit) {
        return db().queryMessagesOrdered(selection, selectionArgs, null, limit);
    }

    public List<Message> queryAttachmentMessages(String opaqueTs, int limit) {
        return db().getAttachmentMessagesBefore(opaqueTs, limit);
    }

    public int getUnreadCount(Contact contact) {
        return db().getUnreadPrevUnloadCount(getContactKey(contact));
    }

    public void markAllRead(Contact contact) {
        // Listeners hear onMessageRead only when at least one row actually changed.
        if (db().markAllRead(getContactKey(contact)) > 0) {
            for (MessageListener l : listeners) {
                l.onMessageRead(contact);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // storing
    ///////////////////////////////////////////////////////////////////////////

    /** Stores a new message; false when it is stored already (same time stamp and uuid). */
    public boolean saveMessage(Message message) {
        String key = getMessageKey(message);
        // An id of -1 marks a message not yet stored. A stored message, or one without a key, is
        // refused without a write.
        return key != null && message.id == -1 && db().saveMessageWithKey(message, key);
    }

    /** Stores and announces a message (own outgoing ones and local notices). */
    public synchronized boolean insertMessage(Message message) {
        // The lock is held across both storing and announcing, so announcements from several
        // threads come in the order the messages were stored.
        boolean saved = saveMessage(message);
        if (saved) {
            // A duplicate that was not stored is not announced.
            notifyNewMessage(message);
        }
        return saved;
    }

    public boolean addMessage(Message message) {
        return insertMessage(message);
    }

    /** An incoming message from the core server. */
    public void receiveMessage(Message message) {
        insertMessage(message);
    }

    /** Stores a batch; callback runs after each write (see DbHelper). Returns the new ones. */
    public List<Message> saveMessages(List<Message> messages, Runnable callback) {
        // This variant is not synchronized and announces nothing itself.
        return db().saveMessagesWithCallback(messages, callback);
    }

    /** Stores a batch, announcing the new ones as synced messages when notify is set. */
    public synchronized List<Message> saveMessages(List<Message> messages, boolean notify) {
        List<Message> saved = db().saveMessages(messages);
        // Only newly stored messages are announced, and an empty result produces no call.
        if (notify && !saved.isEmpty()) {
            for (MessageListener l : listeners) {
                l.onSyncMessage(saved);
            }
        }
        return saved;
    }

    public synchronized void saveOfflineMessages(List<Message> messages) {
        List<Message> saved = db().saveMessages(messages);
        // Unlike saveMessages(list, true), listeners are told even when nothing new was stored;
        // they then receive an empty list.
        for (MessageListener l : listeners) {
            l.onOfflineMessage(saved);
        }
    }

    public void saveSyncMessages(List<Message> messages) {
        saveMessages(messages, true);
    }

    /** Stores messages fetched from the server's history; the caller announces them. */
    public void saveRoamingMessages(List<Message> messages, Contact contact) {
        // Nothing is announced here, and the messages are stored under the given contact's key.
        db().insertMessages(messages, getContactKey(contact));
    }

    /**
     * The user answered in the conversation from another client up to this time stamp: what came
     * in before it counts as read.
     */
    public void markContactSynced(Contact contact, String opaqueTs) {
        // Listeners hear onMessageRead only when some row actually changed.
        if (db().setReadBefore(getContactKey(contact), opaqueTs, true) > 0) {
            for (MessageListener l : listeners) {
                l.onMessageRead(contact);
            }
        }
    }

    public boolean updateMessage(Message message) {
        return updateMessage(message, true);
    }

    public boolean updateMessage(Message message, boolean notify) {
        // An unstored message with id -1 is refused. Listeners are told only after a successful
        // write, and only when notify is set.
        boolean ok = message.id != -1 && db().updateMessage(message);
        if (ok && notify) {
            notifyStateChange(message);
        }
        return ok;
    }

    public void updateAttachment(Message.Attachment attachment) {
        db().updateAttachment(attachment);
    }

    public void updateAttachment(long messageId, String guid, String path, String name, long size) {
        // Same as updateAttachmentFile.
        updateAttachmentFile(messageId, guid, path, name, size);
    }

    public void updateAttachmentFile(long messageId, String guid, String path, String name, long size) {
        db().updateAttachmentFile(messageId, guid, path, name, size);
    }

    public void updateAttachmentResult(long messageId, String guid, Message.Attachment.FtResult result) {
        db().updateAttachmentResult(messageId, guid, result);
    }

    ///////////////////////////////////////////////////////////////////////////
    // deleting
    ///////////////////////////////////////////////////////////////////////////

    public void deleteMessage(Message message) {
        // Listeners are told even when no row had this id.
        db().deleteMessages("id = ?", new String[]{String.valueOf(message.id)});
        for (MessageListener l : listeners) {
            l.onMessageRemove(message);
        }
    }

    /** Deletes the message on the server (message/delete, group/delete, discuss/delete), then here. */
    public void deleteRemoteMessage(final Message message) {
        PmApi api = PmApp.getInstance().getRetrofit().create(PmApi.class);
        Observable<BaseModel<NoBodyEntity>> call;
        // Group and discuss deletions are addressed by gid as well as sender and time stamp; any
        // other type uses sender and time stamp only.
        if (message.type == Contact.Type.group) {
            call = api.deleteGroupMsg(message.from, message.gid, message.opaqueTimestamp);
        } else if (message.type == Contact.Type.discuss) {
            call = api.deleteDiscussMsg(message.from, message.gid, message.opaqueTimestamp);
        } else {
            call = api.deleteMsg(message.from, message.opaqueTimestamp);
        }
        call.subscribeOn(Schedulers.io()).subscribe(new rx.Subscriber<BaseModel<NoBodyEntity>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Timber.tag("MessageManager").w(e, "deleteRemoteMessage");
            }

            @Override
            public void onNext(BaseModel<NoBodyEntity> model) {
                // The local copy is removed only when the server answers ret 0. Errors are only
                // logged, and the message stays.
                if (model.getRet() == 0) {
                    deleteMessage(message);
                }
            }
        });
    }

    public void clearMessages(Contact contact) {
        // Deletes only the current user's rows for this conversation key.
        db().deleteMessages("own_uid = ? AND key = ?", args(contact));
        for (MessageListener l : listeners) {
            l.onAllMessageRemove(contact);
        }
    }

    /** Removes the user's messages sent before the given time (auto clearing of old history). */
    public int deleteMessagesBefore(long millis) {
        // Covers every conversation, tells no listener and returns the number of rows deleted.
        return db().deleteMessages("own_uid = ? AND timestamp < ?",
                new String[]{PmApp.currentUserId(), String.valueOf(millis)});
    }

    /** Removes the user's messages whose body contains word, sent between begin and end (millis). */
    public int deleteMessagesWithWord(String word, long begin, long end) {
        // An empty word would make the pattern %%, which matches every body, so it deletes nothing
        // and returns 0.
        if (TextUtils.isEmpty(word)) {
            return 0;
        }
        // Both ends of the range are inclusive, unlike the half-open window of
        // queryMessagesBetween.
        int n = db().deleteMessages("own_uid = ? AND body LIKE ? AND timestamp >= ? AND timestamp <= ?",
                new String[]{PmApp.currentUserId(), "%" + word + "%", String.valueOf(begin), String.valueOf(end)});
        if (n > 0) {
            for (MessageListener l : listeners) {
                // The no-argument form is used because the deleted rows may span many
                // conversations.
                l.onAllMessageRemove();
            }
        }
        return n;
    }

    /** Removes the secret (burn after reading) messages already destroyed. */
    public void deleteDueMessages() {
        int n = db().deleteMessages("own_uid = ? AND secret = 1 AND destroy = 1", new String[]{PmApp.currentUserId()});
        if (n > 0) {
            for (MessageListener l : listeners) {
                l.onAllMessageRemove();
            }
        }
    }

    /** A burn-after-reading message was opened. */
    public void markFireMsgRead(String opaqueTs) {
        Message message = findMessage(opaqueTs);
        // Only the first opening writes and notifies; later calls for the same message do nothing.
        if (message != null && !message.openSecret) {
            message.openSecret = true;
            updateMessage(message);
        }
    }

    public void markDestroyed(String opaqueTs) {
        // The database is updated before the lookup, so listeners receive the row with its
        // destroyed state already stored.
        db().markDestroyed(opaqueTs);
        Message message = findMessage(opaqueTs);
        if (message != null) {
            notifyStateChange(message);
        }
    }

    public void clearNotification(Contact contact) {
        // Same key as MsgNotificationHelper.removeMessage uses for a conversation.
        MsgNotificationHelper helper = MsgNotificationHelper.getInstance();
        // The key is id and type joined with "_". Notifications are refreshed only when an entry
        // was actually removed.
        if (helper.notificationMap.remove(String.format("%s_%s", contact.id, contact.type.toString())) != null) {
            helper.refreshNotifications(PmApp.getInstance());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // sending
    ///////////////////////////////////////////////////////////////////////////

    /** Puts back into the send queue what was still being sent when the app stopped. */
    public void restoreQueue() {
        List<Message> sending = db().queryMessagesOrdered("own_uid = ? AND state = 1 AND direction = 0",
                new String[]{PmApp.currentUserId()}, null, null);
        // The query returns newest first, so reversing it queues the oldest message first.
        Collections.reverse(sending);
        for (Message m : sending) {
            AppClient.getInstance().getMessageQueue().enqueue(m);
        }
    }

    /** Every message still marked sending gets the new state (e.g. failed). */
    public void resetSendingMessages(int newState) {
        db().updateAllStates(newState);
    }

    public void onLoginSuccess() {
        db().deleteNullExtras();
        db().markInProgressAttachmentsFailed();
    }

    public static int getResendLimit() {
        return RESEND_LIMIT_DAYS;
    }

    /** A file message can be resent while its file is here and not older than the limit. */
    public static boolean canResend(Message message) {
        // A message with no attachments, or with a reused attachment, can always be resent.
        if (!message.hasAttachments() || message.isAttachmentReused()) {
            return true;
        }
        // The limit is 7 × 24 × 3600 × 1000 = 604,800,000 ms. A file message sent 8 days ago
        // cannot be resent even if its file still exists.
        long age = TimeHelper.getInstance().getCurrentTime() - message.time();
        return hasLocalFile(message) && age < RESEND_LIMIT_DAYS * 24L * 3600L * 1000L;
    }

    public static void resend(Message message) {
        // The new state is stored and announced through onMsgStateChange first, then onMsgReSend
        // fires, and only then is the message sent.
        message.state = Message.MSG_STATE_SENDING;
        get().updateMessage(message);
        for (MessageListener l : get().listeners) {
            l.onMsgReSend(message);
        }
        MessageService.prepareAndSend(message);
    }

    public static boolean hasLocalFile(Message message) {
        if (!message.hasAttachments()) {
            return false;
        }
        // Only the first attachment's file is checked.
        String path = message.attachments.get(0).absoluteFile(message);
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Forwarding is refused for secret, withdrawn, red packet, notice and unsent messages. */
    public static boolean isShareable(Message message) {
        return !message.secret && !message.isWithDrawMsg() && !message.isRedPacketMsg()
                && message.msgType() != Message.TYPE_NOTICE && message.sendSuccess();
    }

    /** Builds an outgoing message for the contact (see MessageService.createMessage). */
    public static Message create(Contact contact, String body, String from, Map<String, String> extras) {
        Message message = MessageService.createMessage(contact, body);
        // An empty from keeps the sender that createMessage set.
        if (!TextUtils.isEmpty(from)) {
            message.from = from;
        }
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                message.putExtra(e.getKey(), e.getValue());
            }
        }
        return message;
    }

    public static void sendTextMessage(Contact contact, String text, String from) {
        MessageService.sendMessage(create(contact, text, from, null));
    }

    public static void sendMessage(Contact contact, String text, String from, Map<String, String> extras) {
        MessageService.sendMessage(create(contact, text, from, extras));
    }

    /** A notice sent to the conversation (shown as a notice on both sides). */
    public static void sendCustomMessage(Contact contact, String text, String from, Map<String, String> extras) {
        Message message = create(contact, text, from, extras);
        // The type is changed after create and before sending, so the message goes out as a
        // notice.
        message.mType = Message.TYPE_NOTICE;
        MessageService.sendMessage(message);
    }

    /** Tells the user's own desktop client to log out (a command message, kept out of history). */
    public void logoutComputer(Contact self) {
        Message message = create(self, "logout", PmApp.currentUserId(), null);
        message.putExtra("extra_type_cmd", "logout_computer");
        // With show cleared, the row is left out of every page query, since those select show = 1.
        message.show = false;
        MessageService.sendMessageAsync(message, false);
    }

    /** Sends read receipts for the incoming messages of the conversation that asked for one. */
    public void sendReadReceipt(Contact contact) {
        // Selects incoming rows of this conversation with receipt = 1 that have no msg_extras row
        // named EXTRA_RECEIPT_SENT, which args passes as the third argument.
        List<Message> list = db().queryMessagesOrdered("own_uid = ? AND key = ? AND direction = 1 AND receipt = 1 "
                        + "AND id NOT IN (SELECT mid FROM msg_extras WHERE name = ?)",
                args(contact, EXTRA_RECEIPT_SENT), null, null);
        for (final Message m : list) {
            AppClient.getInstance().getReceiptMsgManager().sendReceiptStatusSet(m, new LTIMPacketListener.LTIMSimplePacketListener() {
                @Override
                public void onRequestComplete(LTRequestPacket request, LTResponsePacket response) {
                    // The mark is written only when a response arrives. A request that gets no
                    // answer leaves the message eligible on the next call.
                    m.putExtra(EXTRA_RECEIPT_SENT, "1");
                    db().saveExtras(m);
                }
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // local notices and tips
    ///////////////////////////////////////////////////////////////////////////

    /** A message that exists only here (notice, tip), stored and announced. */
    public static Message insertLocal(Contact contact, String text, String from, int msgType, boolean read,
                                      Map<String, String> extras) {
        MessageBuilder builder = new MessageBuilder();
        builder.setDirection(Message.DIRECTION_OUT);
        builder.setFrom(TextUtils.isEmpty(from) ? PmApp.currentUserId() : from);
        builder.setType(contact.type);
        builder.setTime(TimeHelper.getInstance().getCurrentTime());
        // Group and discuss conversations are addressed through gid, and every other type through
        // to.
        if (contact.type == Contact.Type.group || contact.type == Contact.Type.discuss) {
            builder.setGid(contact.id);
        } else {
            builder.setTo(contact.id);
        }
        builder.setBody(text);
        Message message = builder.build();
        // The type, state and read flag are set after build. insertMessage then stores and
        // announces the message, and no packet is sent.
        message.mType = msgType;
        message.state = Message.MSG_STATE_SUCCESS;
        message.read = read;
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                message.putExtra(e.getKey(), e.getValue());
            }
        }
        get().insertMessage(message);
        return message;
    }

    public static void insertNotice(Contact contact, String text, String from) {
        insertLocal(contact, text, from, Message.TYPE_NOTICE, true, null);
    }

    public static void insertNoticeWithExtras(Contact contact, String text, String from, Map<String, String> extras) {
        insertLocal(contact, text, from, Message.TYPE_NOTICE, true, extras);
    }

    public static void insertTipMessage(Contact contact, String text, String from, boolean read) {
        insertLocal(contact, text, from, Message.TYPE_NOTICE, read, null);
    }

    public static void insertLocalMessage(Contact contact, String text, String from, boolean read) {
        insertLocal(contact, text, from, Message.TYPE_MESSAGE, read, null);
    }

    public static void sendGroupFileNotice(Contact contact, String text, String from, boolean read) {
        insertLocal(contact, text, from, Message.TYPE_NOTICE, read, null);
    }

    public static void sendRedPacketNotice(Contact contact, String text, String from, Map<String, String> extras) {
        insertLocal(contact, text, from, Message.TYPE_NOTICE, true, extras);
    }

    ///////////////////////////////////////////////////////////////////////////
    // withdraw
    ///////////////////////////////////////////////////////////////////////////

    /** Asks the server to withdraw one of the user's messages; it becomes a notice when done. */
    public void withdrawMessage(final Message message) {
        // The uuid is preferred when present, otherwise the opaque time stamp. The flag tells the
        // request which one it carries.
        boolean useUuid = !TextUtils.isEmpty(message.uuid);
        WithdrawRequest request = new WithdrawRequest(message.type.toStringForMsg(),
                useUuid ? message.uuid : message.opaqueTimestamp, PmApp.currentUserId(), message.contactId(), useUuid);
        LTSocketManager.getInstance().sendPacketWithListener(request, new LTIMPacketListener.LTIMSimplePacketListener() {
            @Override
            public void onRequestComplete(LTRequestPacket r, LTResponsePacket response) {
                // The local withdrawal happens only after the server completes the request, with
                // the current user as the withdrawer.
                applyWithdraw(message, PmApp.currentUserId());
            }
        });
    }

    /** A withdrawal announced by the server (from another user or the user's other client). */
    public static void withdrawMessage(String type, String to, String from, String timestamp, String id, String uuid) {
        // Looks the message up by uuid first and then by time stamp. A withdrawal for a message
        // not stored here is only logged.
        Message message = TextUtils.isEmpty(uuid) ? null : get().getMessageByUuid(uuid);
        if (message == null && !TextUtils.isEmpty(timestamp)) {
            message = get().findMessage(timestamp);
        }
        if (message == null) {
            Timber.tag("MessageManager").d("withdraw of unknown message %s/%s", timestamp, uuid);
            return;
        }
        applyWithdraw(message, from);
    }

    public static void handleWithdrawList(List<WithdrawListResponse.Withdraw> withdraws) {
        // A null list is ignored; each entry is handled like a single withdrawal notice.
        if (withdraws == null) {
            return;
        }
        for (WithdrawListResponse.Withdraw w : withdraws) {
            withdrawMessage(w.type, w.to, w.from, w.timestamp, w.id, w.uuid);
        }
    }

    public static void applyWithdraw(Message message, String by) {
        // An already withdrawn message returns here, so the same withdrawal arriving twice is
        // applied and announced once.
        if (message.isWithDrawMsg()) {
            return;
        }
        // self is true when the withdrawer is the current user, and it selects which text is
        // shown.
        boolean self = TextUtils.equals(by, PmApp.currentUserId());
        JSONObject json = new JSONObject();
        try {
            json.put("content", self ? PmApp.getInstance().getString(R.string.chat_you_withdraw_a_message)
                    : PmApp.getInstance().getString(R.string.chat_withdraw_with_fmt, ContactNameHelper.getUserDisplayName(by)));
            json.put("self", self);
            json.put("withDrawTime", TimeHelper.getInstance().getCurrentTime());
        } catch (JSONException e) {
            Timber.tag("MessageManager").e(e);
        }
        message.putExtra(EXTRA_WITHDRAW, json.toString());
        // The message becomes a notice. It is stored with notify false because listeners learn of
        // it through onMessageWithdraw below.
        message.mType = Message.TYPE_NOTICE;
        get().updateMessage(message, false);
        Contact contact = Contact.create(message.contactId(), message.type);
        // Also removes any shown notification for this message.
        MsgNotificationHelper.getInstance().removeMessage(PmApp.getInstance(), message.opaqueTimestamp, contact);
        for (MessageListener l : get().listeners) {
            l.onMessageWithdraw(contact, message);
        }
        WithdrawEvent event = new WithdrawEvent();
        event.msgId = message.id;
        event.messageKey = message.opaqueTimestamp;
        event.userId = by;
        event.sender = message.from;
        // The event carries the first attachment's file as a file URI, or null when its path is
        // empty.
        if (message.hasAttachments()) {
            String path = message.attachments.get(0).absoluteFile(message);
            event.fileUri = TextUtils.isEmpty(path) ? null : android.net.Uri.fromFile(new File(path)).toString();
        }
        // Subscribers receive the event under the key "tag_msg_withdraw".
        RxBus.get().withKey("tag_msg_withdraw").send(event);
    }
}
