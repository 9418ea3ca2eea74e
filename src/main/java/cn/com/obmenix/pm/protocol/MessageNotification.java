/*
 * Builds and reads the chat-message stanzas sent over the core TCP connection. In turns a received
 * notification element into a Message through MessageXmlParser. Out wraps an outgoing Message, and
 * its encode writes a dom4j "message" request document: routing attributes, one "ext" per extra,
 * the mode, subject and body, any attachments, a push summary and an optional quote "ref".
 * DocHelper then turns that document into bytes. Both classes take their sequence number and
 * packet type from the wrapped message and fixed codes, 2 for In and 9 for Out.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.MsgUidAttribute;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.content.msg.TextProcessor;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PushUtil;
import cn.com.obmenix.pm.util.ShareUtil;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.JSONUtils;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Chat message packets: In is a received message notification, Out the request that sends one.
 */
public class MessageNotification {
    /**
     * Message notification 节
     */
    public static class In extends LTNotificationPacket {
        /**
         * Filled in by parse. It stays null until parse runs, and it is null again when the
         * element could not be parsed.
         */
        public Message message = null;

        @Override
        public int getPacketType() {
            // Type code that marks a received message notification. The outgoing request below
            // reports 9 instead.
            return 2;
        }


        @Override
        public boolean parse(Element eModule) {
            message = MessageXmlParser.parseMessageElement(eModule, false);
            // Returning false when the parser yields null tells the caller that this element did
            // not hold a usable message.
            return message != null;
        }

        public Message getMessage() {
            // Returns the same object as the public field, so it is null before a successful
            // parse.
            return message;
        }
    }

    /**
     * <p/>
     * Message request 节
     */
    public static class Out extends LTRequestPacket implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * encode and getSeq read this at call time, so changes made to the message after
         * construction still show up in the encoded stanza.
         */
        public Message message;

        public Out(Message message) {
            this.message = message;
            // A null seq leaves the base packet's own sequence in place. An empty, non-null seq is
            // still stored here, but getSeq below ignores it and uses the base value.
            String seq = message.seq;
            if (seq != null) {
                this.setSeq(seq);
            }
        }


