/*
 * Notification packet of type 41 that parses a message-status element into public fields: the
 * message id, the recipient, the sender, the numeric status, and the conversation type and id from
 * the nested msg element.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import com.yuyh.library.utils.data.NumberUtils;

import org.dom4j.Element;

public class ReceiptNotification extends LTNotificationPacket {
	public String to;

	public String sender;

	public String messageId;

	public int status;

	public Contact.Type type;

	public String id;

	@Override
	public int getPacketType() {
		return 41;
	}

	@Override
	public boolean parse(Element elMsg) {
		messageId = elMsg.attributeValue("messageid");
		String netFrom = elMsg.attributeValue("from");
		to = elMsg.attributeValue("to");

		// Keeps only the first element that ProtocolUtil.splitAddress returns for the from
		// attribute.
		sender = ProtocolUtil.splitAddress(netFrom)[0];
		status = NumberUtils.parseInt(elMsg.attributeValue("status"), 2);
		// Expects a msg child element, whose type attribute is mapped through
		// Contact.Type.fromTextForMsg.
		Element msg = elMsg.element("msg");
		type = Contact.Type.fromTextForMsg(msg.attributeValue("type"));
		id = msg.attributeValue("id");
		return true;
	}

	public String getId() {
		return id;
	}

	public String getSender() {
		return sender;
	}

	public String getMessageId() {
		return messageId;
	}

	public int getStatus() {
		return status;
	}

	public Contact.Type getType() {
		return type;
	}

}
