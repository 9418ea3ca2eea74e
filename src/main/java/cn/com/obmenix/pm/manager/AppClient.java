/*
 * Per-account registry that creates, initializes and releases the app's managers, each built with
 * the bound account string. attach binds an account, releases the previous set and eagerly builds
 * four managers. The typed getters below all go through getManager, which reads the shared map and
 * otherwise builds the requested class by reflection on first use. attach, detach and lazy
 * creation all lock on this instance, so no manager is created while the map is being cleared and
 * refilled. Managers built lazily before any attach receive a null account.
 */
package cn.com.obmenix.pm.manager;

import android.text.TextUtils;

import cn.com.obmenix.pm.attachment.AttachmentManager;
import cn.com.obmenix.pm.content.IAddressBook;
import cn.com.obmenix.pm.content.MessageQueue;
import cn.com.obmenix.pm.content.PresenceManage;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.content.sub.LTSubscriptionManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * 核心服务，所有的Manager项都会依赖于其提供之account
 */

public class AppClient {

    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance
     * published by another thread.
     */
    public static volatile AppClient instance = null;
    /**
     * Set only inside attach, and passed to every manager constructor, both the eager ones and the
     * reflective ones.
     */
    public String account;
    /**
     * Keyed by the class the caller asks for. It is a ConcurrentHashMap so that getManager's first
     * lookup can run without the lock while attach or another getManager writes under it.
     */
    public Map<Class<? extends AppBaseManager>, AppBaseManager> managers = new ConcurrentHashMap<>();
    /**
     * Becomes true only after every eager manager's initialize returns. If one throws, a later
     * attach with the same account rebuilds everything instead of returning early.
     */
    public boolean attached = false;


    public static AppClient getInstance() {
        if (instance != null) return instance;
        synchronized (AppClient.class) {
            if (instance != null) return instance;
            instance = new AppClient();
            return instance;
        }
    }

    /**
     * 绑定账户并初始化默认的Managers
     *
     * @param account 账户
     */
    public void attach(String account) {
        synchronized (this) {
            // Re-attaching to the bound account does nothing; TextUtils.equals treats two nulls as
            // equal.
            if (attached && TextUtils.equals(this.account, account)) return;
            Timber.tag(AppClient.class.getSimpleName()).d("attach start detach");
            // Releases the previous account's managers, both eager and lazily created ones, before
            // the map is emptied.
            detach();
            Timber.tag(AppClient.class.getSimpleName()).d("attach end detach");
            this.account = account;
            // Without this, lazily created managers of the previous account would be handed out
            // for the new one.
            managers.clear();

            managers.put(ChatConversationManager.class, new ChatConversationManager(this.account));
            managers.put(PresenceManage.class, new PresenceManage(this.account));
            managers.put(FTSMsgManager.class, new FTSMsgManager(this.account));
            managers.put(LTNetworkManager.class, new LTNetworkManager(this.account));

            // Initialization follows the map's iteration order, which for a ConcurrentHashMap is
            // not the order of the puts above. These four managers therefore must not depend on
            // one another's initialize having run.
            for (AppBaseManager manager : managers.values()) {
                Timber.tag(AppClient.class.getSimpleName()).d("attach for start attach: " + manager.getClass().getSimpleName());
                manager.initialize();

                Timber.tag(AppClient.class.getSimpleName()).d("attach for end attach: " + manager.getClass().getSimpleName());
            }
            attached = true;
        }
    }

    /**
     * 释放内部持有的Managers
     */
    public void detach() {
        synchronized (this) {
            // Managers are released but left in the map. Until the next attach clears it,
            // getManager keeps returning these released instances.
            for (AppBaseManager manager : managers.values()) {
                Timber.tag(AppClient.class.getSimpleName()).d("detach for start detach: " + manager.getClass().getSimpleName());
                manager.release();
                Timber.tag(AppClient.class.getSimpleName()).d("detach for end detach: " + manager.getClass().getSimpleName());
            }
            attached = false;
        }
    }

