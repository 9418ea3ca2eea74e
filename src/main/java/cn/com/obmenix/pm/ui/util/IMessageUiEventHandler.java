package cn.com.obmenix.pm.ui.util;

import cn.com.obmenix.pm.content.Message;

/**
 * Events a message list (ChatAdapter) hands to the screen that hosts it. Every method has a
 * default, so a host overrides only what it supports: a read-only history list overrides nothing
 * that changes the chat, the chat screen maps the adapter's events onto its input bar.
 */
public interface IMessageUiEventHandler {

    // What the host allows.

    default boolean isMultiSelectEnabled() {
        return false;
    }

    default boolean isQuoteEnabled() {
        return false;
    }

    default boolean isMultiselectionMode() {
        return false;
    }

    default boolean isVoicePlaying() {
        return false;
    }

    /** Whether the long-press menu offers "select several". */
    default boolean canMultiSelect() {
        return isMultiSelectEnabled();
    }

    /** Whether the long-press menu offers "forward several"; a host turns it on explicitly. */
    default boolean canMultiForward() {
        return false;
    }

    // Events from the adapter.

    default void onMultiSelect() {
    }

    /** The user picked "select several" on a message. */
    default void onEnterMultiSelect() {
        onMultiSelect();
    }

    /** The user picked "forward several" on a message. */
    default void onMultiForward(Message message) {
        onEnterMultiSelect();
    }

    default void onSelectedCountChanged(int selectedCount) {
    }

    default void onAtUser(String contactId) {
    }

    /** Long press on an avatar mentions that member. */
    default void onAvatarLongClick(String account) {
        onAtUser(account);
    }

    default void onReEdit(Message message) {
    }

    /** Tap on a withdrawn message of one's own: put its text back into the input. */
    default void onMessageAction(Message message) {
        onReEdit(message);
    }

    default void onQuote(Message message) {
    }

    default void launchVoicePlay(Message message) {
    }

    default void stopAudioPlay() {
    }

    default void shouleBeShowSelect(int adapterPosition) {
    }

    default void jumpToComment(String linkMsgUid) {
    }

    default void onAddOrSendAttachment(Message message) {
    }
}