        /**
         * 将消息编码为请求节 XML
         *
         * @return
         */
        @Override
        public byte[] encode() {
            // Each call builds a fresh document, so encoding the same packet twice repeats every
            // step, including the random at-id.
            Document doc = DocumentHelper.createDocument();
            Element eRoot = doc.addElement("message");
            // The outer element is the request envelope holding seq and module. The nested
            // "message" element created next holds the actual payload.
            eRoot.addAttribute("type", "request");
            //消息标记
            eRoot.addAttribute("seq", this.getSeq());
            //模块
            eRoot.addAttribute("module", "MID_IM");

            Element eMessage = eRoot.addElement("message");
            // The same toStringForMsg text is written again as the summary's type, so the two
            // always agree.
            eMessage.addAttribute("type", message.type.toStringForMsg());
            eMessage.addAttribute("time", MessageTimeHelper.formatFullDate(message.time()));
            eMessage.addAttribute("uuid", message.uuid);
            // The retransmission count is written as decimal text.
            eMessage.addAttribute("retrans", String.valueOf(message.retrans));

            // The sender name always comes from the logged-in user, not from message.from.
            eMessage.addAttribute("fromname", PmApp.getInstance().getLoginUserName());
            // Addressing depends on the contact type. A user message puts "to" and takes toname
            // from the real uid that buildMsgUidAttribute derives. A group message puts gid in
            // "group", and a discuss message puts it in "id". Any other type gets neither an
            // addressee nor a toname.
            if (Contact.Type.user.equals(message.type)) {
                eMessage.addAttribute("to", message.to);
                MsgUidAttribute attr = MessageUtils.buildMsgUidAttribute(message.contactId());
                eMessage.addAttribute("toname", ContactNameHelper.getDisplayName(attr.getRealUid(), message.type));
            } else if (Contact.Type.group.equals(message.type)) {
                eMessage.addAttribute("group", message.gid);
                eMessage.addAttribute("toname", ContactNameHelper.getDisplayName(message.contactId(), message.type));
            } else if (Contact.Type.discuss.equals(message.type)) {
                eMessage.addAttribute("id", message.gid);
                eMessage.addAttribute("toname", ContactNameHelper.getDisplayName(message.contactId(), message.type));
            }

            // The mention list is copied as it is. atid is a new random UUID on every encode, so
            // re-sending the same message gives a different atid.
            if (!TextUtils.isEmpty(message.atList)) {
                Element eExt = eMessage.addElement("ext");
                eExt.addAttribute("type", "at");
                eExt.addAttribute("at", message.atList);
                eExt.addAttribute("atid", UUID.randomUUID().toString());
            }
            // Each extra yields at most one ext element, in the map's iteration order. The key
            // decides which attributes the ext carries.
            for (Map.Entry<String, String> p : message.getExtras().entrySet()) {
                String key = p.getKey();
                // The quote extra is skipped here because it is written later as a "ref" element
                // after the summary.
                if (TextUtils.equals(key, "extra_type_quote")) {
                    continue;
                }

                if (TextUtils.equals(key, "extra_type_emotion")) {
                    String value = message.getExtra(key);

                    Element eQuote = eMessage.addElement("ext");
                    // JSONUtils.getString with a "" default turns missing JSON keys into empty
                    // attributes instead of errors.
                    eQuote.addAttribute("key", JSONUtils.getString(value, "key", ""));
                    eQuote.addAttribute("type", "emotion");
                } else if (TextUtils.equals(key, "extra_type_location")) {
                    String value = message.getExtra(key);
                    Element eQuote = eMessage.addElement("ext");
                    // All six location fields use the same "" default. For example, a value
                    // without "city" still produces city="".
                    eQuote.addAttribute("lon", JSONUtils.getString(value, "lon", ""));
                    eQuote.addAttribute("lat", JSONUtils.getString(value, "lat", ""));
                    eQuote.addAttribute("desc", JSONUtils.getString(value, "desc", ""));
                    eQuote.addAttribute("address", JSONUtils.getString(value, "address", ""));
                    eQuote.addAttribute("city", JSONUtils.getString(value, "city", ""));
                    eQuote.addAttribute("type", "location");
                    eQuote.addAttribute("mapid", JSONUtils.getString(value, "mapid", ""));
                } else if (TextUtils.equals(key, "extra_type_share")) {
                    String value = message.getExtra(key);
                    // A share ext needs a non-empty message.url and a value that passes the
                    // StringUtils.isEmpty check. Otherwise nothing is written for this extra.
                    if (!StringUtils.isEmpty(value) && !TextUtils.isEmpty(message.url)) {
                        Element eQuote = eMessage.addElement("ext");
                        eQuote.addAttribute("type", "share");
                        eQuote.addAttribute("url", message.url);

                        // The three parsed parts fill imgurl, title and summary in that order. Any
                        // null part is written as an empty string.
                        String[] shareInfo = ShareUtil.parseShareInfo(value);
                        eQuote.addAttribute("imgurl", shareInfo[0] == null ? "" : shareInfo[0]);
                        eQuote.addAttribute("title", shareInfo[1] == null ? "" : shareInfo[1]);
                        eQuote.addAttribute("summary", shareInfo[2] == null ? "" : shareInfo[2]);
                    }
                } else if (TextUtils.equals(key, "extra_type_muc")) {
                    // 群聊
                    try {
                        Element eQuote = eMessage.addElement("ext");
                        // optString returns "" for missing keys, so only a JSON value that cannot
                        // be parsed lands in the catch. The members attribute is written only when
                        // the key exists.
                        JSONObject root = new JSONObject(p.getValue());
                        eQuote.addAttribute("type", "muc");
                        eQuote.addAttribute("id", root.optString("id"));
                        eQuote.addAttribute("subject", root.optString("subject"));
                        eQuote.addAttribute("creator", root.optString("creator"));
                        if (root.has("members")) {
                            eQuote.addAttribute("members", root.optString("members"));
                        }
                        eQuote.addAttribute("action", root.optString("action"));
                    } catch (Exception e) {
                        Timber.tag("MessageNotification.Out").e(e);
                    }
                } else if (TextUtils.equals(key, "moment")) {
                    try {
                        Element eQuote = eMessage.addElement("ext");
                        // getString throws for any missing key. The catch logs it, and attributes
                        // already added before that key stay on the ext.
                        JSONObject root = new JSONObject(p.getValue());
                        eQuote.addAttribute("type", "moment");
                        eQuote.addAttribute("action", root.getString("action"));
                        eQuote.addAttribute("content", root.getString("content"));
                        eQuote.addAttribute("title", root.getString("title"));
                        eQuote.addAttribute("author", root.getString("author"));
                        eQuote.addAttribute("authorname", root.getString("authorname"));
                        eQuote.addAttribute("id", root.getString("id"));
                    } catch (Exception e) {
                        Timber.tag("MessageNotification.Out").e(e);
                    }
                } else if (TextUtils.equals(key, "extra_type_merge")) {
                    // 合并转发
                    try {
                        Element eQuote = eMessage.addElement("ext");
                        JSONObject root = new JSONObject(p.getValue());

                        eQuote.addAttribute("type", "mergeforward");
                        eQuote.addAttribute("title", root.getString("title"));
                        String content = root.getString("content");
                        // The content is base64-encoded from UTF-8 bytes with Base64.DEFAULT,
                        // which inserts line breaks into the encoded text.
                        content = Base64.encodeToString(content.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
                        eQuote.addAttribute("content", content);
                        eQuote.addAttribute("uuids", root.getString("uuids"));
                    } catch (Exception e) {
                        Timber.tag("MessageNotification.Out").e(e);
                    }
                } else if (TextUtils.equals(key, "redpacket")) {
                    // 红包
                    Element eQuote = eMessage.addElement("ext");
                    try {
                        // On a parse failure the stack trace is printed, and the ext keeps
                        // whatever attributes were set before the failure.
                        JSONObject jsonObject = new JSONObject(p.getValue());
                        eQuote.addAttribute("type", "redpacket");
                        eQuote.addAttribute("rid", jsonObject.getString("rid"));
                        eQuote.addAttribute("rtype", jsonObject.getString("rtype"));
                        eQuote.addAttribute("remark", jsonObject.getString("remark"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any unrecognised key is passed through as a generic name/value pair, so new
                    // extras travel without changes here.
                    Element eQuote = eMessage.addElement("ext");
                    eQuote.addAttribute("type", "extra");
                    eQuote.addAttribute("name", p.getKey());
                    eQuote.addAttribute("value", p.getValue());
                }
            }

            //mode
            if (message.secret) {
                // secret takes precedence over receipt, and exactly one mode value is written. For
                // example, secret=true and receipt=true gives "secret".
                eMessage.addAttribute("mode", "secret");
            } else {
                if (message.receipt) {
                    eMessage.addAttribute("mode", "receipt");
                } else {
                    eMessage.addAttribute("mode", "normal");
                }
            }
            // The secret_ack ext is written only when ackTs is non-empty.
            if (!TextUtils.isEmpty(message.ackTs)) {
                Element eExt = eMessage.addElement("ext");
                eExt.addAttribute("type", "secret_ack");
                eExt.addAttribute("ts", message.ackTs);
            }
            if (message.shake) {
                Element eExt = eMessage.addElement("ext");
                eExt.addAttribute("type", "shake");
            }
            // The subject element is always present, empty when the subject is null.
            eMessage.addElement("subject").setText(message.subject == null ? "" : message.subject);
            // 需要时另附 base64 编码的正文
            if (TextProcessor.hasEncodingErrors(message.body)) {
                // The plain body element below is still written as well, so receivers get both
                // forms.
                eMessage.addElement("body_base64_utf8").setText(
                        message.body == null ? "" : Base64.encodeToString(
                                message.body.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            }
            Element eBody = eMessage.addElement("body");
            // A null body becomes empty text and skips encodeBody entirely.
            String bodyStr = message.body == null ? "" : MessageManager.encodeBody(message.body);
            eBody.setText(bodyStr);
            // The encrypt flag follows MessageManager's global setting, not anything on this
            // message.
            if (MessageManager.isEncryptEnabled()) {
                eBody.addAttribute("encrypt", "1");
            }

            //附件
            int count = message.attachments.size();
            // With no attachments the whole "attachments" element is left out. message.attachments
            // must not be null.
            if (count > 0) {
                Element eAttachments = eMessage.addElement("attachments");

                for (int i = 0; i < count; i++) {
                    Message.Attachment attachment = message.attachments.get(i);
                    Element eAttachment = eAttachments.addElement("attachment");
                    // Attachment types outside these three add no auto flag.
                    switch (attachment.ftType) {
                        case AUTODISPLAY:
                            //自动加载并展示
                            eAttachment.addAttribute("auto-display", "true");
                            break;
                        case AUTODOWNLOAD:
                            //自动下载
                            eAttachment.addAttribute("auto-download", "true");
                            break;
                        case AUTOVIDEOPLAY:
                            eAttachment.addAttribute("auto-video-play", "true");
                            break;
                    }
                    eAttachment.addElement("name").setText(attachment.name);
                    eAttachment.addElement("format").setText(attachment.format);
                    eAttachment.addElement("size").setText("" + attachment.size);
                    // An empty source element is written when there is no remote path, so every
                    // attachment has one.
                    if (!TextUtils.isEmpty(attachment.remotePath))
                        eAttachment.addElement("source").setText("" + attachment.remotePath);
                    else
                        eAttachment.addElement("source");
                    // The time element appears only for positive times. Zero or negative times
                    // leave it out.
                    if (attachment.time > 0)
                        eAttachment.addElement("time").setText("" + attachment.time);
                    eAttachment.addElement("id").setText(attachment.guid);
                }
            }

            //summary
            Element eSummary = eMessage.addElement("summary");
            // The summary's "to" is always the real uid derived from contactId, for all contact
            // types, unlike the type-specific addressing attributes above.
            MsgUidAttribute attr = MessageUtils.buildMsgUidAttribute(message.contactId());
            eSummary.addAttribute("from", message.from);
            eSummary.addAttribute("to", attr.getRealUid());
            eSummary.addAttribute("type", message.type.toStringForMsg());
            eSummary.addAttribute("pushtype", "normal");
            // The push text shown to receivers is built by PushUtil from the whole message.
            eSummary.addAttribute("pushcontent", PushUtil.buildPushContent(message));
            // For one-to-one chats the push title is the sender's display name. For groups and
            // discussions it is the conversation's display name.
            eSummary.addAttribute("pushtitle",
                    message.type == Contact.Type.user
                            ? ContactNameHelper.getUserDisplayName(message.from)
                            : ContactNameHelper.getDisplayName(message.contactId(), message.type));
            eSummary.addElement("ext");

            // The quote is read here, after the summary, so its ref element comes last under the
            // message element.
            if (!message.getExtras().isEmpty()) {
                String quote = message.getExtra("extra_type_quote");
                if (!StringUtils.isEmpty(quote)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(quote);
                        Element eRef = eMessage.addElement("ref");
                        // optString keeps missing quote fields as empty values. Only JSON that
                        // cannot be parsed stops the ref, and then the exception is printed.
                        eRef.addAttribute("id", jsonObject.optString("id"));
                        eRef.addAttribute("from", jsonObject.optString("from"));
                        eRef.addAttribute("fromname", jsonObject.optString("fromname"));
                        eRef.addAttribute("uuid", jsonObject.optString("uuid"));
                        eRef.addElement("type").setText(jsonObject.optString("type"));
                        eRef.addElement("desc").setText(jsonObject.optString("desc"));
                        if (jsonObject.has("context")) {
                            eRef.addElement("context").setText(jsonObject.optJSONObject("context").toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The finished document is turned into the bytes that are sent.
            return DocHelper.documentToBytes(doc);
        }

        @Override
        public String getSeq() {
            // A non-empty message.seq wins over the base packet's sequence, which keeps the
            // request and the message matched.
            return TextUtils.isEmpty(message.seq) ? super.getSeq() : message.seq;
        }

        @Override
        public int getPacketType() {
            // Type code that marks an outgoing message request.
            return 9;
        }

    }
}
