/*
 * Builds and posts chat-message notifications and keeps the launcher badge in step with them.
 * Incoming messages are grouped in notificationMap under a "contactId_type" key, and each group
 * holds the notification id it was posted under plus the messages received so far. Every id that
 * is posted goes into activeNotificationIds so that all of them can be cancelled in one pass. In
 * detail mode with a single pending conversation, a per-contact notification shows the sender's
 * avatar and text; otherwise one summary counts conversations and messages. notifyNewMessage adds
 * to the groups, removeMessage takes one message out and rebuilds through refreshNotifications,
 * and clearNotifications empties everything.
 */
package cn.com.obmenix.pm.content.msg;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.ArrayMap;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.PMNotificationManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pm.util.ShortcutBadgeUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class MsgNotificationHelper {
    /**
     * Set on the first getInstance call and reused after that, so the map, id set and counter are
     * shared by every caller.
     */
    public static MsgNotificationHelper instance;
    /**
     * An entry exists only while it holds at least one message: notifyNewMessage always adds the
     * message when it creates a group, and removeMessage drops the group once its list is empty.
     */
    public final Map<String, NotificationBean> notificationMap = new ArrayMap<>();
    // 通知ID计数器，用于生成唯一的通知ID
    public final AtomicInteger notificationIdCounter = new AtomicInteger(1000);
    // 存储当前活动的通知ID，原始消息通知和聚合通知
    public final Set<Integer> activeNotificationIds = new HashSet<>();

    /**
     * Returns the shared helper, creating it on first use.
     */
    public static MsgNotificationHelper getInstance() {
        if (instance == null) {
            instance = new MsgNotificationHelper();
        }
        return instance;
    }

    /**
     * Every tracked id is cancelled before the set is cleared; clearing first would leave those
     * notifications showing. The counter then returns to 1000, the value every later id starts
     * from.
     */
    public void clearNotifications(Context context) {
        // 取消所有实际显示的通知
        for (Integer notificationId : activeNotificationIds) {
            PMNotificationManager.cancelNotification(notificationId);
        }
        activeNotificationIds.clear();
        notificationMap.clear();
        notificationIdCounter.set(1000); // 重置计数器
    }

    /**
     * 获取消息的显示文本
     */
    public final String getMessageText(Message message) {
        // An explicit "text-for-receiver" extra wins over every other rule and is returned
        // unchanged.
        if (message.getExtra("text-for-receiver") != null) {
            return message.getExtra("text-for-receiver");
        }
        // Secret messages never show their body. With attachments, the resource is filled with the
        // secret placeholder when stripped text remains, or with an empty string when none does.
        if (message.secret) {
            if (message.hasAttachments()) {
                return ResourcesUtil.getString(R.string.notice_content_attachment, TextUtils.isEmpty(TextProcessor.stripAttachmentTags(message)) ? "" : ResourcesUtil.getString(R.string.noti_secret_content));
            } else {
                return ResourcesUtil.getString(R.string.noti_secret_content);
            }
        }
        // One-to-one chats whose contact id is flagged by isMiLiao get a fixed string instead of
        // the body.
        if (message.type == Contact.Type.user && MessageUtils.buildMsgUidAttribute(message.contactId()).isMiLiao()) {
            return ResourcesUtil.getString(R.string.peer_milliao);
        }
        String body = message.body;
        // Attachment text replaces the body, then a red-packet preview replaces that in turn, so a
        // red-packet message that has attachments shows the preview.
        if (message.attachments.size() > 0) {
            body = getAttachmentText(message);
        }
        if (message.isRedPacketMsg()) {
            body = message.getPerViewContent();
        }

        // Group and discuss messages become "name: text"; user chats return the text without a
        // prefix.
        if (message.type == Contact.Type.group || message.type == Contact.Type.discuss) {
            body = String.format("%s: %s", ContactNameHelper.resolveDisplayName(message.from, message.gid, message.type), body);
        }
        return body;
    }
    /**
     * Describes a message by its first attachment only, checking short video, then picture, then
     * download, then a general fallback. Each resource is filled with the message's stripped text,
     * or with an empty string. Callers check that attachments is non-empty first, because get(0)
     * throws on an empty list.
     */
    public final String getAttachmentText(Message message) {

        String stripAttachmentTags = TextProcessor.stripAttachmentTags(message);
        Message.Attachment attachment = message.attachments.get(0);
        if (attachment.isAutoVideoPlay()) {
            return ResourcesUtil.getString(R.string.notice_content_short_video, TextUtils.isEmpty(stripAttachmentTags) ? "" : stripAttachmentTags);
        } else if (attachment.isAutoDisplay()) {
            return ResourcesUtil.getString(R.string.notice_content_picture, TextUtils.isEmpty(stripAttachmentTags) ? "" : stripAttachmentTags);
        } else if (attachment.isAutoDownload()) {
          return ResourcesUtil.getString(R.string.notice_content_attach, TextUtils.isEmpty(stripAttachmentTags) ? "" : stripAttachmentTags);
        } else {
            return ResourcesUtil.getString(R.string.notice_content_attachment, TextUtils.isEmpty(stripAttachmentTags) ? "" : stripAttachmentTags);
        }
    }

    /**
     * 获取通知内容
     */
    public final String getNotificationContent(Context context, Message message, boolean isDetailModel) {
        // With detail off, only the generic new-message string is returned, so neither sender nor
        // text appears.
        if (isDetailModel) {
            // The secret and isMiLiao checks mirror getMessageText and return without any sender
            // prefix.
            if (message.secret) {
                if (message.hasAttachments()) {
                    return ResourcesUtil.getString(R.string.notice_content_attachment, TextUtils.isEmpty(TextProcessor.stripAttachmentTags(message)) ? "" : ResourcesUtil.getString(R.string.noti_secret_content));
                } else {
                    return ResourcesUtil.getString(R.string.noti_secret_content);
                }
            }
            if (message.type == Contact.Type.user && MessageUtils.buildMsgUidAttribute(message.contactId()).isMiLiao()) {
                return ResourcesUtil.getString(R.string.peer_milliao);
            }
            String body = message.body;
            if (message.attachments.size() > 0) {
                body = getAttachmentText(message);
            }
            if (message.isRedPacketMsg()) {
                body = message.getPerViewContent();
            }
            // Group and discuss content reads "sender(conversation): text", while getMessageText
            // uses only "sender: text".
            if (message.type == Contact.Type.group || message.type == Contact.Type.discuss) {
                body = String.format("%s(%s): %s", ContactNameHelper.resolveDisplayName(message.from, message.gid, message.type), ContactNameHelper.getMessageContactName(message), body);
            } else {
                // A chat whose id equals the login user's id is the my-file conversation and is
                // labelled with R.string.myFile. Other user chats are prefixed with the sender's
                // display name.
                if (TextUtils.equals(message.contactId(), PmApp.getInstance().getLoginUserId())) {
                    body = String.format("%s: %s", PmApp.getInstance().getResources().getString(R.string.myFile), body);
                } else {
                    body = String.format("%s: %s", ContactNameHelper.getDisplayName(message.from, Contact.Type.user), body);
                }

            }
            return body;
        } else {
            String newMessage = context.getString(R.string.new_message_arrive);
            return newMessage;
        }
    }

    /**
     * 获取总消息数
     */
    public final int getTotalMessageCount() {
        // An empty map reports 1, not 0. With groups of 2 and 3 messages the loop returns 5.
        if (notificationMap.isEmpty()) {
            return 1;
        }
        int count = 0;
        for (NotificationBean bean : notificationMap.values()) {
            count += bean.messages.size();
        }
        return count;
    }

    /**
     * 获取通知图标资源ID
     */
    public final int getIconResId(Contact.Type type, String contactId) {
        // Picks a placeholder by conversation kind; the my-file chat is recognised by the login
        // user's id.
        if (type == Contact.Type.group) {
            return R.drawable.contact_default_group;
        } else if (type == Contact.Type.discuss) {
            return R.drawable.contact_default_discuss;
        } else {
            // 检查是否是"我的文件传输助手"
            if (TextUtils.equals(contactId, PmApp.getInstance().getLoginUserId())) {
                return R.drawable.user_phone_online;
            } else {
                return R.drawable.user_default;
            }
        }
    }

    /**
     * 公用的通知显示方法
     */
    public final void postNotification(Message message, final int notificationId, int temp, String contactName, String text, String content, PendingIntent pendingIntent, int totalMessageNum) {
        // Discuss chats and the my-file chat post at once with a bundled drawable; every other
        // type loads an avatar first.
        if(message.type == Contact.Type.discuss){
            PMNotificationManager.showMessageNotification(notificationId, temp, BitmapUtils.drawableToBitmap(ResourcesUtil.getDrawable(R.drawable.contact_default_discuss)), contactName, text, content, pendingIntent, totalMessageNum);
        }else if(message.type == Contact.Type.user && TextUtils.equals(message.contactId(), PmApp.getInstance().getLoginUserId())){
            PMNotificationManager.showMessageNotification(notificationId, temp, BitmapUtils.drawableToBitmap(ResourcesUtil.getDrawable(R.drawable.user_phone_online)), contactName, text, content, pendingIntent, totalMessageNum);
        } else {
            // The Glide request starts inside a callable subscribed on the main thread. The
            // callable returns true as soon as the request is queued, and the notification is
            // posted later from whichever target callback fires.
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(AppUtils.getAppContext())
                            .asBitmap();
                    String url;
                    // Groups and other types pass different endpoint codes to buildApiUrl together
                    // with the contact id.
                    if (message.type == Contact.Type.group) {
                        url = ApiUrlBuilder.buildApiUrl(33, message.contactId());

                    } else {
                        url = ApiUrlBuilder.buildApiUrl(1, message.contactId());

                    }
                    requestBuilder.load(url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Bitmap bitmap = BitmapUtils.drawableToBitmap(ResourcesUtil.getDrawable(message.type == Contact.Type.group ? (R.drawable.contact_default_group) : (R.drawable.user_default)));
                            PMNotificationManager.showMessageNotification(notificationId, temp, bitmap, contactName, text, content, pendingIntent, totalMessageNum);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Bitmap bitmap = resource;
                            PMNotificationManager.showMessageNotification(notificationId, temp, bitmap, contactName, text, content, pendingIntent, totalMessageNum);
                        }
                    });

                    return true;
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Boolean>());
        }

    }

    /**
     * Removes the first message in the contact's group whose opaqueTimestamp matches, drops the
     * group once it is empty, lowers the badge and rebuilds all notifications. It returns early,
     * leaving the badge alone, if the contact has no group. An unmatched timestamp still
     * decrements the badge and refreshes.
     */
    public void removeMessage(Context context, String timestamp, Contact contact) {

        // The key must be built exactly as notifyNewMessage builds it, or the group is never
        // found.
        String key = String.format("%s_%s", contact.id, contact.type.toString());
        NotificationBean bean = notificationMap.get(key);

        if (bean == null) { return; }

        // -1 marks no match; the break means only the first equal timestamp is removed.
        int removeIndex = -1;
        for (int i = 0; i < bean.messages.size(); i++) {

            if (TextUtils.equals(bean.messages.get(i).opaqueTimestamp, timestamp)) {
                removeIndex = i;
                break;
            }
        }

        if (removeIndex >= 0) { bean.messages.remove(removeIndex); }

        if (bean.messages.size() <=0) { notificationMap.remove(key); }
        ShortcutBadgeUtil.decrement(context);

        refreshNotifications(context);
    }

    /**
     * Rebuilds the shade from notificationMap. It cancels every tracked id, resets the counter to
     * 1000, then posts either one detail notification or one summary. The badge is set to
     * ShortcutBadgeUtil's count plus the subscription manager's unread count.
     */
    public final void refreshNotifications(Context context) {

        for (Integer notificationId : activeNotificationIds) {
            PMNotificationManager.cancelNotification(notificationId);
        }
        activeNotificationIds.clear();
        notificationIdCounter.set(1000); // 重置计数器
        // Read before branching so that the empty-map path can clear the badge or apply it again.
        int castCount = ShortcutBadgeUtil.getCount(context);

        // With no groups left, nothing is posted. A stored count of 0 removes the badge; any other
        // count applies the sum, and the method returns.
        if (notificationMap.size() == 0) {
            if (castCount == 0) {
                ShortcutBadger.removeCount(context);
            } else {
                // 广播累加
                ShortcutBadger.applyCount(context, (castCount + AppClient.getInstance().getLTSubscriptionManager().getUnreadCount()));
            }

            return;

        }
        //是否以通知栏显示为详情模式
        boolean isDetailModel = UserSettingManager.getInstance(context).isMsgNoticeDetail();

        // 获取通知ID
        int notificationId = notificationIdCounter.get();
        // Right after the reset this id is 1000, and it is registered before either branch.
        activeNotificationIds.add(notificationId);

        // Detail mode with exactly one conversation rebuilds the single-contact notification from
        // that group's latest message.
        if (isDetailModel && notificationMap.size() == 1) {

            NotificationBean bean = notificationMap.values().iterator().next();
            // getAndIncrement returns the same 1000 read above, so the post reuses that id and the
            // counter moves to 1001. Adding it again does not grow the set.
            int templateId = notificationIdCounter.getAndIncrement();

            activeNotificationIds.add(templateId);

            String message = getMessageText(bean.getLastMessage());
            String contactName = bean.getLastMessage().type == Contact.Type.user && TextUtils.equals(bean.getLastMessage().contactId(), PmApp.getInstance().getLoginUserId()) ? PmApp.getInstance().getResources().getString(R.string.myFile) : ContactNameHelper.getMessageContactName(bean.getLastMessage());

            String content = getNotificationContent(context, bean.getLastMessage(), true);
            // Here the icon comes from getIconResId, whereas notifyNewMessage passes PmUtils'
            // placeholder in the same slot.
            int temp = getIconResId(bean.getLastMessage().type, bean.getLastMessage().contactId());
            Intent mIntent = new Intent();
            mIntent.setClass(context, ChatsActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("id", bean.getLastMessage().contactId());
            mIntent.putExtra("type", bean.getLastMessage().type.toString());

            // Request code 0 with FLAG_UPDATE_CURRENT makes each new PendingIntent for the same
            // activity replace the extras of the earlier one.
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            postNotification(bean.getLastMessage(), templateId, temp, contactName, message, content, mPendingIntent, castCount);
        } else {

            // The summary path covers detail mode with several conversations and every case with
            // detail off.
            int notReadContactNum = notificationMap.size();
            int notReadMesNum = getTotalMessageCount();

            if (notReadContactNum == 0) { return; }
            String contactName = context.getString(R.string.app_name);
            // Fills in the conversation count and the message count, for example 2 conversations
            // holding 5 messages.
            String newMessage = context.getString(R.string.other_new_message_content, notReadContactNum, notReadMesNum);
            String contactIcon = context.getString(R.string.new_message_arrive);

            Resources res = context.getResources();
            Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.pm_icon);


            // 使用当前聊天界面的联系人
            Contact contact = AppClient.getInstance().getChatConversationManager().getCurrentContact();
            // Tapping opens the chat currently on screen if there is one, or otherwise the main
            // screen with pos 1.
            Intent mIntent = new Intent();
            if (contact != null) {
                mIntent.setClass(context, ChatsActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("id", contact.id);
                mIntent.putExtra("type", contact.type.toString());
            } else {
                // 没有正在聊天的用户，则打开主界面
                mIntent.setClass(context, Main_Activity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("pos", 1);
            }

            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The summary uses the app icon as both the icon id and the bitmap, and passes
            // castCount in the total-number slot.
            PMNotificationManager.showMessageNotification(notificationId, R.drawable.pm_icon, bmp, contactName, newMessage, contactIcon, mPendingIntent, castCount);
        }

        // 广播累加
        ShortcutBadger.applyCount(context, (castCount + AppClient.getInstance().getLTSubscriptionManager().getUnreadCount()));

    }
    /**
     * 显示新消息通知
     */
    public void notifyNewMessage(final Context context, final Message msg) {


        // A message sent from the user's other client clears everything, just as
        // clearNotifications does, and leaves the badge untouched.
        if (msg.msgSendFromMyOtherClient()) {
            // 取消所有实际显示的通知
            for (Integer notificationId : activeNotificationIds) {
                PMNotificationManager.cancelNotification(notificationId);
            }
            activeNotificationIds.clear();
            notificationIdCounter.set(1000); // 重置计数器
            notificationMap.clear();
            return;
        }

        // Messages that fail the mention check change nothing, not even the badge.
        if (!PmUtils.shouldNotifyMention(msg, context, PmApp.getInstance().getLoginUserId())) {
            return;
        }
        // The badge is incremented only after both early exits, and the returned count is the one
        // posted and applied.
        int castCount = ShortcutBadgeUtil.increment(context);

        final String text = getMessageText(msg);

        //是否以通知栏显示为详情模式
        boolean isDetailModel = UserSettingManager.getInstance(context).isMsgNoticeDetail();


        int notificationId;

        String key = String.format("%s_%s", msg.contactId(), msg.type.toString());

        // Every post made by this method uses this placeholder as its icon id.
        int temp = PmUtils.getPlaceholderResId();

        // 获取通知ID
        notificationId = notificationIdCounter.get();
        // The counter is read without incrementing. While it sits at 1000, each new group is
        // stored with id 1000.
        activeNotificationIds.add(notificationId);

        // In detail mode, when this message's conversation is already the only group, the id
        // switches to the one stored in that group.
        if (isDetailModel && notificationMap.get(key) != null && notificationMap.size() == 1) {

            NotificationBean bean = notificationMap.get(key);
            if (bean == null) {
                notificationId = notificationIdCounter.getAndIncrement();
            } else {
                notificationId = bean.notificationId;
            }
            activeNotificationIds.add(notificationId);
        }
        // The old notification under this id is cancelled before anything is reposted.
        PMNotificationManager.cancelNotification(notificationId);
        // A new group records the chosen id. An existing group only has the message appended and
        // keeps the id it was created with.
        if (notificationMap.get(key) == null) {
            NotificationBean idAndMessages = new NotificationBean();
            idAndMessages.notificationId = notificationId;
            idAndMessages.messages.add(msg);
            notificationMap.put(key, idAndMessages);
        } else {
            notificationMap.get(key).messages.add(msg);
        }

        String contactName = msg.type == Contact.Type.user && TextUtils.equals(msg.contactId(), PmApp.getInstance().getLoginUserId()) ? PmApp.getInstance().getResources().getString(R.string.myFile) : ContactNameHelper.getMessageContactName(msg);
        String content = getNotificationContent(context, msg, isDetailModel);

        // Checked again after insertion, so a first message arriving while the map was empty also
        // lands here, because the map now holds only its group.
        if (isDetailModel && notificationMap.get(key) != null && notificationMap.size() == 1) {
            Intent mIntent = new Intent();
            mIntent.setClass(context, ChatsActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("id", msg.contactId());
            mIntent.putExtra("type", msg.type.toString());

            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // The single-conversation detail post goes through postNotification to get the avatar;
            // the badge is then applied and the method returns.
            postNotification(msg, notificationId, temp, contactName, text, content, mPendingIntent, castCount);
            // 广播累加
            ShortcutBadger.applyCount(context, (castCount + AppClient.getInstance().getLTSubscriptionManager().getUnreadCount()));
            return;
        }


        // With detail on but several groups, the summary reuses the id stored for this
        // conversation.
        if (isDetailModel && notificationMap.get(key) != null) {
            notificationId = notificationMap.get(key).notificationId;
        }

        int notReadContactNum = notificationMap.size();
        int notReadMesNum = getTotalMessageCount();

        if (notReadContactNum == 0) { return; }
        // From here the summary shows the app name instead of the sender, while content is still
        // the per-message text from getNotificationContent.
        contactName = context.getString(R.string.app_name);
        String newMessage = context.getString(R.string.other_new_message_content, notReadContactNum, notReadMesNum);

        Resources res = context.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.pm_icon);

        Intent mIntent = new Intent();
        // With one group, the notification opens that chat directly. With several, every tracked
        // notification is cancelled first, and the intent follows the current chat or falls back
        // to the main screen.
        if (notificationMap.size() == 1) {
            mIntent.setClass(context, ChatsActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("id", msg.contactId());
            mIntent.putExtra("type", msg.type.toString());
        } else {

            for (Integer mNotificationId : activeNotificationIds) {
                PMNotificationManager.cancelNotification(mNotificationId);
            }
            // 使用当前聊天界面的联系人
            Contact contact = AppClient.getInstance().getChatConversationManager().getCurrentContact();
            if (contact != null) {
                mIntent.setClass(context, ChatsActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("id", contact.id);
                mIntent.putExtra("type", contact.type.toString());
            } else {
                // 没有正在聊天的用户，则打开主界面
                mIntent.setClass(context, Main_Activity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("pos", 1);
            }
        }

        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The summary posts under the chosen id with the placeholder icon and the app icon bitmap.
        PMNotificationManager.showMessageNotification(notificationId, temp, bmp, contactName, newMessage,
                content, mPendingIntent, castCount);

        // 广播累加
        ShortcutBadger.applyCount(context, (castCount + AppClient.getInstance().getLTSubscriptionManager().getUnreadCount()));

    }

    /**
     * One conversation's group: the id it was posted under and its messages in arrival order. The
     * private constructor limits creation to the enclosing helper.
     */
    public class NotificationBean {
        public int notificationId;
        public List<Message> messages = new ArrayList<>();

        private NotificationBean() {}

        /**
         * Returns the newest message, or null for an empty list. refreshNotifications calls it
         * only on groups, which are never left empty.
         */
        public Message getLastMessage() {
            if (messages.size() == 0) {
                return null;
            } else {
                return messages.get(messages.size() - 1);
            }
        }
    }
}
