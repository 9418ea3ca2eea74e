package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RTCIceCandidateNotification$Out extends LTSocketPacket {

	public String to;
	public RTCIceCandidate iceCandidate;

	public RTCIceCandidateNotification$Out(RTCIceCandidate iceCandidate, String to) {
		this.iceCandidate = iceCandidate;
		this.to = to;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		// message
		Element xmlCandidate = document.e0("message");
		xmlCandidate.Q0("type", "notification");
		xmlCandidate.Q0("module", "MID_RTC");
		// The message-level to comes from the constructor. The candidate's own to goes on
		// ice_candidate.
		xmlCandidate.Q0("to", to);

		// ice candidate
		Element xmlRTCICECandidate = xmlCandidate.e0("ice_candidate");
		xmlRTCICECandidate.Q0("id", iceCandidate.getId());
		xmlRTCICECandidate.Q0("from", iceCandidate.getFrom());
		xmlRTCICECandidate.Q0("to", iceCandidate.getTo());
		xmlRTCICECandidate.R(iceCandidate.getCandidate());

		return DocHelper.documentToBytes(document);
	}

}
