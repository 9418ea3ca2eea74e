/*
 * Applies one incoming message to its conversation in both the in-memory map and the Conversation
 * table. The bundle's "type" selects the form of msg.obj: 2 means a subscription entity, and any
 * other value means a chat message. The conversation key is "<contactId>_<type>". A missing
 * conversation is created with its unread count, preview, time and last-message marker taken from
 * the message. An existing one is updated only when the message is newer than its stored marker.
 * The return value tells whether anything changed: it is false when the subscription is unknown or
 * the message is not newer.
 */
package cn.com.obmenix.pm.content.conv;

import android.os.Message;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.sub.LTSubMessageEntity;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.greendao.ConversationDao;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.DndManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.util.PmUtils;

import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.Map;

public class NewMessageCommand extends BaseConversationCommand {
    /**
     * Supplies the disturb flag for conversations created here.
     */
    public DndManager dndManager = AppClient.getInstance().getDndManager();

    @Override
    public boolean execute(Message msg, Map<String, Conversation> currentConversations, ConversationDao dao) {
        int type = msg.getData().getInt("type", 1);
        if (type == 2) {
            LTSubMessageEntity message = (LTSubMessageEntity) msg.obj;
            LTSubscriptions subscriptions = AppClient.getInstance().getLTSubscriptionManager().getSubscription(message.getSubscriptionId());
            // An unknown subscription leaves nothing to update, so the method returns false.
            if (subscriptions == null) return false;
            Contact contact;
            // Type-1 subscriptions share one aggregate "subscription" contact; each of the others
            // maps to a service contact named after its subscription.
            if (subscriptions.getType() == 1) {
                contact = Contact.create("subscription", Contact.Type.subscription);
                contact.name = ResourcesUtil.getString(R.string.recent_title_subscription);
            } else {
                contact = Contact.create(String.valueOf(subscriptions.getId()), Contact.Type.service);
                contact.name = subscriptions.getName();
            }
            String conversationID = String.format("%s_%s", contact.id, contact.type.toString());
            Conversation conversation = currentConversations.get(conversationID);
            if (conversation == null) {
                conversation = new Conversation();
                conversation.setContact(contact);
                conversation.setId(conversationID);
                conversation.setDisturb(dndManager.isDnd(conversation.getContactId(), conversation.getContact().type));
                conversation.setName(contact.name);
                if (!message.getRead()) {
                    conversation.setUnReadCount(1);
                    // Only the aggregate type-1 conversation shows a badge for unread messages.
                    if (subscriptions.getType() == 1) {
                        conversation.setShowBadge(true);
                    }
                }
                // The preview is prefixed with the subscription name as "<name>:<preview>", which
                // tells the sources apart when all type-1 subscriptions share one conversation.
                conversation.setContent(String.format("%s:%s", subscriptions.getName(), message.getPreviewContent()));
                conversation.setTime(message.getTimeAsLong());
                // For subscriptions the last-message marker is the entity id stored as a string
                // and compared numerically below.
                conversation.setLastTs(String.valueOf(message.getId()));
                conversation.setLogoUrl(subscriptions.getLogo());
                currentConversations.put(conversation.getId(), conversation);
                dao.insertOrReplace(conversation);
            } else {
                // An empty or unparsable marker counts as 0, so any positive id counts as newer;
                // with a stored "42", a message with id 42 or less is ignored.
                long lastTs = NumberUtils.parseLong(conversation.getLastTs(), 0L);
                if (message.getId() > lastTs) {
                    if (!message.getRead()) {
                        // Unread messages add to the existing count rather than resetting it.
                        conversation.setUnReadCount(conversation.getUnReadCount() + 1);
                        if (subscriptions.getType() == 1) {
                            conversation.setShowBadge(true);
                        }
                    }
                    conversation.setContent(String.format("%s:%s", subscriptions.getName(), message.getPreviewContent()));
                    conversation.setTime(message.getTimeAsLong());
                    conversation.setLastTs(String.valueOf(message.getId()));
                    conversation.setLogoUrl(subscriptions.getLogo());
                    dao.insertOrReplace(conversation);
                } else {
                    // 消息不比会话中的最后一条新，不用更新
                    return false;
                }
            }

        } else {
            cn.com.obmenix.pm.content.Message message = (cn.com.obmenix.pm.content.Message) msg.obj;
            Contact contact = Contact.create(message.contactId(), message.type);
            String conversationID = String.format("%s_%s", contact.id, contact.type.toString());
            Conversation conversation = currentConversations.get(conversationID);
            if (conversation == null) {
                conversation = new Conversation();
                conversation.setContact(contact);
                conversation.setId(conversationID);
                conversation.setDisturb(dndManager.isDnd(conversation.getContactId(), conversation.getContact().type));
                if (conversation.isMyPc()) {
                    conversation.setName(ResourcesUtil.getString(R.string.my_pc));
                } else {
                    conversation.setName(ContactNameHelper.getMessageContactName(message));
                }
                if (!message.read) {
                    conversation.setUnReadCount(1);
                    // The mention flag is set only for unread messages; for a read message it
                    // stays false.
                    conversation.setAtme(PmUtils.isMentioned(message, PmApp.currentUserId()));
                }
                conversation.setContent(message.getPerViewContent());
                conversation.setTime(message.time());
                // Chat conversations use the message's opaqueTimestamp string as the marker, and
                // it is parsed as a long when compared.
                conversation.setLastTs(message.opaqueTimestamp);
                // Only outgoing messages (direction 0) carry a send state: state 2 marks a failed
                // send and state 1 one still sending, and any other combination clears both flags.
                conversation.setSendFailed(message.direction == 0 && message.state == 2);
                conversation.setSending(message.direction == 0 && message.state == 1);
                conversation.setReceipt(message.receipt);
                currentConversations.put(conversation.getId(), conversation);
                dao.insertOrReplace(conversation);
            } else {
                long lastTs = NumberUtils.parseLong(conversation.getLastTs(), 0L);
                if (NumberUtils.parseLong(message.opaqueTimestamp, 0L) > lastTs) {
                    if (!message.read) {
                        conversation.setUnReadCount(conversation.getUnReadCount() + 1);
                        // Once raised, the at-me flag stays set here; later messages can only turn
                        // it on.
                        if (!conversation.isAtme()) {
                            conversation.setAtme(PmUtils.isMentioned(message, PmApp.currentUserId()));
                        }
                    }
                    // A pending draft keeps its text as the preview, while the time and marker
                    // still move forward.
                    if (!conversation.isHasDraft()) {
                        conversation.setContent(message.getPerViewContent());
                    }
                    conversation.setTime(message.time());
                    conversation.setLastTs(message.opaqueTimestamp);
                    conversation.setSendFailed(message.direction == 0 && message.state == 2);
                    conversation.setSending(message.direction == 0 && message.state == 1);
                    conversation.setReceipt(message.receipt);
                    dao.insertOrReplace(conversation);
                } else {
                    // 消息不比会话中的最后一条新，不用更新
                    return false;
                }
            }
        }

        return true;
    }
}
