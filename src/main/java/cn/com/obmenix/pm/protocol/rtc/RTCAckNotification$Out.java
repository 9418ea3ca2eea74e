package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RTCAckNotification$Out extends LTSocketPacket {

	public String to;
	public RTCAck ack;

	public RTCAckNotification$Out(RTCAck ack, String to) {
		this.ack = ack;
		this.to = to;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		// message
		Element xmlAck = document.e0("message");
		xmlAck.Q0("type", "notification");
		xmlAck.Q0("module", "MID_RTC");
		// This to addresses the message itself. The caller sets it separately from the ack's own
		// to, which is written below.
		xmlAck.Q0("to", to);

		// ack
		Element xmlRTCAck = xmlAck.e0("ack");
		xmlRTCAck.Q0("id", ack.getId());
		xmlRTCAck.Q0("from", ack.getFrom());
		xmlRTCAck.Q0("to", ack.getTo());

		return DocHelper.documentToBytes(document);
	}

}
