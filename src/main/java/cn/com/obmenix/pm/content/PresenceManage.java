/*
 * Tracks whether other users are online. It subscribes to presence updates over the socket for
 * conversation contacts, for friends after a roster sync, for newly added friends and for the
 * logged-in user. It caches the PresenceInfo records passed to updatePresenceInfos and answers
 * icon, text and online queries from that cache. initialize registers it with the conversation and
 * contacts managers, and release unregisters it and empties all state. Every read and write of the
 * three collections holds the instance monitor, because the subscription work runs on the io
 * scheduler and in packet callbacks.
 */
package cn.com.obmenix.pm.content;

import android.util.ArrayMap;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.bean.MsgUidAttribute;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.listener.ConversationListener;
import cn.com.obmenix.pm.manager.AppBaseManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.protocol.PresenceNotification.PresenceInfo;
import cn.com.obmenix.pm.protocol.PresenceSubNotification;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.protocol.coretcp.LTIMPacketListener;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pm.util.PmUtils;

import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * description：用来管理用户在线状态
 */
public class PresenceManage extends AppBaseManager implements MyContactsManager.LTRostersSyncListener, MyContactsManager.LTRostersActionListener, ConversationListener {

    /**
     * notifyPresenceChange calls these listeners while it holds the monitor, so each
     * onPresenceChange runs under this lock.
     */
    public final List<PresenceListener> listeners = new ArrayList<>(7);
    /**
     * Holds the latest record for each device class of each user, keyed by buildPresenceKey. Only
     * updatePresenceInfos adds entries.
     */
    public final Map<String, PresenceInfo> presenceInfos = new ArrayMap<>();
    /**
     * Holds the uids for which a subscribe packet has begun, and the stored value is always true.
     * A uid that is missing here is included again the next time a conversation or roster trigger
     * fires.
     */
    public final Map<String, Boolean> subscribedUids = new ArrayMap<>();

    public PresenceManage(String namespace) {
        super(namespace);
    }

    @Override
    public void initialize() {
        AppClient.getInstance().getChatConversationManager().addConversationListener(this);
        AppClient.getInstance().getMyContactsManager().addSyncListener(this);
        AppClient.getInstance().getMyContactsManager().addRosterListener(this);
    }

    /**
     * Clears state under the lock before detaching from the other managers. Unlike unsubscribeAll,
     * it sends no unsubscribe packet.
     */
    @Override
    public void release() {
        synchronized (this) {
            listeners.clear();
            presenceInfos.clear();
            subscribedUids.clear();
        }
        AppClient.getInstance().getChatConversationManager().removeConversationListener(this);
        AppClient.getInstance().getMyContactsManager().removeSyncListener(this);
        AppClient.getInstance().getMyContactsManager().removeRosterListener(this);
    }

    /**
     * Always drops cached presence and the subscribed set. It sends a single "unsubscribe" packet
     * for all subscribed uids only when the socket is connected and the set is not empty. When
     * disconnected, the set is still cleared, so later triggers subscribe again.
     */
    public void unsubscribeAll() {
        synchronized (this) {
            presenceInfos.clear();
            if (PmApp.getInstance().isSocketConnected()) {
                if (!subscribedUids.isEmpty()) {
                    // The keys are copied into a new list, so the packet does not depend on the
                    // map that is cleared below.
                    List<String> uids = new ArrayList<>(subscribedUids.keySet());
                    PresenceSubNotification command = new PresenceSubNotification("unsubscribe", uids);
                    LTSocketManager.getInstance().sendPacket(command);
                }
            }
            subscribedUids.clear();
        }
    }

    /**
     * Returns 0 when the user has no record or is offline. Otherwise it returns the icon for the
     * record's device type, which can also be 0 for a type getDeviceIcon does not list.
     */
    public int getPresenceIcon(String uid) {
        PresenceInfo presenceInfo = findPresenceInfo(uid);
        if (presenceInfo != null && presenceInfo.online) {
            return getDeviceIcon(presenceInfo.deviceType);
        }
        return 0;
    }

