/*
 * Keeps an in-memory map of conversations, keyed "<contact id>_<contact type>", backed by the
 * current user's CONVERSATION table, and tells registered listeners whenever it changes. Changes
 * go through post, which runs a command with a payload, or run, which runs a plain Runnable; both
 * queue work on a single worker thread. Each task first calls ensureLoaded, so the map matches the
 * logged-in user, then changes the map under its lock and finally calls
 * notifyConversationsChanged. That method sorts a copy of the map and hands it to listeners on the
 * main thread. Because the queue is first-in first-out, a refresh queued after a delete sees the
 * delete's result.
 */
package cn.com.obmenix.pm.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.bean.MessageCmd;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.conv.BaseConversationCommand;
import cn.com.obmenix.pm.content.conv.MultiMessageCommand;
import cn.com.obmenix.pm.content.conv.NewMessageCommand;
import cn.com.obmenix.pm.content.msg.MessageListener;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.greendao.ConversationDao;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.entity.ChatDraftEntity;
import cn.com.obmenix.pm.listener.ConversationListener;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.util.PrefUtil;

import com.common.http.Transformers;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.NoBodyEntity;

/**
 * The conversation list of the logged-in user (table CONVERSATION of the user's greenDAO
 * database) and the contact whose chat is open. Message changes reach it as a MessageListener;
 * every change runs on one worker thread, listeners hear of it on the main thread with the full
 * list (sticky ones first, then newest first) and the subscription/service conversations.
 */
public class ChatConversationManager extends AppBaseManager implements MessageListener, NewChatDraftManager.ChatDraftListener {

    /** Local messages older than this are removed when auto clearing is on. */
    public static final long EXPIRE_MILLIS = 90L * 24 * 3600 * 1000;

    /**
     * Insertion-ordered map of conversation id to conversation; every reader and writer
     * synchronizes on this object, and loadedUid is guarded by the same lock.
     */
    public final Map<String, Conversation> conversations = new LinkedHashMap<>();
    /**
     * Copy-on-write, so the main-thread loop in notifyConversationsChanged iterates a snapshot and
     * a listener that removes itself during its callback doesn't throw.
     */
    public final List<ConversationListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One thread, which ends when idle: a released manager stays reachable through AppClient until
     * the next attach, so its worker still takes work, and no discarded manager keeps a thread.
     */
    public final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Listener callbacks are posted here so UI code is always notified on the main thread,
     * whichever thread changed the list.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bound to the database of the user named by loadedUid; ensureLoaded replaces it when that
     * user changes.
     */
    public ConversationDao dao;
    public String loadedUid;
    /**
     * Volatile because the chat screen sets it while worker or message threads may read it.
     */
    public volatile Contact currentContact;

    public ChatConversationManager(String account) {
        super(account);
        // Lets the single core thread end after 30 idle seconds; execute starts a new one when
        // work arrives.
        worker.allowCoreThreadTimeOut(true);
    }

    @Override
    public void initialize() {
        // From here on, message events reach the onXxx callbacks at the bottom of the class.
        AppClient.getInstance().getMessageManager().addMessageListener(this);
    }

    @Override
    public void release() {
        // The null check lets release run even when the message manager is already gone.
        MessageManager messageManager = AppClient.getInstance().getMessageManager();
        if (messageManager != null) {
            messageManager.removeMessageListener(this);
        }
        listeners.clear();
        // Clearing loadedUid under the lock makes the next ensureLoaded rebuild dao and reload the
        // map, even for the same user.
        synchronized (conversations) {
            conversations.clear();
            loadedUid = null;
        }
        currentContact = null;
    }

    public static String conversationId(Contact contact) {
        // Builds the map key; settingKey uses the same id and type parts, with the setting name
        // and the user id added in front.
        return String.format("%s_%s", contact.id, contact.type.toString());
    }

