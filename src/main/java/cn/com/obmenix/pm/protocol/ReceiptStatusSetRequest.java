package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ReceiptStatusSetRequest extends LTRequestPacket {

	public String to;

	public int status;

	public String messageId;

	public Contact.Type type;

	public String from;

	public String groupId;

	public ReceiptStatusSetRequest(String from, String to, Contact.Type type, String messageId, int status, String groupId) {
		this.from = from;
		this.to = to;
		this.type = type;
		this.messageId = messageId;
		this.status = status;
		this.groupId = groupId;
	}

	@Override
	public int getPacketType() {
		return 21;
	}

	public String getMessageId() {
		return messageId;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		Element body = document.e0("message");
		body.Q0("type", "request");
		body.Q0("module", "MID_IM");
		body.Q0("seq", getSeq());
		Element el = body.e0("msgstatus");
		el.Q0("type", "set");
		el.Q0("to", to);
		el.Q0("from", from);
		el.Q0("messageid", messageId);
		el.Q0("status", String.valueOf(status));
		Element el2 = el.e0("msg");
		el2.Q0("type", type.toStringForMsg());
		// For a user receipt the msg id is the recipient itself and groupId is never read, so it
		// may be null there. For any other type the id is groupId.
		if (type == Contact.Type.user) {
			el2.Q0("id", to);
		} else {
			el2.Q0("id", groupId);
		}
		return DocHelper.documentToBytes(document);
	}

}
