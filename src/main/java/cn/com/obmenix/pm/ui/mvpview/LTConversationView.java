package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import java.util.List;

/**
 * View of a conversation list, driven by LTConversationPresenter. A list screen overrides the
 * events it shows; the others are left alone by default.
 */
public interface LTConversationView extends BaseLceView<List<Conversation>> {
    void setData(List<Conversation> data);

    /** The list has no conversation. */
    default void showEmptyState() {
    }

    /** The user's own desktop client is online: its banner heads the list. */
    default void showHeader() {
    }

    /** The desktop client went offline: the banner goes. */
    default void hideHeader() {
    }

    /** The tab was tapped again: the list moves to the next unread conversation. */
    default void restoreScrollPosition() {
    }

    /** The presence shown in the list is to be checked again. */
    default void reloadPresence() {
    }

    /** Asks the user before the conversation is removed. */
    default void confirmDelete(Conversation conversation) {
    }

    default void notifyConversationsChanged() {
    }

    default void onConversationUpdate(Conversation conversation) {
    }

    default void notifyDataChanged() {
    }

    default void showEmpty2() {
    }

    default void selectConversation(Conversation conversation) {
    }
}
