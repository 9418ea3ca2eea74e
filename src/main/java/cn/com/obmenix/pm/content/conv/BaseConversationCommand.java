package cn.com.obmenix.pm.content.conv;

import android.os.Message;

import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.greendao.ConversationDao;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;

import java.util.List;
import java.util.Map;

/**
 * One change to the conversation list, run by ChatConversationManager on its worker thread.
 * msg.obj carries the payload and msg.getData() its parameters.
 */
public abstract class BaseConversationCommand {

    /**
     * Applies the change to the current conversations (keyed by conversation id) and stores what
     * changed through dao. Returns false when nothing changed.
     */
    public abstract boolean execute(Message msg, Map<String, Conversation> currentConversations, ConversationDao dao);

    /**
     * Refreshes a chat conversation from the stored messages: the newest shown message gives the
     * preview, time, time stamp and send state; the unread count is counted again; the name is the
     * contact's or group's once known (a chat made before they synced has the id). Subscription and
     * service conversations are kept by their own commands.
     */
    public void fillConversation(Conversation conversation) {
        Contact contact = conversation.getContact();
        if (contact.type == Contact.Type.subscription || contact.type == Contact.Type.service) {
            return;
        }
        String name = ContactNameHelper.getDisplayName(contact.id, contact.type);
        if (!conversation.isMyPc() && !contact.id.equals(name)) {
            conversation.setName(name);
        }
        MessageManager messageManager = AppClient.getInstance().getMessageManager();
        List<cn.com.obmenix.pm.content.Message> latest = messageManager.queryMessagesWithLimit(
                "own_uid = ? AND key = ? AND show = 1", MessageManager.args(contact), "1");
        if (!latest.isEmpty()) {
            cn.com.obmenix.pm.content.Message message = latest.get(0);
            if (!conversation.isHasDraft()) {
                conversation.setContent(message.getPerViewContent());
            }
            conversation.setTime(message.time());
            conversation.setLastTs(message.opaqueTimestamp);
            conversation.setSendFailed(message.direction == 0 && message.state == 2);
            conversation.setSending(message.direction == 0 && message.state == 1);
            conversation.setReceipt(message.receipt);
        } else {
            conversation.setContent("");
            conversation.setSendFailed(false);
            conversation.setSending(false);
        }
        int unread = messageManager.getUnreadCount(contact);
        conversation.setUnReadCount(unread);
        if (unread == 0) {
            conversation.setAtme(false);
        }
    }
}