    /**
     * "android" and "mobile" share the mobile icon. Any other value, including null, gives 0.
     */
    public final int getDeviceIcon(String deviceType) {

        if ("pc".equals(deviceType)) {
            return R.drawable.pm_device_computer;
        }
        if ("android".equals(deviceType)) {
            return R.drawable.pm_device_mobile;
        }
        if ("iphone".equals(deviceType)) {
            return R.drawable.pm_device_iphone;
        }
        if ("mobile".equals(deviceType)) {
            return R.drawable.pm_device_mobile;
        }
        if ("web".equals(deviceType)) {
            return R.drawable.pm_device_web;
        }
        return 0;
    }

    /**
     * The prefix is "phone" when isMobileClient is true and "computer" otherwise. For example, a
     * mobile record from "u1" is stored as "phone_u1".
     */
    public final String buildPresenceKey(PresenceInfo presenceInfo, String from) {
        return String.format("%s_%s", (!presenceInfo.isMobileClient() ? "computer" : "phone"), from);
    }

    /**
     * An online phone entry wins. Otherwise the computer entry is returned whether it is online or
     * not, or null if there is none. An offline phone entry is never returned, even when no
     * computer entry exists.
     */
    public final PresenceInfo findPresenceInfo(String uid) {
        synchronized (this) {
            String phoneInfoKey = String.format("%s_%s", "phone", uid);
            PresenceInfo phoneInfo = presenceInfos.get(phoneInfoKey);
            if (phoneInfo != null && phoneInfo.online) {
                return phoneInfo;
            }
            String pcInfoKey = String.format("%s_%s", "computer", uid);
            PresenceInfo pcInfo = presenceInfos.get(pcInfoKey);
            return pcInfo;
        }
    }

    /**
     * Gives the offline string when there is no record or the record is offline. Otherwise it
     * gives the client label, a space and the online string. A type with no label, such as "web",
     * yields just a leading space and the online text.
     */
    public String getPresenceText(String uid) {
        PresenceInfo presenceInfo = findPresenceInfo(uid);
        if (presenceInfo == null) {
            return PmUtils.getAppString(R.string.pm_presence_offline);
        }
        if (!presenceInfo.online) {
            return PmUtils.getAppString(R.string.pm_presence_offline);
        }
        StringBuilder builder = new StringBuilder();
        if ("pc".equals(presenceInfo.deviceType)) {
            builder.append(PmUtils.getAppString(R.string.pm_client_pc));
        } else if ("android".equals(presenceInfo.deviceType)) {
            builder.append(PmUtils.getAppString(R.string.pm_client_mobile));
        } else if ("iphone".equals(presenceInfo.deviceType)) {
            builder.append(PmUtils.getAppString(R.string.pm_client_mobile));
        } else if ("mobile".equals(presenceInfo.deviceType)) {
            builder.append(PmUtils.getAppString(R.string.pm_client_mobile));
        }
        if (presenceInfo.online) {
            builder.append(" ");
            builder.append(PmUtils.getAppString(R.string.pm_presence_online));
        }

        return builder.toString();
    }

    /**
     * Looks only at the computer entry. It returns false whenever the socket is disconnected,
     * whatever the cache holds.
     */
    public boolean isComputerOnline(String from) {
        if (!PmApp.getInstance().isSocketConnected()) {
            return false;
        }
        synchronized (this) {
            String pcInfoKey = String.format("%s_%s", "computer", from);
            PresenceInfo pcInfo = presenceInfos.get(pcInfoKey);
            if (pcInfo == null) {
                return false;
            }
            return pcInfo.online;
        }
    }

