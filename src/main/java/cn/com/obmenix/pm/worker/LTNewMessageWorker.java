/*
 * Handles each incoming chat message notification. It records the message timestamp for sync and
 * drops messages from blacklisted users and the current user's own echoes. It then stores the
 * message, starts attachment downloads, may launch the message's target component, and raises or
 * suppresses notifications depending on which client sent it. It can also open a multi-party talk
 * invite when the message carries room data. Every twentieth counted message resets the counter
 * and reports receive times; the counter is an instance field, so the count belongs to each worker
 * object.
 */
package cn.com.obmenix.pm.worker;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageTimeWatcher;
import cn.com.obmenix.pm.content.msg.MsgNotificationHelper;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.MessageNotification;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationWorker;
import cn.com.obmenix.pm.protocol.worker.MsgRecvTimeReporter;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pm.util.ShortcutBadgeUtil;
import cn.com.obmenix.pm.webrtc.RTCManager;

import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.JSONUtils;
import com.yuyh.library.utils.network.NetworkUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

import timber.log.Timber;

public class LTNewMessageWorker implements LTNotificationWorker {
    /**
     * Messages that passed the filters and were stored since the last report; handle resets it to
     * 0 whenever it reaches a multiple of 20.
     */
    public int messageCount = 0;

    @Override
    public void handle(LTNotificationPacket packet) {
        // The cast assumes only MessageNotification.In packets are routed here; any other packet
        // type throws ClassCastException.
        Message message = ((MessageNotification.In) packet).getMessage();
        if (message == null) {
            return;
        }
        // Timestamps are saved before any filter, so even blacklisted or self-sent messages move
        // the last-received and sync points forward.
        MessageTimeWatcher.saveLastReceivedTime(message.opaqueTimestamp);
        AppClient.getInstance().getSyncAndOfflineMsgManager().updateTimestamp(message.opaqueTimestamp);
        if(message.type == Contact.Type.user && AppClient.getInstance().getNewBlackListManager().isBlacklisted(message.from)){
            return;
        }
        // An unknown group triggers a full group sync, but the message is still processed below.
        if (message.type == Contact.Type.group && null == AppClient.getInstance().getNewGroupManager().getGroup(message.contactId())) {
            AppClient.getInstance().getNewGroupManager().syncAllGroups();
        }

        // Own messages are dropped when the sending client is unset or is "phone"; own messages
        // from any other client name continue.
        if (TextUtils.isEmpty(message.fromClient)) {
            if (TextUtils.equals(message.from, PmApp.currentUserId())) {
                return;
            }
        }
        if ("phone".equals(message.fromClient)) {
            //来自手机端的消息
            if (TextUtils.equals(message.from, PmApp.currentUserId())) {
                //来自自己的消息就不处理、不通知了
                return;
            }
        }
        // Counted only after every filter, so dropped messages never count toward the 20-message
        // report.
        messageCount++;
        AppClient.getInstance().getMessageManager().receiveMessage(message);

        downloadAttachments(message);

        // Messages whose "auto" extra is exactly "true" and that name a target component open it
        // straight away, using the same share intent for either a service or an activity.
        if (TextUtils.equals("true", message.getExtra("auto"))) {
            if (message.getTargetComponent() != null) {
                // A class name ending in "Service" is started as a service; anything else is
                // started as an activity.
                if (message.getTargetComponent().getClassName().endsWith("Service")) {
                    PmApp.getInstance().startService(PmApp.createShareIntent(message, false));
                } else {
                    // The new-task flag lets the activity start from outside an Activity context.
                    PmApp.getInstance().startActivity(PmApp.createShareIntent(message, false).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }

        // Messages from another client of the same user refresh the conversation list instead of
        // the normal incoming alert; when the app flag is enabled they also post a notification
        // and clear the launcher badge.
        if (!message.msgSendFromMyOtherClient()) {
            PmApp.getInstance().notifyIncomingMessage(message);
        } else {
            // notify the new message list has change
            AppClient.getInstance().getChatConversationManager().notifyConversationsChanged();
            if (PmUtils.isAppFlagEnabled(AppUtils.getAppContext())) {
                MsgNotificationHelper.getInstance().notifyNewMessage(AppUtils.getAppContext(), message);
                ShortcutBadger.removeCount(AppUtils.getAppContext());
                ShortcutBadgeUtil.reset(AppUtils.getAppContext());
            }
        }

        //讨论组
        if (!TextUtils.equals(message.from, PmApp.currentUserId()) && !RTCManager.getInstance().isInCall() && !MultiTalkRoomHelper.isInMultiRoom() && !MultiTalkRoomHelper.isInInvite()) {
            // Invites are considered only when the sender is not the current user and no call,
            // multi-talk room or pending invite is active; the room data is a JSON string in this
            // extra.
            String multi = message.getExtra("extra_type_muc");
            if (!TextUtils.isEmpty(multi)) {
                // In a one-to-one message any room id is enough to show the invite; without an
                // "id" nothing happens.
                if (message.type == Contact.Type.user) {
                    String roomId = JSONUtils.getString(multi, "id", null);
                    if (roomId != null) {
                        MultiTalkRoomHelper.startInviteActivity(AppUtils.getAppContext(), PmApp.currentUserId(), PmApp.getInstance().getLoginUserName(), message.from, ContactNameHelper.getUserDisplayName(message.from), roomId, ResourcesUtil.getString(R.string.accept), message.contactId(), message.type.toString(), JSONUtils.getString(multi, "subject", null));
                    }
                } else {
                    String roomId = JSONUtils.getString(multi, "id", null);
                    String members = JSONUtils.getString(multi, "members", null);
                    if (members != null) {
                        // In other chats the invite shows only if the current user id is among the
                        // comma-separated members, compared untrimmed; for example "u1,u2,me"
                        // splits into three ids and matches on the third.
                        String[] temp = members.split(",");
                        for (String susId:temp) {
                            if (TextUtils.equals(susId, PmApp.currentUserId())) {
                                //群聊中有邀请人
                                MultiTalkRoomHelper.startInviteActivity(AppUtils.getAppContext(), PmApp.currentUserId(), PmApp.getInstance().getLoginUserName(), message.from, ContactNameHelper.getUserDisplayName(message.from), roomId, ResourcesUtil.getString(R.string.accept), message.contactId(), message.type.toString(), JSONUtils.getString(multi, "subject", null));
                                // Stops after the first match, so a repeated id still opens only
                                // one invite.
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Example: on the 20th counted message the count is 20, and 20 % 20 is 0, so it resets to
        // 0 and reports.
        if(messageCount > 0 && messageCount%20==0){
            messageCount = 0;
            Timber.tag("LTNewMessageWorker").d("Get 20 messages, report message time.");
            MsgRecvTimeReporter.getInstance().reportMsgTime2();
        }
    }

    /**
     * Only the first attachment is considered, and only when the network is available and that
     * attachment is marked for auto display or auto download.
     */
    public final void downloadAttachments(Message message) {
        if (!message.hasAttachments()) {
            return;
        }

        if (!NetworkUtils.isAvailable(AppUtils.getAppContext())) {
            //Not connected
            return;
        }

        Message.Attachment attachment = message.attachments.get(0);
        if (!attachment.isAutoDisplay() && !attachment.isAutoDownload()) {
            return;
        }

        // Auto-download starts only for secret messages, attachments with no remote path, or when
        // no "thumb_baseurl" config value is set; in all other cases the method returns without
        // starting one.
        if (message.secret
                || StringUtils.isEmpty(attachment.remotePath)
                || StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
            ChatAttachmentManager.autoDownload(message);
            return;
        }

    }
}