    /**
     * 获取对应Class的Manager，不存在时通过反射创建并初始化
     *
     * @param clazz Manager的Class
     * @param <T>   Manager类型
     * @return Manager实例，创建失败时返回null
     */
    @SuppressWarnings("unchecked")
    public <T extends AppBaseManager> T getManager(Class<T> clazz) {
        // Fast path without the lock, so a hit never waits on attach or on another creation.
        AppBaseManager manager = managers.get(clazz);
        if (manager != null) {
            return (T) manager;
        }
        synchronized (this) {
            // Another thread (or attach) may have made it while this one waited for the lock: a second
            // instance would replace it, and the listeners registered with it would be lost.
            manager = managers.get(clazz);
            if (manager != null) {
                return (T) manager;
            }
            try {
                // Needs a public constructor taking one String. Any other shape ends in
                // NoSuchMethodException and a null result.
                manager = clazz.getConstructor(String.class).newInstance(account);
                // initialize runs before the put, so the unlocked lookup in other threads never
                // sees a manager that is not initialized yet. A runtime exception from initialize
                // is not caught and leaves nothing stored.
                manager.initialize();
                managers.put(clazz, manager);
                return (T) manager;
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException |
                    InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Reached only when reflection failed. Nothing is cached, so the next call tries again.
        return null;
    }

    /**
     * 漫游管理器
     *
     * @return DefaultRoamingManager
     */
    public DefaultRoamingManager getDefaultRoamingManager() {
        // Like every typed getter here, this builds and initializes the manager on its first call,
        // using the account bound at that moment.
        return getManager(DefaultRoamingManager.class);
    }

    /**
     * 联系人管理器
     *
     * @return RosterInfoTaskManager
     */
    public RosterInfoTaskManager getRosterInfoTaskManager() {
        return getManager(RosterInfoTaskManager.class);
    }

    /**
     * 服务订阅管理器
     *
     * @return LTSubscriptionManager
     */
    public LTSubscriptionManager getLTSubscriptionManager() {
        return getManager(LTSubscriptionManager.class);
    }


    /**
     * 同步及离线消息管理器
     *
     * @return SyncAndOfflineMsgManager
     */
    public SyncAndOfflineMsgManager getSyncAndOfflineMsgManager() {
        return getManager(SyncAndOfflineMsgManager.class);
    }

    /**
     * 投票管理器
     *
     * @return VoteManager
     */
    public VoteManager getVoteManager() {
        return getManager(VoteManager.class);
    }

    /**
     * APP 系统通知管理器
     *
     * @return AppNoticeManager
     */
    public AppNoticeManager getAppNoticeManager() {
        return getManager(AppNoticeManager.class);
    }


    /**
     * 附件管理器
     *
     * @return AttachmentManager
     */
    public AttachmentManager getAttachmentManager() {
        return getManager(AttachmentManager.class);
    }

    /**
     * 黑名单管理器
     *
     * @return NewBlackListManager
     */
    public NewBlackListManager getNewBlackListManager() {
        return getManager(NewBlackListManager.class);
    }

    /**
     * 会话草稿管理器
     *
     * @return NewChatDraftManager
     */
    public NewChatDraftManager getNewChatDraftManager() {
        return getManager(NewChatDraftManager.class);
    }

    /**
     * 会话信息管理器
     *
     * @return ChatConversationManager
     */
    public ChatConversationManager getChatConversationManager() {
        return getManager(ChatConversationManager.class);
    }

    /**
     * 讨论组管理器
     *
     * @return NewDiscussManager
     */
    public NewDiscussManager getNewDiscussManager() {
        return getManager(NewDiscussManager.class);
    }

    /**
     * 免打扰管理器
     *
     * @return DndManager
     */
    public DndManager getDndManager() {
        return getManager(DndManager.class);
    }

    /**
     * 消息全文检索管理器
     *
     * @return FTSMsgManager
     */
    public FTSMsgManager getFTSMsgManager() {
        return getManager(FTSMsgManager.class);
    }

    /**
     * 阅后即焚消息管理器
     *
     * @return FireMsgManager
     */
    public FireMsgManager getFireMsgManager() {
        return getManager(FireMsgManager.class);
    }

    /**
     * 群文件管理器
     *
     * @return GroupFileManager
     */
    public GroupFileManager getGroupFileManager() {
        return getManager(GroupFileManager.class);
    }

    /**
     * 群组管理器
     *
     * @return NewGroupManager
     */
    public NewGroupManager getNewGroupManager() {
        return getManager(NewGroupManager.class);
    }

    /**
     * 消息管理器
     *
     * @return MessageManager
     */
    public MessageManager getMessageManager() {
        return getManager(MessageManager.class);
    }

    /**
     * 消息队列管理器
     *
     * @return MessageQueue
     */
    public MessageQueue getMessageQueue() {
        return getManager(MessageQueue.class);
    }

    /**
     * 联系人管理器
     *
     * @return MyContactsManager
     */
    public MyContactsManager getMyContactsManager() {
        return getManager(MyContactsManager.class);
    }

    /**
     * 名称库管理器
     *
     * @return NameLibManager
     */
    public NameLibManager getNameLibManager() {
        return getManager(NameLibManager.class);
    }

    /**
     * 网络状态管理器
     *
     * @return LTNetworkManager
     */
    public LTNetworkManager getLTNetworkManager() {
        return getManager(LTNetworkManager.class);
    }

    /**
     * @return NewOsManager
     */
    public NewOsManager getNewOsManager() {
        return getManager(NewOsManager.class);
    }

    /**
     * 多媒体播放管理器
     *
     * @return PMPlayerManager
     */
    public PMPlayerManager getPMPlayerManager() {
        return getManager(PMPlayerManager.class);
    }

    /**
     * 联系人管理器，用于保存个人详情信息
     *
     * @return PersonDetailManager
     */
    public PersonDetailManager getPersonDetailManager() {
        return getManager(PersonDetailManager.class);
    }

    /**
     * 联系人在线状态管理器
     *
     * @return PresenceManage
     */
    public PresenceManage getPresenceManage() {
        return getManager(PresenceManage.class);
    }

    /**
     * 回执消息管理器
     *
     * @return ReceiptMsgManager
     */
    public ReceiptMsgManager getReceiptMsgManager() {
        return getManager(ReceiptMsgManager.class);
    }

    /**
     * 红包管理器
     *
     * @return RedPacketManager
     */
    public RedPacketManager getRedPacketManager() {
        return getManager(RedPacketManager.class);
    }


    /** The organisation address book: NewOsManager serves it. */
    public IAddressBook addressBook() {
        // Returns the same instance as getAddressBook. NewOsManager can be returned as
        // IAddressBook because it implements that interface.
        return getNewOsManager();
    }

    public IAddressBook getAddressBook() {
        return getNewOsManager();
    }

    /** Who is authorised as a friend: MyContactsManager answers it. */
    public MyContactsManager authManager() {
        return getMyContactsManager();
    }

    /** The workbench modules (extension apps, their configs and badges): NewExtensionManager serves them. */
    public NewExtensionManager getModuleManager() {
        // This manager is not kept in the managers map, so attach and detach neither create nor
        // release it. It is a static singleton, so the same instance serves every account.
        return NewExtensionManager.getInstance();
    }

}
