/*
 * Request packet of type 21 that asks the server to set a message's receipt status. The
 * constructor fills every field, and encode serialises them into a MID_IM request message holding
 * a msgstatus element of type set.
 */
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
		Document document = DocumentHelper.createDocument();
		Element body = document.addElement("message");
		body.addAttribute("type", "request");
		body.addAttribute("module", "MID_IM");
		body.addAttribute("seq", getSeq());
		Element el = body.addElement("msgstatus");
		el.addAttribute("type", "set");
		el.addAttribute("to", to);
		el.addAttribute("from", from);
		el.addAttribute("messageid", messageId);
		el.addAttribute("status", String.valueOf(status));
		Element el2 = el.addElement("msg");
		// The msg child carries the conversation type and its target. For a user conversation the
		// id is the recipient; otherwise it is groupId, so groupId is read only when type is not
		// Contact.Type.user.
		el2.addAttribute("type", type.toStringForMsg());
		if (type == Contact.Type.user) {
			el2.addAttribute("id", to);
		} else {
			el2.addAttribute("id", groupId);
		}
		return DocHelper.documentToBytes(document);
	}

}
