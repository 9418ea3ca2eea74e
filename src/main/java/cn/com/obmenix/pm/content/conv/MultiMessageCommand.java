/*
 * Applies a batch of incoming messages to the in-memory conversation map and the Conversation
 * table. The bundle's "type" value picks the branch: 2 means msg.obj holds subscription message
 * entities, and anything else means it holds chat messages. Each branch finds a conversation by a
 * "<contactId>_<type>" key, creates and registers any missing one with its do-not-disturb flag,
 * runs the inherited fillConversation on it and persists it through the DAO. Callers must pass the
 * map they keep between commands, because new conversations are put into it here.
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
import com.yuyh.library.utils.CheckUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultiMessageCommand extends BaseConversationCommand {
    /**
     * Looked up once when the command is built and used for the disturb flag of every conversation
     * created here.
     */
    public DndManager dndManager = AppClient.getInstance().getDndManager();

    @Override
    public boolean execute(Message msg, Map<String, Conversation> currentConversations, ConversationDao dao) {
        // A missing "type" defaults to 1, so messages without it take the chat branch.
        int type = msg.getData().getInt("type", 1);
        if (type == 2) {
            List<LTSubMessageEntity> messageEntities = (List<LTSubMessageEntity>) msg.obj;
            long lastSubscription = -1;
            for (LTSubMessageEntity messageEntity : messageEntities) {
                // Skips only runs of adjacent entities from the subscription just handled: for ids
                // 5, 5, 7, 5 the second 5 is skipped, but the last 5 is processed again.
                if (lastSubscription != -1 && lastSubscription == messageEntity.getSubscriptionId()) continue;
                LTSubscriptions subscriptions = AppClient.getInstance().getLTSubscriptionManager().getSubscription(messageEntity.getSubscriptionId());
                // Entities with an unknown subscription are dropped and leave lastSubscription
                // unchanged.
                if (subscriptions == null) continue;
                lastSubscription = messageEntity.getSubscriptionId();
                Contact contact;

                // All type-1 subscriptions share one aggregate contact with id "subscription" and
                // so fold into a single conversation; other subscriptions each get their own
                // service contact keyed by id.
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
                    currentConversations.put(conversation.getId(), conversation);
                }
                fillConversation(conversation);
                dao.insertOrReplace(conversation);
            }
        } else {
            List<cn.com.obmenix.pm.content.Message> messageList = (List<cn.com.obmenix.pm.content.Message>) msg.obj;
            List<Conversation> updateList = new LinkedList<>();
            for (cn.com.obmenix.pm.content.Message message : messageList) {
                String conversationId = String.format("%s_%s", message.contactId(), message.type.toString());
                Conversation conversation = currentConversations.get(conversationId);
                if (conversation == null) {
                    conversation = new Conversation();
                    conversation.setContact(Contact.create(message.contactId(), message.type));
                    conversation.setId(conversationId);
                    conversation.setDisturb(dndManager.isDnd(conversation.getContactId(), conversation.getContact().type));
                    conversation.setName(ContactNameHelper.getMessageContactName(message));
                    currentConversations.put(conversation.getId(), conversation);
                    // New chat conversations are written at once and written again by the batch
                    // write below.
                    dao.insertOrReplace(conversation);
                }
                // The at-me flag is raised only for unread mentions and is never cleared by this
                // command.
                if (PmUtils.isMentioned(message, PmApp.currentUserId()) && !message.read) {
                    conversation.setAtme(true);
                }

                // A conversation is added once per message, so one with three messages in the
                // batch is filled three times.
                updateList.add(conversation);
            }
            if (!CheckUtils.isEmpty(updateList)) {
                for (Conversation updateConversation : updateList) {
                    fillConversation(updateConversation);
                }
            }
            // Writes every touched conversation in a single transaction.
            dao.insertOrReplaceInTx(updateList);
        }

        return true;
    }
}