    /**
     * The lookup uses the real uid parsed by buildMsgUidAttribute, not the raw argument. This is
     * the same reduction onConversationsChange applies to extra conversations.
     */
    public boolean isUserOnline(String uid) {
        MsgUidAttribute msgUidAttribute = MessageUtils.buildMsgUidAttribute(uid);
        PresenceInfo presenceInfo = findPresenceInfo(msgUidAttribute.getRealUid());
        if (presenceInfo == null) {
            return false;
        }
        return presenceInfo.online;
    }

    /**
     * On the io scheduler, it gathers the contacts of user-type conversations plus the real uids
     * of extra conversations that are not yet marked, then sends them in a single "subscribe"
     * packet. bindUntilLogout ties the work to the login session.
     */
    @Override
    public void onConversationsChange(final List<Conversation> conversations, final List<Conversation> extraConversations) {
        //订阅会话用户的在线状态
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<String> uids = new LinkedList<>();
                for (Conversation conversation : conversations) {
                    // Only user contacts are subscribed from the main list. Extra conversations
                    // are not filtered by type.
                    if (conversation.getContact().type != Contact.Type.user) {
                        continue;
                    }
                    Boolean subscribed;
                    // The lock is held only for each lookup, not while the list is built.
                    synchronized (PresenceManage.this) {
                        subscribed = subscribedUids.get(conversation.getContactId());
                    }
                    if (subscribed == null || !subscribed) {
                        uids.add(conversation.getContactId());
                    }
                }
                if (extraConversations != null) {
                    for (Conversation extraConversation : extraConversations) {
                        MsgUidAttribute uidAttribute = MessageUtils.buildMsgUidAttribute(extraConversation.getContactId());
                        Boolean subscribed;
                        synchronized (PresenceManage.this) {
                            subscribed = subscribedUids.get(uidAttribute.getRealUid());
                        }
                        if (subscribed == null || !subscribed) {
                            uids.add(uidAttribute.getRealUid());
                        }
                    }
                }
                // If every uid is already marked, no packet is sent.
                if (CheckUtils.isEmpty(uids)) {
                    return true;
                }
                PresenceSubNotification command = new PresenceSubNotification("subscribe", uids);
                // Uids are marked as subscribed in onPacketBegin, not in a reply callback. If
                // onPacketBegin never runs, they stay unmarked and a later trigger includes them
                // again.
                LTSocketManager.getInstance().sendPacketWithListener(command, new LTIMPacketListener.LTIMSimplePacketListener() {
                    @Override
                    public void onPacketBegin(LTSocketPacket packet) {
                        super.onPacketBegin(packet);
                        synchronized (PresenceManage.this) {
                            for (String uid : uids) {
                                subscribedUids.put(uid, true);
                            }
                        }
                    }
                });
                return true;
            }
        }).subscribeOn(Schedulers.io()).compose(PmRxLifecycleSubject.<Boolean>bindUntilLogout())
                .subscribe(new SimpleSubscriber<Boolean>());
    }

    @Override
    public void onRosterSyncStart() {

    }

    /**
     * After a roster sync, subscribes every friend from getAllFriends that is not yet marked, off
     * the main thread. It uses the same packet and marking steps as onConversationsChange. Unlike
     * onRosterNew, it does not check the socket connection itself.
     */
    @Override
    public void onRosterSyncSuccess() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<FriendEntity> friendEntities = AppClient.getInstance().getMyContactsManager().getAllFriends();
                final List<String> uids = new LinkedList<>();
                for (FriendEntity entity : friendEntities) {
                    synchronized (PresenceManage.this) {
                        Boolean subscribed = subscribedUids.get(entity.getFriendId());
                        if (subscribed == null || !subscribed) {
                            uids.add(entity.getFriendId());
                        }
                    }
                }
                if (CheckUtils.isEmpty(uids)) {
                    return true;
                }
                PresenceSubNotification command = new PresenceSubNotification("subscribe", uids);
                LTSocketManager.getInstance().sendPacketWithListener(command, new LTIMPacketListener.LTIMSimplePacketListener() {
                    @Override
                    public void onPacketBegin(LTSocketPacket packet) {
                        super.onPacketBegin(packet);
                        synchronized (PresenceManage.this) {
                            for (String uid : uids) {
                                subscribedUids.put(uid, true);
                            }
                        }
                    }
                });
                return null;
            }
        }).subscribeOn(Schedulers.io()).compose(PmRxLifecycleSubject.<Boolean>bindUntilLogout()).subscribe(new SimpleSubscriber<Boolean>());
    }

    @Override
    public void onRosterSyncFailed(int errorCode, String description) {

    }

    /**
     * Subscribes the new friend straight away on the caller's thread, but only while the socket is
     * connected. When disconnected, nothing is marked, so a later onRosterSyncSuccess pass can
     * include the friend.
     */
    @Override
    public void onRosterNew(final FriendEntity entity) {
        if (PmApp.getInstance().isSocketConnected()) {
            List<String> uids = new ArrayList<>(1);
            uids.add(entity.getFriendId());
            PresenceSubNotification command = new PresenceSubNotification("subscribe", uids);
            LTSocketManager.getInstance().sendPacketWithListener(command, new LTIMPacketListener.LTIMSimplePacketListener() {
                @Override
                public void onPacketBegin(LTSocketPacket packet) {
                    super.onPacketBegin(packet);
                    synchronized (PresenceManage.this) {
                        subscribedUids.put(entity.getFriendId(), true);
                    }
                }
            });
        }
    }

    @Override
    public void onRosterDelete(FriendEntity entity) {

    }

    /**
     * Listeners must not add or remove presence listeners inside onPresenceChange, because this
     * loop is iterating the list at that moment.
     */
    public final void notifyPresenceChange(String uid) {
        synchronized (this) {
            for (PresenceListener listener : listeners) {
                listener.onPresenceChange(uid);
            }
        }
    }

    public void addPresenceListener(PresenceListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    public void removePresenceListener(PresenceListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    /**
     * Each record replaces the earlier one for its user and device class, and listeners are told
     * once per record. So a batch with a phone record and a computer record for one user notifies
     * twice.
     */
    public void updatePresenceInfos(List<PresenceInfo> docs) {
        synchronized (this) {
            for (PresenceInfo presenceInfo : docs) {
                presenceInfos.put(buildPresenceKey(presenceInfo, presenceInfo.from), presenceInfo);
                notifyPresenceChange(presenceInfo.from);
            }
        }
    }

    /**
     * Subscribes to the logged-in user's own presence, but only while connected. The uid is marked
     * in onPacketBegin, as in the other subscribe paths.
     */
    public void subscribeSelfPresence() {
        if (PmApp.getInstance().isSocketConnected()) {
            final LTUser user = LTLoginManager.getInstance().getUser();
            List<String> uids = new ArrayList<>(1);
            uids.add(user.getLoginUid());
            PresenceSubNotification command = new PresenceSubNotification("subscribe", uids);
            LTSocketManager.getInstance().sendPacketWithListener(command, new LTIMPacketListener.LTIMSimplePacketListener() {
                @Override
                public void onPacketBegin(LTSocketPacket packet) {
                    super.onPacketBegin(packet);
                    synchronized (PresenceManage.this) {
                        subscribedUids.put(user.getLoginUid(), true);
                    }
                }
            });
        }
    }

    @Override
    public void onRosterRequestsChanged(int unHandledRequestCount) {

    }

    @Override
    public void onRosterRequestNew(LTFriendRequest request) {

    }

    @Override
    public void onRosterRequestAccept(LTFriendRequest request) {

    }

    @Override
    public void onRosterRequestRefuse(LTFriendRequest request) {

    }

    /**
     * Receives the uid whose cached presence record was just replaced.
     */
    public interface PresenceListener {

        void onPresenceChange(String from);
    }
}