    /** The user's table, (re)loaded when the logged-in user changed. Worker thread only. */
    public final ConversationDao ensureLoaded() {
        String uid = PmApp.currentUserId();
        synchronized (conversations) {
            // Reloads when nothing is loaded yet, after release, or when the user changed. For
            // example, if "a" was loaded and the current id is now "b", the map is emptied and
            // refilled from b's table. A null current id leaves loadedUid null, so the table is
            // reloaded on every call.
            if (dao == null || loadedUid == null || !loadedUid.equals(uid)) {
                dao = new DaoMaster(getWritableDb()).newSession().getConversationDao();
                conversations.clear();
                for (Conversation c : dao.loadAll()) {
                    conversations.put(c.getId(), c);
                }
                loadedUid = uid;
            }
            return dao;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // listeners
    ///////////////////////////////////////////////////////////////////////////

    public void addConversationListener(ConversationListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeConversationListener(ConversationListener l) {
        listeners.remove(l);
    }

    /** Sends the current lists to every listener, on the main thread. */
    public void notifyConversationsChanged() {
        final List<Conversation> all;
        final List<Conversation> subs = new ArrayList<>();
        synchronized (conversations) {
            // The map is copied under the lock and sorted outside it, so slow sorting or listeners
            // never hold up the worker.
            all = new ArrayList<>(conversations.values());
        }
        Collections.sort(all, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                // Sticky conversations come first, then newer times first. For example, A (sticky,
                // time 100), B (time 300) and C (time 200) sort as A, B, C.
                if (a.isStick() != b.isStick()) {
                    return a.isStick() ? -1 : 1;
                }
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        // The subscription/service list keeps the sorted order and is a subset of all, not a
        // separate set.
        for (Conversation c : all) {
            if (c.isSub() || c.isService()) {
                subs.add(c);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConversationListener l : listeners) {
                    l.onConversationsChange(all, subs);
                }
            }
        });
    }

    /** Runs a command with its payload on the worker; listeners are told when it changed something. */
    public final void post(final BaseConversationCommand command, Object payload, int type) {
        // The payload travels in obj and the type number in the bundle under "type"; commands read
        // both from this Message.
        final android.os.Message msg = android.os.Message.obtain();
        msg.obj = payload;
        Bundle data = new Bundle();
        data.putInt("type", type);
        msg.setData(data);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ConversationDao d = ensureLoaded();
                boolean changed;
                synchronized (conversations) {
                    // The command may mutate the map and write through d; its return value alone
                    // decides whether listeners are told.
                    changed = command.execute(msg, conversations, d);
                }
                if (changed) {
                    notifyConversationsChanged();
                }
            }
        });
    }

    /** Runs a change of stored conversations on the worker, then tells listeners. */
    public final void run(final Runnable change) {
        // Unlike post, run always notifies, even when the change altered nothing.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ensureLoaded();
                synchronized (conversations) {
                    change.run();
                }
                notifyConversationsChanged();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // list
    ///////////////////////////////////////////////////////////////////////////

    public void onLoginSuccess() {
        // Registers again after login; initialize may have run while no user was logged in.
        AppClient.getInstance().getMessageManager().addMessageListener(this);
        // Removes any earlier draft-listener registration before adding, so repeated logins keep a
        // single one.
        AppClient.getInstance().getNewChatDraftManager().removeListener(this);
        AppClient.getInstance().getNewChatDraftManager().addListener(this);
        // Queued before the expiry clearing, so listeners first get the stored list, and the
        // refresh queued by clearExpiredMessages follows the deletion.
        loadConversations();
        if (isAutoClearExpired()) {
            clearExpiredMessages();
        }
    }

    public void loadConversations() {
        // The empty change still does the useful work of run: it loads the user's table through
        // ensureLoaded and sends the list to listeners.
        run(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /** Fills every conversation (or the one of contact) again from the stored messages. */
    public void refreshConversations(final Contact contact) {
        post(new BaseConversationCommand() {
            @Override
            public boolean execute(android.os.Message msg, Map<String, Conversation> current, ConversationDao d) {
                // Only conversations already in the map are refilled; a contact with no
                // conversation yields an empty batch.
                List<Conversation> changed = new ArrayList<>();
                for (Conversation c : current.values()) {
                    if (contact == null || conversationId(contact).equals(c.getId())) {
                        fillConversation(c);
                        changed.add(c);
                    }
                }
                // Writes the refilled conversations in one transaction; it always returns true, so
                // listeners are notified even when the batch is empty.
                d.insertOrReplaceInTx(changed);
                return true;
            }
        }, null, 1);
    }

    public void refreshConversations() {
        refreshConversations(null);
    }

    public boolean hasConversation(Contact contact) {
        // Called on the caller's thread, so the first call after a login or user change loads the
        // table there.
        ensureLoaded();
        synchronized (conversations) {
            return conversations.containsKey(conversationId(contact));
        }
    }

    public Conversation getConversation(Contact contact) {
        ensureLoaded();
        synchronized (conversations) {
            return conversations.get(conversationId(contact));
        }
    }

    /** Stores conversations brought over from another phone. */
    public void saveConversations(final List<Conversation> list) {
        run(new Runnable() {
            @Override
            public void run() {
                // A conversation whose id is already present is replaced, in the map and in the
                // table.
                for (Conversation c : list) {
                    conversations.put(c.getId(), c);
                }
                dao.insertOrReplaceInTx(list);
            }
        });
    }

    public void removeConversation(final Contact contact) {
        run(new Runnable() {
            @Override
            public void run() {
                // Removed from the map first; the table row is deleted only when the conversation
                // existed.
                Conversation c = conversations.remove(conversationId(contact));
                if (c != null) {
                    dao.delete(c);
                }
            }
        });
    }

    public void markRead(final Contact contact) {
        // Uses the worker directly rather than run, so the messages are marked read before the
        // conversation counters are cleared.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                AppClient.getInstance().getMessageManager().markAllRead(contact);
                ensureLoaded();
                synchronized (conversations) {
                    Conversation c = conversations.get(conversationId(contact));
                    if (c != null) {
                        // Clears all three markers that markAllRead checks, so a second
                        // markAllRead skips this conversation.
                        c.setUnReadCount(0);
                        c.setAtme(false);
                        c.setShowBadge(false);
                        dao.insertOrReplace(c);
                    }
                }
                notifyConversationsChanged();
            }
        });
    }

    /** The conversation was read on another of the user's clients. */
    public void markAsRead(Contact contact, boolean fromOtherClient) {
        markRead(contact);
    }

    /**
     * A message control command from the server: the user's messages containing its word, sent
     * between its begin and end dates, are removed.
     */
    public void deleteByCommand(final MessageCmd cmd) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A missing begin date means 0 and a missing end date means Long.MAX_VALUE, so an
                // absent bound leaves that side of the range open.
                long begin = TextUtils.isEmpty(cmd.getBeginDate()) ? 0 : MessageTimeHelper.parseFullDate(cmd.getBeginDate());
                long end = TextUtils.isEmpty(cmd.getEndDate()) ? Long.MAX_VALUE : MessageTimeHelper.parseFullDate(cmd.getEndDate());
                int count = AppClient.getInstance().getMessageManager().deleteMessagesWithWord(cmd.getWord(), begin, end);
                // the server learns that the command ran on this device, and how many messages it removed
                PmApp.getInstance().getRetrofit().create(PmApi.class)
                        .messageCmdCommit(PmApp.currentUserId(), count, cmd.getId(), DeviceUtils.getDeviceId(AppUtils.getAppContext()), "android")
                        .compose(Transformers.<NoBodyEntity>sTransformer())
                        .subscribe(new SimpleSubscriber<NoBodyEntity>());
            }
        });
        // Queued after the deletion on the same worker, so the conversations are refilled from the
        // messages that remain.
        refreshConversations();
    }

    public void markAllRead() {
        List<Conversation> list;
        ensureLoaded();
        // Iterates a copy, because each markRead queues a worker task that changes the map.
        synchronized (conversations) {
            list = new ArrayList<>(conversations.values());
        }
        for (Conversation c : list) {
            // Each matching conversation queues its own task and its own listener notification.
            if (c.getUnReadCount() > 0 || c.isAtme() || c.isShowBadge()) {
                markRead(c.getContact());
            }
        }
    }

    public boolean isStick(Contact contact) {
        Conversation c = getConversation(contact);
        // A contact with no conversation counts as not sticky.
        return c != null && c.isStick();
    }

    public void setStick(final Contact contact, final boolean stick) {
        run(new Runnable() {
            @Override
            public void run() {
                // Only an existing conversation is changed; setting sticky for an unknown contact
                // creates nothing.
                Conversation c = conversations.get(conversationId(contact));
                if (c != null) {
                    c.setStick(stick);
                    dao.insertOrReplace(c);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // current chat
    ///////////////////////////////////////////////////////////////////////////

    public Contact getCurrentContact() {
        return currentContact;
    }

    public void setCurrentContact(Contact contact) {
        this.currentContact = contact;
    }

    ///////////////////////////////////////////////////////////////////////////
    // per-contact settings
    ///////////////////////////////////////////////////////////////////////////

    public static String settingKey(String name, Contact contact) {
        // Includes the current user id, so each account keeps its own per-contact settings. For
        // example, name "msg_disabled" gives "msg_disabled_<uid>_<contact id>_<type>".
        return String.format("%s_%s_%s_%s", name, PmApp.currentUserId(), contact.id, contact.type.toString());
    }

    /**
     * Do-not-disturb of a group or discussion as its conversation shows it; the detail screens
     * have DndManager (and the server) keep it before they call this.
     */
    public void setDndState(final Contact contact, final boolean dnd) {
        run(new Runnable() {
            @Override
            public void run() {
                // A contact without a conversation is skipped, and listeners are still notified.
                Conversation c = conversations.get(conversationId(contact));
                if (c != null) {
                    c.setDisturb(dnd);
                    dao.insertOrReplace(c);
                }
            }
        });
    }

    public boolean isMessageDisabled(Contact contact) {
        return PrefUtil.getBoolean(PmApp.getInstance(), settingKey("msg_disabled", contact));
    }

    public void setMessageDisabled(Contact contact, boolean disabled) {
        PrefUtil.putBoolean(PmApp.getInstance(), settingKey("msg_disabled", contact), disabled);
    }

    public boolean isSaveToAddressList(Contact contact) {
        return PrefUtil.getBoolean(PmApp.getInstance(), settingKey("save_address_list", contact));
    }

    public void setSaveToAddressList(Contact contact, boolean save) {
        PrefUtil.putBoolean(PmApp.getInstance(), settingKey("save_address_list", contact), save);
    }

    public boolean isSettingOpen(Contact contact) {
        return PrefUtil.getBoolean(PmApp.getInstance(), settingKey("setting_open", contact));
    }

    public void setSettingOpen(Contact contact, boolean open) {
        PrefUtil.putBoolean(PmApp.getInstance(), settingKey("setting_open", contact), open);
    }

    public static String autoClearKey() {
        // Scoped to the current user, like settingKey.
        return "auto_clear_expired_" + PmApp.currentUserId();
    }

    public boolean isAutoClearExpired() {
        return PrefUtil.getBoolean(PmApp.getInstance(), autoClearKey());
    }

    /** With auto clearing on, messages older than EXPIRE_MILLIS are removed now and at each login. */
    public void setAutoClearExpired(boolean autoClear) {
        PrefUtil.putBoolean(PmApp.getInstance(), autoClearKey(), autoClear);
        // Switching on clears at once; switching off only stores the flag, and messages already
        // removed stay removed.
        if (autoClear) {
            clearExpiredMessages();
        }
    }

    public void clearExpiredMessages() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // EXPIRE_MILLIS is 7,776,000,000 ms; the L in its definition keeps the product
                // from overflowing int. For example, a clock at 10,000,000,000 gives a cutoff of
                // 2,224,000,000.
                long before = System.currentTimeMillis() - EXPIRE_MILLIS;
                AppClient.getInstance().getMessageManager().deleteMessagesBefore(before);
            }
        });
        // Runs after the deletion on the same worker, so conversations no longer show removed
        // messages.
        refreshConversations();
    }

    /** A chat's draft saved or deleted: its conversation shows the draft, or its last message again. */
    @Override
    public void onDraftChanged(final Contact contact) {
        run(new Runnable() {
            @Override
            public void run() {
                Conversation c = conversations.get(conversationId(contact));
                if (c == null) {
                    return;
                }
                ChatDraftEntity draft = AppClient.getInstance().getNewChatDraftManager().getDraft(contact);
                // With no draft only the flag is cleared here; the refresh queued below then
                // rebuilds the content from stored messages.
                c.setHasDraft(draft != null);
                if (draft != null) {
                    c.setContent(draft.getDraft());
                }
                dao.insertOrReplace(c);
            }
        });
        // Queued behind the draft update on the same worker, so it always runs second.
        refreshConversations(contact);
    }

    ///////////////////////////////////////////////////////////////////////////
    // MessageListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onNewMessage(Message message) {
        // Type 1 is written into the message bundle for the command to read.
        post(new NewMessageCommand(), message, 1);
    }

    @Override
    public void onRoamingMessage(List<Message> messages) {
        onSyncMessage(messages);
    }

    @Override
    public void onSyncMessage(List<Message> messages) {
        if (messages != null && !messages.isEmpty()) {
            // The list is copied so that later changes by the caller can't reach the worker task;
            // a null or empty list queues nothing.
            post(new MultiMessageCommand(), new ArrayList<>(messages), 1);
        }
    }

    @Override
    public void onOfflineMessage(List<Message> messages) {
        onSyncMessage(messages);
    }

    @Override
    public void onAllMessageRemove() {
        refreshConversations();
    }

    @Override
    public void onAllMessageRemove(Contact contact) {
        refreshConversations(contact);
    }

    @Override
    public void onMessageWithdraw(Contact contact, Message msg) {
        refreshConversations(contact);
    }

    @Override
    public void onMessageRead(Contact contact) {
        refreshConversations(contact);
    }

    @Override
    public void onMessageRead(Message msg) {
        // The contact is rebuilt from the message's contact id and type, so only that one
        // conversation is refilled.
        refreshConversations(Contact.create(msg.contactId(), msg.type));
    }

    @Override
    public void onMessageRemove(Message msg) {
        refreshConversations(Contact.create(msg.contactId(), msg.type));
    }

    @Override
    public void onMsgStateChange(Message msg) {
        refreshConversations(Contact.create(msg.contactId(), msg.type));
    }

    @Override
    public void onMsgReSend(Message msg) {
        refreshConversations(Contact.create(msg.contactId(), msg.type));
    }
}
