/*
 * Mirrors chat messages into a full-text index kept by FTSDbHelper. Between initialize and release
 * it listens to MessageManager events, turning each message into an FTSBean whose searchable text
 * comes from buildFtsContent, and inserts, updates or deletes rows to match. User messages whose
 * MsgUidAttribute reports isMiLiao are skipped on the insert and update paths. Batch events reuse
 * one writable database and close the helper afterward. The "fts_msg_init_v6" preference records
 * whether a full rebuild has run: needsFtsInit reads it and rebuildFtsIndex sets it.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.MsgUidAttribute;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageListener;
import cn.com.obmenix.pm.db.FTSDbHelper;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pm.util.ShareUtil;

import com.common.util.CommonExecutor;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.JSONUtils;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * <p>
 * 全文检索
 */
public class FTSMsgManager extends AppBaseManager implements MessageListener, NewGroupManager.NewGroupListener {

    /**
     * Created in the constructor, so it exists before initialize registers the listeners.
     */
    public FTSDbHelper ftsDbHelper;

    public FTSMsgManager(String name) {
        super(name);
        ftsDbHelper = new FTSDbHelper();
    }

    @Override
    public void initialize() {
        AppClient.getInstance().getMessageManager().addMessageListener(this);
        AppClient.getInstance().getNewGroupManager().addListener(this);
    }

    @Override
    public void release() {
        AppClient.getInstance().getMessageManager().removeMessageListener(this);
        AppClient.getInstance().getNewGroupManager().removeListener(this);
    }

    /**
     * Every index row uses type 0, which the update and search calls also pass. key is
     * "<contactId>#<type>", the form removeFtsContact deletes by; bid holds opaqueTimestamp for
     * removeFtsMessage, and otherId holds the local id for updateBid. A message with an empty
     * ownUid is filed under the current user.
     */
    public final FTSDbHelper.FTSBean buildFtsBean(Message message) {
        FTSDbHelper.FTSBean data = new FTSDbHelper.FTSBean();
        data.content = buildFtsContent(message);
        data.type = 0;
        data.uid = StringUtils.isEmpty(message.ownUid) ? PmApp.currentUserId() : message.ownUid;
        data.time = message.time();
        data.key = message.contactId() + "#" + message.type.toString();
        data.sender = message.from;
        data.bid = message.opaqueTimestamp;
        data.otherId = String.valueOf(message.id);

        return data;
    }

    /**
     * Checks run in a fixed order and the first match wins: secret, attachment, red packet, share,
     * location, withdraw, msgType 1, then plain text. A secret message with an image is indexed
     * only as the secret-message label. Returns "" when nothing applies and the content is empty.
     */
    public final String buildFtsContent(Message message) {
        String result = "";
        if (message.secret) {
            return ResourcesUtil.getString(R.string.secret_message);
        }

        if (message.hasAttachments()) {

            // 只取第一个附件的信息
            Message.Attachment attachment = message.attachments.get(0);
            // Only the first attachment counts; its display flags are tested in this order, and a
            // plain file adds its name after the file label.
            if (attachment.isAutoDisplay()) {
                return ResourcesUtil.getString(R.string.formatter_picture, "");
            } else if (attachment.isAutoDownload()) {
                return ResourcesUtil.getString(R.string.formatter_video_unknown, "");
            } else if (attachment.isAutoVideoPlay()) {
                return ResourcesUtil.getString(R.string.formatter_video, "");
            } else {
                return ResourcesUtil.getString(R.string.formatter_file, "") + attachment.name;
            }
        }

        if (message.isRedPacketMsg()) {
            return "[" + ResourcesUtil.getString(R.string.envelope) + "]";
        }

        if (message.isShareMsg()) {
            String shareInfo = message.getExtra("extra_type_share");
            String[] text = ShareUtil.parseShareInfo(shareInfo);
            // A share whose parsed link slot is null falls back to message.url, so the indexed
            // text is the bracketed external-link label followed by that URL.
            String link = text[1] == null ? message.url : text[1];
            return "[" + ResourcesUtil.getString(R.string.external_link) + "]" + link;
        }

        if (message.isLocationMsg()) {
            String shareInfo = message.getExtra("extra_type_location");
            String address = JSONUtils.getString(shareInfo, "address", "");
            return ResourcesUtil.getString(R.string.location) + address;
        }

        if (message.isWithDrawMsg()) {
            String shareInfo = message.getExtra("extra_type_with_draw");
            String content = JSONUtils.getString(shareInfo, "content", "");
            return "[" + ResourcesUtil.getString(R.string.recall) + "]" + content;
        }

        // msgType 1 is indexed with the same recall label as a withdraw message, followed by the
        // message content.
        if (message.msgType() == 1) {
            return "[" + ResourcesUtil.getString(R.string.recall) + "]" + message.getContent();
        }

        if (!StringUtils.isEmpty(message.getContent())) {
            result += message.getContent().trim();
        }

        return result;
    }

