/*
 * Builds the short text shown in a push for a message. For most messages it picks a fixed label
 * for secret or attachment messages, or else the message content, then prefixes the login user
 * name and cuts the result to 20 characters plus an ellipsis. One-to-one chats whose uid attribute
 * reports isMiLiao skip all of this and get only the name and a generic message label. Red-packet
 * and shake messages return a fixed sentence without the prefix or the cut.
 */
package cn.com.obmenix.pm.util;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.protocol.bean.Contact;

import com.yuyh.library.utils.StringUtils;

public class PushUtil {

    public static String buildPushContent(Message msg) {
        StringBuilder b = new StringBuilder();
        // For one-to-one chats whose uid attribute reports isMiLiao, the content is never shown,
        // and the result is not truncated.
        if (msg.type == Contact.Type.user && MessageUtils.buildMsgUidAttribute(msg.contactId()).isMiLiao()) {
            b.append(PmApp.getInstance().getLoginUserName());
            b.append(": ");
            b.append("[消息]");
            return b.toString();
        } else {
            if (msg.secret) {
                b.append("[消息]");
            } else {
                if (msg.hasAttachments()) {
                    // Only the first attachment chooses the label, checked in order: image, then
                    // voice, then video, with the generic attachment label as fallback.
                    Message.Attachment a = msg.attachments.get(0);
                    if (a.isAutoDisplay()) {
                        b.append("[图片]");
                    } else if (a.isAutoDownload()) {
                        b.append("[语音]");
                    } else if (a.isAutoVideoPlay()) {
                        b.append("[视频]");
                    } else {
                        b.append("[附件]");
                    }
                } else {
                    // Red-packet and shake messages return here, before the name prefix and the
                    // 20-character cut below.
                    if (msg.isRedPacketMsg()) {
                        b.append("您收到了一个红包");
                        return b.toString();
                    }
                    if (msg.shake) {
                        b.append(ContactNameHelper.getUserDisplayName(msg.from));
                        b.append("给您发送了一个窗口抖动");
                        return b.toString();
                    }
                    String contentMsg = msg.getContent();
                    b.append(contentMsg);
                }
            }
            // Both branches do the same thing: prefix the login user name, then cut anything over
            // 20 characters. For example, "Ann: " plus a 25-character body keeps the first 15 body
            // characters and adds "...".
            if (msg.type == Contact.Type.user) {
                b.insert(0, PmApp.getInstance().getLoginUserName() + ": ");
                String con = b.toString();
                if (!StringUtils.isEmpty(con) && con.length() > 20) {
                    con = con.substring(0, 20);
                    return con + "...";
                } else {
                    return b.toString();
                }
            } else {
                b.insert(0, PmApp.getInstance().getLoginUserName() + ": ");
                String con = b.toString();
                if (!StringUtils.isEmpty(con) && con.length() > 20) {
                    con = con.substring(0, 20);
                    return con + "...";
                } else {
                    return b.toString();
                }
            }
        }
    }
}
