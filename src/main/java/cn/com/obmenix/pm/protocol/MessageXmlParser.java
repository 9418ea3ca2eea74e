/*
 * Turns an inbound message XML string into a Message. parseDocument builds a W3C DOM, parseMessage
 * wraps it as a dom4j tree, and parseMessageElement reads the root's attributes and its subject,
 * body, ext, ref and attachments children. Addressing fields go into a MessageBuilder, and
 * everything else is written onto the built Message. Each stage returns null on failure, and the
 * next stage stops there. parseMessageElement can also be called directly on a dom4j element taken
 * from a larger packet; it compares the sender with the logged-in user to set the direction.
 * parseTipMessage is separate and copies four raw attributes into a TipMessage.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.MsgUidAttribute;
import cn.com.obmenix.pm.bean.TipMessage;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageBuilder;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.ShareUtil;
import cn.com.obmenix.util.MyLog;

import com.yuyh.library.utils.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.Element;
import org.dom4j.io.DOMReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MessageXmlParser {

	private static final String tag = "MessageXmlParser";

	/**
	 * Returns null when the string does not parse or the dom4j tree has no root; otherwise the
	 * result comes entirely from parseMessageElement on the root, with isReceiveHistoryMsg passed
	 * through unchanged.
	 */
	public static Message parseMessage(String xml, boolean isReceiveHistoryMsg) {
		Document doc = parseDocument(xml);
		if (doc == null) {
			return null;
		}
		DOMReader reader = new DOMReader();
		org.dom4j.Document dos = reader.read(doc);
		if (dos == null) {
			return null;
		}

		org.dom4j.Element mes = dos.getRootElement();

		if (mes == null)
			return null;

		return MessageXmlParser.parseMessageElement(mes, isReceiveHistoryMsg);
	}

	/**
	 * Returns null only when the type attribute cannot be mapped or build() throws. Malformed
	 * optional parts such as a bad attachment size or an invalid quote context are logged or
	 * skipped, and a message is still returned.
	 */
	public static Message parseMessageElement(org.dom4j.Element mes, boolean isReceiveHistoryMsg) {
		MessageBuilder builder = new MessageBuilder();
		Contact.Type type;
		try {
			type = Contact.Type.fromTextForMsg(mes.attributeValue("type"));

			builder.setType(type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// time
		String time = mes.attributeValue("time");
		long timeL = MessageTimeHelper.parseFullDate(time);
		builder.setTime(timeL);

		// uuid
		String uuid = mes.attributeValue("uuid");
		builder.setUuid(uuid);

		// fromCategory
		String from = mes.attributeValue("from");
		// splitAddress gives ["u1", "phone"] for "u1/phone" but [from, null] when there is no
		// slash, so the length check below passes in both cases and fromClient may be set to null.
		String[] splitAddrs = ProtocolUtil.splitAddress(from);
		MsgUidAttribute msgSrc = MessageUtils.buildMsgUidAttribute(splitAddrs[0]);
		if (splitAddrs.length > 1) {

			String fromClient = splitAddrs[1];
			builder.setFromClient(fromClient);
		}

		// 方向：0 为发送，1 为接收
		if (TextUtils.equals(msgSrc.getRealUid(), PmApp.currentUserId())) {
			// The sender is compared by real uid. When it is the current user the message is
			// outgoing and from keeps the real uid; otherwise from keeps the uid form given by
			// MsgUidAttribute.
			builder.setFrom(msgSrc.getRealUid());
			builder.setDirection(0);
		} else {
			// 当不是本人时置为接收
			builder.setFrom(msgSrc.getUid());
			builder.setDirection(1);
		}

		if (Contact.Type.user == type) {
			String to = mes.attributeValue("to");
			String[] toAddrs = ProtocolUtil.splitAddress(to);
			MsgUidAttribute msgDest = MessageUtils.buildMsgUidAttribute(toAddrs[0]);
			// 当消息来自我另一台设备，而且是个人消息时
			if (TextUtils.equals(PmApp.getInstance().getLoginUserId(), msgDest.getRealUid()) && TextUtils.equals(msgSrc.getRealUid(), PmApp.getInstance().getLoginUserId()) && splitAddrs.length > 1 && !TextUtils.equals(splitAddrs[1], "phone")) {
				// A personal message from the logged-in user to the logged-in user, sent from a
				// client part other than "phone", is flipped to received. This includes a null
				// client part from an address with no slash.
				builder.setDirection(1);
			}
			builder.setTo(msgDest.getUid());

		} else if (Contact.Type.group == type) {
			// Group messages carry their id in the group attribute and discussion messages in id;
			// other types leave gid unset.
			String gid = mes.attributeValue("group");
			builder.setGid(gid);
		} else if (Contact.Type.discuss == type) {
			String gid = mes.attributeValue("id");
			builder.setGid(gid);
		}

		Message msg;
		try {
			msg = builder.build();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// 对于历史消息
		if (isReceiveHistoryMsg || msg.direction == 0) {
			// History messages and outgoing ones get state 0 here; live received messages keep
			// whatever state build() assigned.
			msg.state = 0;
		}

		msg.uuidMade = TextUtils.isEmpty(uuid);
		msg.opaqueTimestamp = mes.attributeValue("timestamp");
		msg.seq = mes.attributeValue("seq");
		String fromName = mes.attributeValue("fromname");
		String toName = mes.attributeValue("toname");
		// The sender name goes to ContactNameHelper unless it is empty or one of the two fixed
		// device labels. The uid is rebuilt from msg.from, which holds the real uid for outgoing
		// messages and the uid form for incoming ones.
		if (!StringUtils.isEmpty(fromName) && !TextUtils.equals(fromName, "我的手机") && !TextUtils.equals(fromName, "我的电脑")) {
			MsgUidAttribute msgSource = MessageUtils.buildMsgUidAttribute(msg.from);
			ContactNameHelper.clearName(msgSource.getRealUid(), fromName);
		}

		if (!StringUtils.isEmpty(toName)) {
			if (msg.type == Contact.Type.user) {
				// For personal messages the same two device labels are skipped for the recipient.
				// For group and discussion messages, toName is passed with gid and type instead of
				// a uid.
				if (TextUtils.equals(toName, "我的手机") || TextUtils.equals(toName, "我的电脑")) {
				} else {
					MsgUidAttribute msgDest = MessageUtils.buildMsgUidAttribute(msg.to);
					ContactNameHelper.clearName(msgDest.getRealUid(), toName);
				}

			} else {// group

				ContactNameHelper.removeName(msg.gid, msg.type, toName);
			}
		}

		// 获取回执
		String mode = mes.attributeValue("mode");
		// receipt and secret exclude each other: one mode value sets at most one flag, and any
		// other value sets neither.
		if (TextUtils.equals(mode, "receipt")) {
			msg.receipt = true;
		} else if (TextUtils.equals(mode, "secret")) {
			msg.secret = true;
		}

		// 获取主题
		Element subjectEle = mes.element("subject");
		if (subjectEle == null) {
			MyLog.debug(tag, "subject 节点不存在");
		} else {
			msg.subject = subjectEle.getTextTrim();
		}

		// body
		String body = null;
		// A body_base64_utf8 element takes precedence, and the plain body is then ignored. Its
		// text is Base64-decoded and read as UTF-8. Android's Base64.decode throws
		// IllegalArgumentException on bad input, and nothing in this method catches it.
		Element body_base64Ele = mes.element("body_base64_utf8");
		if (body_base64Ele != null) {
			byte[] decodStr = Base64.decode(body_base64Ele.getText(), Base64.DEFAULT);
			body = new String(decodStr, Charset.forName("UTF-8"));
		} else {
			Element bodyEle = mes.element("body");
			if (bodyEle == null) {
				MyLog.debug(tag, "body 节点不存在");
			} else {
				String encryptBody = bodyEle.getText();
				// Only encrypt="1" sends the text through MessageManager.decryptBody; any other or
				// missing value keeps the text as sent. With neither body element, the body stays
				// null.
				if (TextUtils.equals("1", bodyEle.attributeValue("encrypt"))) {
					encryptBody = MessageManager.decryptBody(encryptBody);
				}
				body = encryptBody;
			}
		}
		msg.body = body;

		// 解析拓展类型
		Iterator<org.dom4j.Element> extIter = mes.elementIterator("ext");
		// Every ext child is handled in document order by its type attribute, and unknown types
		// are ignored. The JSON payloads rely on org.json dropping a key whose value is null, so
		// an absent attribute is simply missing from the stored JSON.
		while (extIter.hasNext()) {
			org.dom4j.Element extEle = extIter.next();
			String extType = extEle.attributeValue("type");

			if (TextUtils.equals(extType, "share")) {

				String imgUrl = extEle.attributeValue("imgurl");
				String title = extEle.attributeValue("title");
				String summary = extEle.attributeValue("summary");
				String shareUrl = extEle.attributeValue("url");

				// The share URL goes into msg.url, while the image, title and summary are stored
				// as JSON built by ShareUtil.
				msg.putExtra("extra_type_share", ShareUtil.buildShareJson(imgUrl, title, summary));

				msg.url = shareUrl;
			} else if (TextUtils.equals(extType, "location")) {

				String desc = extEle.attributeValue("desc");
				String lon = extEle.attributeValue("lon");
				String lat = extEle.attributeValue("lat");
				String address = extEle.attributeValue("address");
				String city = extEle.attributeValue("city");
				String mapid = extEle.attributeValue("mapid");
				JSONObject locJson = new JSONObject();
				try {
					locJson.put("desc", desc);
					locJson.put("lon", lon);
					locJson.put("lat", lat);
					locJson.put("address", address);
					locJson.put("city", city);
					locJson.put("mapid", mapid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.putExtra("extra_type_location", locJson.toString());
			} else if (TextUtils.equals(extType, "muc")) {

				String id = extEle.attributeValue("id");
				String subject2 = extEle.attributeValue("subject");
				String creator = extEle.attributeValue("creator");
				String action = extEle.attributeValue("action");
				String members = extEle.attributeValue("members");

				JSONObject groupJson = new JSONObject();
				try {
					groupJson.put("id", id);
					groupJson.put("subject", subject2);
					groupJson.put("creator", creator);
					if (members != null) {
						groupJson.put("members", members);
					}
					groupJson.put("action", action);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.putExtra("extra_type_muc", groupJson.toString());
			} else if (TextUtils.equals(extType, "emotion")) {

				String key = extEle.attributeValue("key");
				JSONObject emotionJson = new JSONObject();
				try {
					emotionJson.put("key", key);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				msg.putExtra("extra_type_emotion", emotionJson.toString());

			} else if (TextUtils.equals(extType, "chat")) {
				String chatAutoReply = extEle.attributeValue("autoreply");
				if (TextUtils.equals(chatAutoReply, "true"))
					msg.autoreply = true;
			} else if (TextUtils.equals(extType, "at")) {
				String at = extEle.attributeValue("at");
				msg.atList = at;
			} else if (TextUtils.equals(extType, "moment")) {
				String authorName = extEle.attributeValue("authorname");
				String momentAction = extEle.attributeValue("action");
				String momentContent = extEle.attributeValue("content");
				String authorId = extEle.attributeValue("author");
				String momentTitle = extEle.attributeValue("title");
				String momentId = extEle.attributeValue("id");
				JSONObject momentJson = new JSONObject();
				try {
					momentJson.put("title", momentTitle);
					momentJson.put("action", momentAction);
					momentJson.put("content", momentContent);
					momentJson.put("author", authorId);
					momentJson.put("authorname", authorName);
					momentJson.put("id", momentId);
					msg.putExtra("moment", momentJson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (TextUtils.equals(extType, "redpacket")) {
				String rid = extEle.attributeValue("rid");
				String rtype = extEle.attributeValue("rtype");
				String remark = extEle.attributeValue("remark");
				JSONObject red = new JSONObject();
				try {
					red.put("rid", rid);
					red.put("rtype", rtype);
					red.put("remark", remark);
					msg.putExtra("redpacket", red.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (TextUtils.equals(extType, "mergeforward")) {
				JSONObject json = new JSONObject();
				try {
					String title = extEle.attributeValue("title");
					json.put("title", title);
					String forward = extEle.attributeValue("content");
					try {
						// content is read as Base64 UTF-8 text. If decoding throws, whether from
						// bad Base64 or a null attribute, the raw value is stored instead, so the
						// merged-forward extra is still written.
						forward = new String(Base64.decode(forward, Base64.DEFAULT), Charset.forName("UTF-8"));
						json.put("content", forward);
					} catch (Exception e) {
						json.put("content", forward);
					}
					String uuids = extEle.attributeValue("uuids");
					json.put("uuids", uuids);
					msg.putExtra("extra_type_merge", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (TextUtils.equals(extType, "extra")) {
				String name = extEle.attributeValue("name");
				String value = extEle.attributeValue("value");
				// Generic extras store the name/value pair exactly as received, so the incoming
				// packet chooses the extra key.
				msg.putExtra(name, value);
				// a vote shared to a group or discussion is a notice, which the chat draws as the vote's bubble
				if (TextUtils.equals(name, "extra_vote")) {
					msg.mType = 1;
				}
			} else if (TextUtils.equals(extType, "secret_ack")) {
				String ackTs = extEle.attributeValue("ts");
				msg.ackTs = ackTs;
			} else if (TextUtils.equals(extType, "shake")) {
				// A shake sets the same mType 1 as extra_vote and directory attachments.
				msg.mType = 1;
				msg.shake = true;
			}
		}

		// quote 引用
		Element refEle = mes.element("ref");
		if (refEle != null) {
			// The quote is built as one JSON object, and context must itself be JSON object text.
			// A JSONException there abandons the whole quote, including refUuid, because refUuid
			// is assigned only after every part succeeds.
			JSONObject refJson = new JSONObject();
			try {
				refJson.put("id", refEle.attributeValue("id"));
				refJson.put("from", refEle.attributeValue("from"));
				String fn = refEle.attributeValue("fromname");
				refJson.put("fromname", fn);
				refJson.put("uuid", refEle.attributeValue("uuid"));
				Element refTypeEle = refEle.element("type");
				if (refTypeEle != null) {
					refJson.put("type", refTypeEle.getText());
				}

				Element refDescEle = refEle.element("desc");
				if (refDescEle != null) {
					refJson.put("desc", refDescEle.getText());
				}

				Element refContextEle = refEle.element("context");
				if (refContextEle != null && !StringUtils.isEmpty(refContextEle.getText())) {
					refJson.put("context", new JSONObject(refContextEle.getText()));
				}

				msg.refUuid = refEle.attributeValue("uuid");
				msg.putExtra("extra_type_quote", refJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 获取文件信息
		Element attachmentsEle = mes.element("attachments");
		if (attachmentsEle != null) {
			// The list is created whenever an attachments element exists, so an empty or fully
			// rejected element leaves an empty list rather than null.
			msg.attachments = new ArrayList<>();
			Iterator<org.dom4j.Element> iter = attachmentsEle.elementIterator("attachment");
			while (iter.hasNext()) {
				Message.Attachment.FtType autoDownload = Message.Attachment.FtType.COMMON;
				org.dom4j.Element attachment = iter.next();
				if (attachment == null) {
					MyLog.warn(tag, "attachment == null");
					continue;
				}

				// One directory attachment marks the whole message as dir with mType 1.
				String val = attachment.attributeValue("dir");
				if (val != null && val.trim().equals("true")) {
					msg.mType = 1;
					msg.dir = true;
				}

				// The auto flags are checked in a fixed order, and each true one overwrites the
				// previous. So auto-video-play beats auto-download, which beats auto-display; for
				// example, auto-display and auto-download both "true" yields AUTODOWNLOAD. Values
				// are trimmed and must equal "true".
				val = attachment.attributeValue("auto-display");
				if (val != null && val.trim().equals("true")) {
					autoDownload = Message.Attachment.FtType.AUTODISPLAY;
				}

				val = attachment.attributeValue("auto-download");
				if (val != null && val.trim().equals("true")) {
					autoDownload = Message.Attachment.FtType.AUTODOWNLOAD;
				}

				val = attachment.attributeValue("auto-video-play");
				if (val != null && val.trim().equals("true")) {
					autoDownload = Message.Attachment.FtType.AUTOVIDEOPLAY;
				}

				Element name = attachment.element("name");
				Element format = attachment.element("format");
				Element sizeEle = attachment.element("size");
				Element idEle = attachment.element("id");
				Element timeEle = attachment.element("time");
				Element source = attachment.element("source");

				// A missing or non-numeric time falls back to 0 and keeps the attachment, unlike
				// size below.
				int attTime = 0;
				if (timeEle != null) {
					try {
						attTime = Integer.parseInt(timeEle.getTextTrim());
					} catch (NumberFormatException e) {
						MyLog.warn(tag, "time 数据类型错误");
					}
				}

				// name, format, size and id are required. An attachment lacking any of them, or
				// with a size that is not an int, is skipped while later attachments are still
				// read.
				if (name == null || format == null || sizeEle == null || idEle == null) {
					MyLog.warn(tag, "attachment 下子节点不全");
					continue;
				}

				int size;
				try {
					size = Integer.parseInt(sizeEle.getTextTrim());
				} catch (NumberFormatException e) {
					MyLog.warn(tag, "size 数据类型错误");
					continue;
				}

				String fileName = name.getTextTrim();

				// addAttachment may return null, hence the null checks below. A source child, when
				// present, supplies the remote path.
				Message.Attachment att = msg.addAttachment(PmApp.attachmentDir, autoDownload, false, fileName, format.getTextTrim(), size, idEle.getTextTrim(), attTime);
				if (att != null) {
					att.ftresult = Message.Attachment.FtResult.UNSTART;
					if (source != null) {
						att.remotePath = source.getTextTrim();
					}
				}

				// Outgoing attachments that msgSendFromMyOtherClient does not claim are marked
				// SUCCESS; all others stay UNSTART.
				if (att != null && msg.direction == 0 && !msg.msgSendFromMyOtherClient()) {
					att.ftresult = Message.Attachment.FtResult.SUCCESS;
				}

				// playStatus 1 is set only for live received AUTODOWNLOAD attachments, never for
				// history, outgoing or other auto modes.
				if (att != null && msg.direction == 1 && !isReceiveHistoryMsg && autoDownload == Message.Attachment.FtType.AUTODOWNLOAD) {
					att.playStatus = 1;
				}
			}
		}

		return msg;
	}

	/**
	 * Returns the parsed W3C document, or null when a SAX, IO or configuration error occurs; those
	 * errors are only printed. If the factory rejects the two entity features, parsing still goes
	 * ahead with its defaults.
	 */
	public static Document parseDocument(String xml) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁用外部实体，防止 XXE
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性时按默认方式解析
		}
		DocumentBuilder db;
		Document doc = null;
		try {
			db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(new StringReader(xml)));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Copies from, to, type and action verbatim. Missing attributes stay null, and nothing is
	 * validated or split.
	 */
	public static TipMessage parseTipMessage(org.dom4j.Element el) {
		TipMessage tipMessage = new TipMessage();

		String from = el.attributeValue("from");

		tipMessage.setFrom(from);

		String to = el.attributeValue("to");
		tipMessage.setTo(to);

		String type = el.attributeValue("type");
		tipMessage.setType(type);

		String action = el.attributeValue("action");
		tipMessage.setAction(action);

		return tipMessage;

	}
}
