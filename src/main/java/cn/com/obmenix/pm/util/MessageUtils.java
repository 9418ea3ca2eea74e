/*
 * Helpers for chat messages that classify a Message into a MessageType and use that type to build
 * preview text, a JSON form for forwarding, and a merged chat-history message that bundles several
 * messages. getMessageType is the hub: describeMessage, toMessageJson and isForwardable each call
 * it, and buildMergedChatMessage builds its preview lines with describeMessage. Separately, it
 * produces zero-padded 29-character sequence strings from a stored last-received time. It also
 * chooses a URL for a message's first attachment from the local file, configuration values and the
 * remote path.
 */
package cn.com.obmenix.pm.util;

import android.net.Uri;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.MsgUidAttribute;
import cn.com.obmenix.pm.content.ChatAttachmentNgixManager;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageBuilder;
import cn.com.obmenix.pm.content.msg.MessageTimeWatcher;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.util.MyLog;
import cn.com.obmenix.util.TimeHelper;

import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.JSONUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {

    /**
     * Returns the input plus one as a 29-character zero-padded string, e.g. "41" becomes 42, then
     * "0000000000" + "42" (12 chars), then 17 more leading zeros.
     */
    public static String incrementPaddedTimestamp(String timestamp) {
        // Null, empty or whitespace-only input comes back unchanged; other unparseable text parses
        // as 0 and yields a padded "1".
        if (TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(timestamp.trim())) {
            return timestamp;
        }

        MyLog.debug("MessageUtils", "ts long: " + NumberUtils.parseLong(timestamp, 0L));

        String paddedTimestamp = "0000000000" + (NumberUtils.parseLong(timestamp, 0L) + 1L);

        final int messageTimestampLength = 29;

        // The loop bound reads paddedTimestamp, which the loop does not change, so exactly 29
        // minus its length zeros are inserted.
        if (paddedTimestamp.length() < messageTimestampLength) {
            StringBuilder str = new StringBuilder(paddedTimestamp);
            for (int i = 0; i < (messageTimestampLength - paddedTimestamp.length()); i++) {
                str.insert(0, "0");
            }
            paddedTimestamp = str.toString();
        }

        return paddedTimestamp;
    }

    /**
     * Same padding as incrementPaddedTimestamp, but based on the stored last-received time, and it
     * saves the result back so the next call returns one higher. Synchronized so two callers of
     * this method cannot read the same stored value and hand out the same id.
     */
    public static synchronized String nextSequenceId() {
        final int messageTimestampLength = 29;
        String paddedTimestamp
                = "0000000000" + (NumberUtils.parseLong(MessageTimeWatcher.getLastReceivedTime(), 0L) + 1L);
        if (paddedTimestamp.length() < messageTimestampLength) {
            StringBuilder str = new StringBuilder(paddedTimestamp);
            for (int i = 0; i < (messageTimestampLength - paddedTimestamp.length()); i++) {
                str.insert(0, "0");
            }
            paddedTimestamp = str.toString();
        }
        MessageTimeWatcher.saveLastReceivedTime(paddedTimestamp);
        return paddedTimestamp;
    }

    /**
     * Checks run in a fixed order and the first match wins, so a secret message is FIRE even if it
     * also carries attachments or a location.
     */
    public static Message.MessageType getMessageType(Message message) {
        if (message.secret) {
            return Message.MessageType.FIRE;
        } else if (message.isRedPacketMsg()) {
            return Message.MessageType.REDPACKET;
        } else if (message.isLocationMsg()) {
            return Message.MessageType.LOCATION;
        } else if (message.isShareMsg()) {
            return Message.MessageType.SHARE;
        } else if (message.isMergeForward()) {
            return Message.MessageType.MERGEFORWARD;
        } else if (message.msgType() == 1) {
            if (!TextUtils.isEmpty(message.getExtra("extra_type_discuss_apply"))) {
                return Message.MessageType.DISCUSSAPLY;
            }
            if (!StringUtils.isEmpty(message.getExtra("extra_vote"))) {
                return Message.MessageType.VOTE;
            }
            return Message.MessageType.NOTICE;
        } else if (!TextUtils.isEmpty(message.getExtra("extra_type_with_draw"))) {
            return Message.MessageType.NOTICE;
        } else if (message.hasAttachments()) {
            Message.Attachment attachment = message.attachments.get(0);

            if (attachment.isAutoDisplay()) {
                return Message.MessageType.IMAGE;
            } else if (attachment.isAutoDownload()) {
                return Message.MessageType.VOICE;
            } else if (attachment.isAutoVideoPlay()) {
                return Message.MessageType.VIDEO;
            } else if (attachment.isCommon()) {
                return Message.MessageType.FILE;
            }
            return Message.MessageType.TEXT;
        } else if (!TextUtils.isEmpty(message.getExtra("moment"))) {
            return Message.MessageType.MOMENT;
        } else if (!TextUtils.isEmpty(message.getExtra("extra_type_muc"))) {
            return Message.MessageType.MUC;
        } else if (!TextUtils.isEmpty(message.getExtra("extra_type_emotion"))) {
            return Message.MessageType.EMOTION;
        } else {
            return Message.MessageType.TEXT;
        }
    }

    /**
     * The boolean picks the format: when true, the sender's display name and a full-width colon
     * are prefixed to the preview.
     */
    public static String describeMessage(Message message, boolean myself) {
        final Message.MessageType type = getMessageType(message);

        // Types without a branch below, such as FIRE, NOTICE, VOTE or EMOTION, keep the raw body
        // as their preview.
        String msgText = message.body;

        if (type == Message.MessageType.TEXT) {
            if (msgText != null) {
                // Text bodies are cut near 40 UTF-16 chars without splitting a surrogate pair.
                msgText = truncateToCodePoints(message.body, 40);
            }
        } else if (type == Message.MessageType.IMAGE) {
            msgText = ResourcesUtil.getString(R.string.pm_msg_image_prefix, "");
        } else if (type == Message.MessageType.FILE) {
            msgText = ResourcesUtil.getString(R.string.pm_file_msg, "");
        } else if (type == Message.MessageType.LOCATION) {
            msgText = ResourcesUtil.getString(R.string.text_location);
            String userPath = message.getExtra("extra_type_location");
            // The location label is followed by the "address" field of the location JSON extra, or
            // nothing when absent.
            msgText += JSONUtils.getString(userPath, "address", "");
        } else if (type == Message.MessageType.VOICE) {
            msgText = ResourcesUtil.getString(R.string.chat_audio_msg, "");
        } else if (type == Message.MessageType.VIDEO) {
            msgText = ResourcesUtil.getString(R.string.chat_video_msg, "");
        } else if (type == Message.MessageType.SHARE) {
            // The preview uses element 1 of the parsed share info after a bracketed label.
            String[] userPath = ShareUtil.parseShareInfo(message.getExtra("extra_type_share"));
            msgText = "[分享]" + userPath[1];
        } else if (type == Message.MessageType.MERGEFORWARD) {
            msgText = "[聊天记录]";
        }

        if (myself) {
            return ContactNameHelper.getUserDisplayName(message.from) + "：" + msgText;
        } else {
            return msgText;
        }
    }

    /**
     * Returns null for types isForwardable rejects or when building the JSON throws. The output
     * has a fresh random "id" on every call, the lowercase enum name as "type", the non-prefixed
     * preview as "desc", and a "context" object only for EMOTION, SHARE and LOCATION.
     */
    public static String toMessageJson(final Message message) {
        final Message.MessageType type = getMessageType(message);

        if (!isForwardable(message)) {
            return null;
        }

        JSONObject msg = new JSONObject();
        try {
            msg.put("id", UUID.randomUUID().toString());
            msg.put("from", message.from);
            msg.put("fromname", ContactNameHelper.getUserDisplayName(message.from));
            msg.put("uuid", message.uuid);
            msg.put("type", type.name().toLowerCase());
            msg.put("desc", MessageUtils.describeMessage(message, false));

            if (type == Message.MessageType.EMOTION) {
                msg.put("context", new JSONObject(message.getExtra("extra_type_emotion")));
            } else if (type == Message.MessageType.SHARE) {
                JSONObject context = new JSONObject();
                context.put("url", message.url);
                msg.put("context", context);
            } else if (type == Message.MessageType.LOCATION) {
                JSONObject context
                        = new JSONObject(message.getExtra("extra_type_location"));
                // The location JSON's "type" key is dropped before it is embedded as the context.
                context.remove("type");
                msg.put("context", context);
            }

            return msg.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The seven types accepted here are the only ones toMessageJson will serialize.
     */
    public static boolean isForwardable(Message message) {
        Message.MessageType type = getMessageType(message);

        return type == Message.MessageType.TEXT
                || type == Message.MessageType.IMAGE
                || type == Message.MessageType.FILE
                || type == Message.MessageType.EMOTION
                || type == Message.MessageType.VIDEO
                || type == Message.MessageType.SHARE
                || type == Message.MessageType.LOCATION;
    }

    public static MsgUidAttribute buildMsgUidAttribute(String messageID) {
        return new MsgUidAttribute.Builder(messageID).build();
    }

    /**
     * Despite the parameter name, the limit is compared with UTF-16 lengths: it returns the prefix
     * ending at the first code-point boundary at or past maxCodePoints chars. With 40, a 50-char
     * string of plain characters gives its first 40 chars; if a surrogate pair sits at chars 39
     * and 40, the boundary jumps from 39 to 41 and 41 chars are returned.
     */
    public static String truncateToCodePoints(String str, int maxCodePoints) {
        // Strings shorter than the limit are returned as is; a string exactly at the limit goes
        // through the loop and comes back whole.
        if (StringUtils.isEmpty(str) || str.length() < maxCodePoints) {
            return str;
        }
        int codePoints = str.codePointCount(0, str.length());

        if (codePoints <= 0) {
            return str.substring(0, maxCodePoints);
        }

        for (int i = 1; i <= codePoints; i++) {
            int pos = str.offsetByCodePoints(0, i);

            if (pos >= maxCodePoints) {
                return str.substring(0, pos);
            }
        }
        return str;
    }

    /**
     * Builds an outgoing message (direction 0, from the current user, current time) whose merge
     * extra holds a title, a preview of up to four lines and a comma-joined list of all message
     * uuids. Returns null if JSON building fails.
     */
    public static Message buildMergedChatMessage(List<Message> messages, Contact contact) {
        MessageBuilder builder = new MessageBuilder();
        builder.setFrom(PmApp.currentUserId());
        builder.setDirection(0);
        builder.setTime(TimeHelper.getInstance().getCurrentTime());

        // Sorts the caller's list in place, oldest first by numeric opaqueTimestamp, with
        // unparseable values treated as 0; both the preview and the uuid list follow this order.
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                long diff = NumberUtils.parseLong(rhs.opaqueTimestamp, 0L)
                        - NumberUtils.parseLong(lhs.opaqueTimestamp, 0L);
                if (diff > 0L) {
                    return -1;
                }
                if (diff < 0L) {
                    return 1;
                }
                return 0;
            }
        });

        Message mergeMessage = builder.build();
        mergeMessage.body = "[聊天记录]";

        StringBuilder desc = new StringBuilder();
        // Only the first four messages (fewer if the list is shorter) appear in the preview, each
        // prefixed with its sender's name and separated by newlines.
        int max = Math.min(4, messages.size());
        for (int i = 0; i < max; i++) {
            desc.append(MessageUtils.describeMessage(messages.get(i), true));
            if (i != max - 1) {
                desc.append("\n");
            }
        }

        try {
            JSONObject json = new JSONObject();
            // A one-to-one contact gets a title naming both parties; any other contact type gets
            // the fixed group title.
            if (contact.type == Contact.Type.user) {
                json.put("title", ContactNameHelper.getUserDisplayName(contact.id) + "跟"
                        + PmApp.getInstance().getLoginUserName() + "的聊天记录");
            } else {
                json.put("title", "讨论组的聊天记录");
            }
            json.put("content", desc.toString());

            StringBuilder uuids = new StringBuilder();
            for (int i = 0; i < messages.size(); i++) {
                uuids.append(messages.get(i).uuid);
                if (i != messages.size() - 1) {
                    uuids.append(",");
                }
            }
            json.put("uuids", uuids.toString());
            mergeMessage.putExtra("extra_type_merge", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return mergeMessage;
    }

    /**
     * Expects at least one attachment and uses only the first. Sources are tried in order: a
     * complete local file, an interflow remote path, a configured thumbnail base, HTTP download,
     * and finally the attachment's own URL.
     */
    public static String getAttachmentUrl(Message message) {
        Message.Attachment attachment = message.attachments.get(0);

        String absoluteFile = attachment.absoluteFile(message);
        // The local file is used only when its length equals the recorded attachment size, so a
        // partly downloaded file falls through to a remote URL.
        if (new File(absoluteFile).exists()
                && new File(absoluteFile).length() == attachment.size) {
            return Uri.decode(Uri.fromFile(new File(absoluteFile)).toString());
        }

        final String interflowEnabled = PmApp.getInstance().getConfigValue("interflow_enabled");
        final boolean interflow = TextUtils.equals("1", interflowEnabled);

        // Interflow applies only when the config value is exactly "1" and the remote path contains
        // "@"; the id is appended with "&", so the built URL is expected to have a query already.
        if (interflow && attachment.remotePath != null && attachment.remotePath.contains("@")) {
            return ChatAttachmentNgixManager.buildDownloadUrl(message, attachment) + "&mid="
                    + message.id;
        }

        // With a thumbnail base configured, the URL is base + "small/" + remote path + "?mid=" +
        // message id.
        if (!StringUtils.isEmpty(attachment.remotePath) && !StringUtils.isEmpty(
                PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
            return PmApp.getInstance().getConfigValue("thumb_baseurl") + "small/"
                    + attachment.remotePath + "?mid=" + message.id;
        }

        final String httpEnabled
                = PmApp.getInstance().getConfigValue("http_download_enabled");
        if (TextUtils.equals("1", httpEnabled)) {
            return ChatAttachmentNgixManager.buildDownloadUrl(message, attachment) + "?mid="
                    + message.id;
        }
        return Uri.decode(attachment.toUrl());
    }
}
