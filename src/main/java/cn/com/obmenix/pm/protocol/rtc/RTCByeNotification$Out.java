package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RTCByeNotification$Out extends LTSocketPacket {

	public String to;
	public RTCBye bye;

	public RTCByeNotification$Out(RTCBye bye, String to) {
		this.bye = bye;
		this.to = to;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		// message
		Element xmlBye = document.e0("message");
		xmlBye.Q0("type", "notification");
		xmlBye.Q0("module", "MID_RTC");
		xmlBye.Q0("to", to);

		// bye
		Element xmlRTCBye = xmlBye.e0("bye");
		xmlRTCBye.Q0("id", bye.getId());
		xmlRTCBye.Q0("from", bye.getFrom());
		xmlRTCBye.Q0("to", bye.getTo());
		// reason
		if (this.bye.getReason() != null) {
			Element xmlRTCBye_reason = xmlRTCBye.e0("reason");
			// Lowercased to match the keys RTCReason.fromString looks up, so a received bye parses
			// back to the same reason.
			xmlRTCBye_reason.Q0("type", this.bye.getReason().toString().toLowerCase());
			// desc is always written empty, so the bye's description is never sent.
			xmlRTCBye_reason.Q0("desc", "");
		}

		return DocHelper.documentToBytes(document);
	}

}
