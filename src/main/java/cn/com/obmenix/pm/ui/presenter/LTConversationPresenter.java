/*
 * Presenter for a conversation list that shows either the ordinary or the subscription
 * conversations, chosen by a flag set at construction. Changes arrive from the conversation
 * manager, the socket manager and the presence manager, and each is forwarded to the attached
 * view. Two keyed bus events ask the view to restore its scroll position or reload presence. User
 * actions from the view become conversation-manager calls or activity launches. The conversation
 * and socket listeners live from attachView to detach, while the bus subscription and presence
 * listener live from construction until a non-retained detach.
 */
package cn.com.obmenix.pm.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.PresenceManage;
import cn.com.obmenix.pm.event.ConversationEvent;
import cn.com.obmenix.pm.listener.ConversationListener;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.ChatConversationManager;
import cn.com.obmenix.pm.manager.MyWindowsClientManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.protocol.coretcp.LTIMClientListener;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.MySubscriptionsActivity;
import cn.com.obmenix.pm.ui.activity.SubscriptionChatActivity;
import cn.com.obmenix.pm.ui.mvpview.LTConversationView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.utils.etc.ThreadUtil;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.data.NumberUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class LTConversationPresenter extends BasePresenter<LTConversationView> implements PresenceManage.PresenceListener, LTIMClientListener, ConversationListener {

    /**
     * Starts activities, builds the menu dialog and resolves strings; openConversation casts it to
     * Activity, so it must be an Activity whenever a conversation is opened or that cast throws
     * ClassCastException.
     */
    public final Context context;

    /**
     * Shared manager from AppClient; every list change goes through it, and its listener callback
     * feeds onConversationsChange.
     */
    public final ChatConversationManager conversationManager;

    /**
     * Picks which of the two lists handed to onConversationsChange reaches the view, and whether
     * the long-press menu offers multiple choice.
     */
    public boolean isSubscriptionList;

    public LTConversationPresenter(Context context, boolean isSubscriptionList) {
        this.context = context;
        this.isSubscriptionList = isSubscriptionList;
        conversationManager = AppClient.getInstance().getChatConversationManager();
        // This bus subscription is made once per instance, here and not in attachView. detach
        // releases it through RxDisposableManager.unsubscribe(this) unless the instance is
        // retained, and a later attachView does not subscribe again.
        RxBusBuilder.create(ConversationEvent.class)
                .withBound(this)
                .withKey("tag_conversation_tap", "tag_conversation_presence_change")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<ConversationEvent>() {
                    @Override
                    public void accept(ConversationEvent event) {
                        Timber.tag("LTConversationPresenter").d("onChangeEvent");
                        // Only event types 3 and 4 lead to a view call; any other type is only
                        // logged. The attachment checks matter because this subscription outlives
                        // a detached view.
                        if(event.type == 3) {
                            if(isViewAttached()) getView().restoreScrollPosition();
                        }else if(event.type == 4) {
                            if(isViewAttached()) getView().reloadPresence();
                        }
                    }
                });
        // Only a non-retained detach removes this listener, so presence changes keep arriving
        // while no view is attached; onPresenceChange guards every view call for that reason.
        AppClient.getInstance().getPresenceManage().addPresenceListener(this);
    }

    @Override
    public void attachView(LTConversationView view) {
        super.attachView(view);
        // detach removes both listeners whatever retainInstance is, so each attach is balanced by
        // its detach.
        LTSocketManager.getInstance().addClientListener(this);
        conversationManager.addConversationListener(this);
    }

    @Override
    public void detach(boolean retainInstance) {
        super.detach(retainInstance);
        // A retained instance keeps its constructor-time bus subscription and presence listener,
        // because attachView never registers them again.
        if (!retainInstance) RxDisposableManager.unsubscribe(this);
        if (!retainInstance) AppClient.getInstance().getPresenceManage().removePresenceListener(this);
        LTSocketManager.getInstance().removeClientListener(this);
        conversationManager.removeConversationListener(this);
    }

    public void clearConversations() {
        // Despite the method name, it only asks the manager to refresh; any new list reaches the
        // view through onConversationsChange.
        conversationManager.refreshConversations();
    }

    public void deleteConversation(Conversation conversation) {
        final Contact contact = conversation.getContact();
        // Removal is keyed by the contact, not by the conversation object.
        conversationManager.removeConversation(contact);
    }

    public void deleteConversations(Collection<Conversation> conversations) {
        // Each conversation is removed by its own manager call; an empty collection does nothing.
        conversations.forEach(this::deleteConversation);
    }

    /** The action of the multiple-choice bar (its first button, delete) on the chosen conversations. */
    public void handleSelectedConversations(List<Conversation> conversations) {
        deleteConversations(conversations);
    }

    /**
     * 操作会话
     */
    public void openConversation(Conversation conversation) {
        final Contact contact = conversation.getContact();
        // Discuss-notice conversations cannot be opened: the method returns before any launch.
        if(contact.type == Contact.Type.discuss_notice) {
            return;
        }

        // Chat-type contacts are stored as the manager's current contact before ChatsActivity
        // starts, because the intent carries no contact and the chat screen depends on this shared
        // state.
        if(contact.type == Contact.Type.discuss || contact.type == Contact.Type.group || contact.type == Contact.Type.user) {
            conversationManager.setCurrentContact(contact);
            Intent intent = new Intent(context, ChatsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if(contact.type == Contact.Type.subscription) {
            Intent intent = new Intent(context, MySubscriptionsActivity.class);
            // A subscription entry opens the subscription list rather than a chat, with show type
            // 1 and a localized title.
            intent.putExtra("extra_show_type", 1);
            intent.putExtra("extra_title", context.getString(R.string.sub_subscription));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if(contact.type == Contact.Type.service) {
            Intent intent = new Intent(context, SubscriptionChatActivity.class);
            // The contact id is parsed as a long with fallback 0, so "42" looks up subscription 42
            // and a non-numeric id looks up 0; the subscription found is passed as the extra.
            intent.putExtra("extra_sub", AppClient.getInstance().getLTSubscriptionManager().
                    getSubscriptionById(NumberUtils.toLong(conversation.getContactId(), 0L)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        ((Activity)context).overridePendingTransition(2130772034, 2130772035);
    }

    public void showConversationMenu(Conversation conversation) {
        // menu entries are kept as string resource ids
        final List<Integer> texts = new ArrayList<>();
        // The mark-read entry appears only when the conversation has unread messages.
        if(conversation.getUnReadCount() > 0) {
            texts.add(R.string.conversation_read);
        }
        // Exactly one of the two top-related ids is added, so the callback knows which direction
        // to toggle. A pinned contact with 2 unread messages in the ordinary list yields [read,
        // cancel top, delete, all read].
        texts.add(conversationManager.isStick(conversation.getContact()) ? R.string.conversation_cancel_set_top : R.string.conversation_set_top);
        texts.add(R.string.conversation_delete);
        texts.add(R.string.conversation_all_read);
        if(isSubscriptionList) {
            texts.add(R.string.conversation_multiple_choice);
        }
        new MaterialDialog.Builder(context)
                .items(texts.stream().map(context::getString).collect(Collectors.toList()))
                .itemsCallback((dialog, view, which, text) -> {
                        // The dialog items were mapped from texts in the same order, so the
                        // clicked index recovers the resource id, and branching on ids avoids
                        // comparing localized strings.
                        int res = texts.get(which);
                        if(res == R.string.conversation_delete) {
                            deleteConversation(conversation);
                        }else if(res == R.string.conversation_read) {
                            Contact contact = conversation.getContact();
                            conversationManager.markRead(contact);
                        }else if(res == R.string.conversation_set_top) {
                            conversationManager.setStick(conversation.getContact(), true);
                        }else if(res == R.string.conversation_cancel_set_top) {
                            conversationManager.setStick(conversation.getContact(), false);
                        }else if(res == R.string.conversation_all_read) {
                            conversationManager.markAllRead();
                        }else if(res == R.string.conversation_multiple_choice) {
                            // Multiple choice passes the conversation to the view's confirmDelete
                            // instead of deleting it here.
                            getView().confirmDelete(conversation);
                        }
                    }).show();
    }

    @Override
    public void onClientConnected() {

    }

    @Override
    public void onClientDisconnected(LTSocketClient.LTDisconnectType disconnectType) {
        // A disconnect is handled as a presence change of the current user, so it passes the uid
        // filter and the header is re-evaluated.
        onPresenceChange(PmApp.currentUserId());
    }

    @Override
    public void onConversationsChange(List<Conversation> conversations, List<Conversation> subscriptionConversations) {
        // Updates that arrive while no view is attached are dropped; the view only learns the
        // state from a later callback.
        if (isViewAttached()) {
            getView().showContent();
            if (!isSubscriptionList) {
                // showContent runs first, and an empty list then switches to the empty state
                // instead of calling setData.
                if (CheckUtils.isEmpty(conversations)) {
                    getView().showEmptyState();
                } else {
                    getView().setData(conversations);
                }
            }else {
                if(CheckUtils.isEmpty(subscriptionConversations)) {
                    getView().showEmptyState();
                }else {
                    getView().setData(subscriptionConversations);
                }
            }
        }
    }

    @Override
    public void onPresenceChange(String uid) {
        // Presence changes of other users are ignored.
        if(!TextUtils.equals(uid, PmApp.currentUserId())) {
            return;
        }
        // The online value is computed at once on the calling thread, since Observable.just takes
        // an evaluated argument. It is true only when the socket is connected and isOnlineNow also
        // returns true. On the main thread the immediate scheduler updates the header
        // synchronously; otherwise the update is posted to the main thread.
        addSubscription(Observable.just(PmApp.getInstance().isSocketConnected() && MyWindowsClientManager.getInstance().isOnlineNow()).observeOn(
                ThreadUtil.isMain() ? Schedulers.immediate() : AndroidSchedulers.mainThread()
        ).subscribe(new SimpleSubscriber<Boolean>(){
            @Override
            public void onNext(Boolean isOnline) {
                super.onNext(isOnline);
                // For example, a connected socket with isOnlineNow false gives false and hides the
                // header.
                if(isOnline) {
                    if(isViewAttached()) getView().showHeader();
                }else {
                    if(isViewAttached()) getView().hideHeader();
                }
            }
        }));
    }
}
