/*
 * Callback that receives a list of new conversations and a list of deleted ones in one call.
 */
package cn.com.obmenix.pm.listener;

import cn.com.obmenix.pm.protocol.bean.Conversation;

import java.util.List;

public interface ConversationListener {
    void onConversationsChange(List<Conversation> newConversations, List<Conversation> deletedConversations);
}