    /**
     * FTS 需要初始化
     */
    public boolean needsFtsInit() {
        // Once the flag is true this returns false without touching the message table.
        boolean msgFtsInit = PrefUtil.getBooleanWithDefault(AppUtils.getAppContext(), "fts_msg_init_v6", false);
        if (msgFtsInit) {
            return false;
        }

        // 首次使用，判断查询一下本地有没有消息
        List<Message> l = AppClient.getInstance().getMessageManager().queryMessagesWithLimit(null, null, "1");
        // With no stored messages there is nothing to index, so the flag is set now and later
        // calls return early.
        if (CheckUtils.isEmpty(l)) {
            // 没有消息就不用初始化
            markFtsInitDone();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onNewMessage(Message message) {
        if (message.type == Contact.Type.user) {
            // 跳过米聊号
            MsgUidAttribute msgUidAttribute = new MsgUidAttribute.Builder(message.contactId()).build();
            if (msgUidAttribute.isMiLiao()) {
                return;
            }
        }
        // Single events insert one row; the batch events below use insertWithDatabase with one
        // shared handle.
        ftsDbHelper.insert(buildFtsBean(message));
    }

    @Override
    public void onMsgStateChange(Message message) {
        if (message.type == Contact.Type.user) {
            // 跳过米聊号
            MsgUidAttribute msgUidAttribute = new MsgUidAttribute.Builder(message.contactId()).build();
            if (msgUidAttribute.isMiLiao()) {
                return;
            }
        }
        // The row is found by the local message id and its bid replaced with the current
        // opaqueTimestamp, so later removal by bid finds it.
        ftsDbHelper.updateBid(String.valueOf(message.id), 0, message.opaqueTimestamp);
    }

    @Override
    public void onMsgReSend(Message message) {
        if (message.type == Contact.Type.user) {
            // 跳过米聊号
            MsgUidAttribute msgUidAttribute = new MsgUidAttribute.Builder(message.contactId()).build();
            if (msgUidAttribute.isMiLiao()) {
                return;
            }
        }
        ftsDbHelper.updateBid(String.valueOf(message.id), 0, message.opaqueTimestamp);
    }

    @Override
    public void onMessageRead(Message message) {

    }

    @Override
    public void onAllMessageRemove(Contact contact) {
        if (contact.type == Contact.Type.user) {
            // 跳过米聊号
            MsgUidAttribute msgUidAttribute = new MsgUidAttribute.Builder(contact.id).build();
            if (msgUidAttribute.isMiLiao()) {
                return;
            }
        }
        // Deletes every row whose key matches the contact's "<id>#<type>", the form buildFtsBean
        // writes.
        removeFtsContact(contact);
    }

    @Override
    public void onAllMessageRemove() {
        clearAllFtsMessages();
    }

    @Override
    public void onMessageRemove(Message message) {
        // No isMiLiao check here: removal by bid runs for any message, scoped to the current user.
        removeFtsMessage(message.opaqueTimestamp);
    }

    @Override
    public void onMessageRead(Contact contact) {

    }

    @Override
    public void onMessageWithdraw(Contact contact, Message message) {
        if (message.type == Contact.Type.user) {
            // 跳过米聊号
            MsgUidAttribute msgUidAttribute = new MsgUidAttribute.Builder(message.contactId()).build();
            if (msgUidAttribute.isMiLiao()) {
                return;
            }
        }
        // The old row is deleted first and a fresh one inserted, so the index holds the withdrawn
        // text once rather than two entries.
        removeFtsMessage(message.opaqueTimestamp);
        ftsDbHelper.insert(buildFtsBean(message));
    }

    @Override
    public void onOfflineMessage(List<Message> messages) {
        if (CheckUtils.isEmpty(messages)) {
            return;
        }
        // One writable handle serves every insert in the batch, and the helper is closed once
        // after the loop.
        SQLiteDatabase sqLiteDatabase = ftsDbHelper.getWritableDatabase();

        for (Message message : messages) {
            if (message.type == Contact.Type.user) {
                // 跳过米聊号
                MsgUidAttribute msgUidAttribute = new MsgUidAttribute.Builder(message.contactId()).build();
                if (msgUidAttribute.isMiLiao()) {
                    continue;
                }
            }
            ftsDbHelper.insertWithDatabase(buildFtsBean(message), sqLiteDatabase);
        }

        ftsDbHelper.close();
    }

    @Override
    public void onGroupSync(GroupEntity groupEntity) {

    }

    @Override
    public void onGroupDelete(GroupEntity groupEntity) {

    }

    @Override
    public void onGroupListSync(List<GroupEntity> groupEntityList) {

    }

    @Override
    public void onSyncMessage(List<Message> messages) {
        if (CheckUtils.isEmpty(messages)) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = ftsDbHelper.getWritableDatabase();
        for (Message message : messages) {
            if (message.type == Contact.Type.user) {
                // 跳过米聊号
                MsgUidAttribute msgUidAttribute = new MsgUidAttribute.Builder(message.contactId()).build();
                if (msgUidAttribute.isMiLiao()) {
                    continue;
                }
            }
            ftsDbHelper.insertWithDatabase(buildFtsBean(message), sqLiteDatabase);
        }
        ftsDbHelper.close();
    }

    @Override
    public void onRoamingMessage(List<Message> messages) {
        if (CheckUtils.isEmpty(messages)) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = ftsDbHelper.getWritableDatabase();
        for (Message message : messages) {
            if (message.type == Contact.Type.user) {
                // 跳过米聊号
                MsgUidAttribute msgUidAttribute = new MsgUidAttribute.Builder(message.contactId()).build();
                if (msgUidAttribute.isMiLiao()) {
                    continue;
                }
            }
            ftsDbHelper.insertWithDatabase(buildFtsBean(message), sqLiteDatabase);
        }
        ftsDbHelper.close();
    }

    /**
     * clearAll runs as soon as this is called, before any subscriber exists; the reindex itself
     * runs per subscription on the executor and reports on the main thread. Each emission is
     * {done, total}. Example with 45 messages: {0,45}, {20,45}, {40,45}, then {45,45}.
     */
    public Observable<Integer[]> rebuildFtsIndex() {
        // 清空所有
        ftsDbHelper.clearAll();
        return Observable
                .unsafeCreate(new Observable.OnSubscribe<Integer[]>() {
                    @Override
                    public void call(Subscriber<? super Integer[]> subscriber) {
                        subscriber.onStart();
                        List<Message> messageList = AppClient.getInstance().getMessageManager().queryMessages(null, null);
                        subscriber.onNext(new Integer[]{0, messageList.size()});
                        int progress = 0;
                        SQLiteDatabase sqLiteDatabase = ftsDbHelper.getWritableDatabase();
                        sqLiteDatabase.beginTransaction();
                        try {
                            // progress counts skipped isMiLiao messages too, so it reaches the
                            // message count even when rows are skipped.
                            for (int i = 0; i < messageList.size(); i++) {
                                Message message = messageList.get(i);
                                progress++;
                                if (message.type == Contact.Type.user) {
                                    // 跳过米聊号
                                    MsgUidAttribute msgUidAttribute = new MsgUidAttribute.Builder(message.contactId()).build();
                                    if (!msgUidAttribute.isMiLiao()) {
                                        ftsDbHelper.insertWithDatabase(buildFtsBean(message), sqLiteDatabase);
                                    }
                                } else {
                                    ftsDbHelper.insertWithDatabase(buildFtsBean(message), sqLiteDatabase);
                                }
                                // Emitting only every 20 messages keeps progress updates sparse,
                                // and onBackpressureLatest drops stale ones if the main thread
                                // lags.
                                if (progress % 20 == 0) {
                                    subscriber.onNext(new Integer[]{progress, messageList.size()});
                                }
                            }
                        } finally {
                            sqLiteDatabase.setTransactionSuccessful();
                            sqLiteDatabase.endTransaction();
                            ftsDbHelper.close();
                        }

                        // The done flag is written only after the transaction ends and the helper
                        // closes.
                        markFtsInitDone();

                        subscriber.onNext(new Integer[]{messageList.size(), messageList.size()});
                    }
                })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 清空全文索引
     */
    public void clearAllFtsMessages() {
        ftsDbHelper.deleteByUid(PmApp.currentUserId());
    }

    /**
     * 根据消息id删除全文索引
     *
     * @param bid 消息bid
     */
    public void removeFtsMessage(String bid) {
        // Scoped to the current user, so another account's row with the same bid stays.
        ftsDbHelper.deleteByBidAndUid(bid, PmApp.currentUserId());
    }

    /**
     * 清空一个会话的全文索引
     *
     * @param contact 联系人信息
     */
    public void removeFtsContact(Contact contact) {
        ftsDbHelper.deleteByKeyAndUid(contact.id + "#" + contact.type.toString(), PmApp.currentUserId());
    }

    /**
     * 全文检索消息
     *
     * @param key    查询字段
     * @param qurry  会话key
     * @param isLike 模糊查询
     */
    public List<FTSDbHelper.FTSBean> searchFtsMessages(String key, String qurry, boolean isLike, String limit) {
        // Every search is restricted to index type 0, the only type buildFtsBean writes.
        return ftsDbHelper.queryByKeyAndSender(key, qurry, 0, isLike, limit);
    }

    /**
     * 根据关键词去全文检索
     *
     * @param keyword 关键字
     * @param isLike  是否模糊查询
     */
    public List<FTSDbHelper.FTSBean> searchFtsInContact(String keyword, boolean isLike) {
        return ftsDbHelper.queryBusinessByUid(keyword, 0, isLike);
    }

    /**
     * Clearing the flag makes needsFtsInit check the message table again on its next call.
     */
    public void resetFtsInit() {
        PrefUtil.putBoolean(AppUtils.getAppContext(), "fts_msg_init_v6", false);
    }

    public void markFtsInitDone() {
        PrefUtil.putBoolean(AppUtils.getAppContext(), "fts_msg_init_v6", true);
    }
}
