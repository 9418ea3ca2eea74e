/*
 * Carries RTC ICE candidates over the MID_RTC notification channel. In.parse checks the id, from
 * and to attributes, builds an RTCIceCandidate, takes the candidate string from the element's text
 * and records the packet sender as origin. Out.encode mirrors this by writing the same three
 * attributes and placing the candidate string as the element's text.
 */
package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;
import com.yuyh.library.utils.StringUtils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import timber.log.Timber;

/**
 * RTC ice candidate packets (module MID_RTC): In is the received notification, Out the one sent.
 */
public class RTCIceCandidateNotification {
	public static class In extends LTNotificationPacket {

		public RTCIceCandidate iceCandidate;

		public RTCIceCandidate getIceCandidate() {
			return this.iceCandidate;
		}

		@Override
		public int getPacketType() {
			return 39;
		}

		@Override
		public boolean parse(Element element) {
			// The first blank attribute among id, from and to is logged and parse returns false,
			// leaving iceCandidate null.
			String id = element.attributeValue("id");
			if (StringUtils.isBlank(id)) {
				Timber.tag("RTCIceNotification").d("in parse: id is empty");
				return false;
			}

			String from = element.attributeValue("from");
			if (StringUtils.isBlank(from)) {
				Timber.tag("RTCIceNotification").d("in parse: from is empty");
				return false;
			}

			String to = element.attributeValue("to");
			if (StringUtils.isBlank(to)) {
				Timber.tag("RTCIceNotification").d("in parse: to is empty");
				return false;
			}

			// ice candidate
			this.iceCandidate = new RTCIceCandidate(id, from, to);
			// The candidate is taken as element.getText() returns it, with no emptiness check, unlike id,
			// from and to.
			this.iceCandidate.setCandidate(element.getText());
			// Origin is the enclosing packet's sender, kept apart from the candidate's own from
			// attribute.
			this.iceCandidate.setOrigin(getFrom());

			return true;
		}

	}

	public static class Out extends LTSocketPacket {

		public String to;
		public RTCIceCandidate iceCandidate;

		public Out(RTCIceCandidate iceCandidate, String to) {
			this.iceCandidate = iceCandidate;
			this.to = to;
		}

		@Override
		public byte[] encode() {
			Document document = DocumentHelper.createDocument();
			// message
			Element xmlCandidate = document.addElement("message");
			xmlCandidate.addAttribute("type", "notification");
			xmlCandidate.addAttribute("module", "MID_RTC");
			// The message-level to routes the packet; the ice_candidate element carries the
			// candidate's own addressing.
			xmlCandidate.addAttribute("to", to);

			// ice candidate
			Element xmlRTCICECandidate = xmlCandidate.addElement("ice_candidate");
			xmlRTCICECandidate.addAttribute("id", iceCandidate.getId());
			xmlRTCICECandidate.addAttribute("from", iceCandidate.getFrom());
			xmlRTCICECandidate.addAttribute("to", iceCandidate.getTo());
			// The candidate goes into the element body rather than an attribute, matching how
			// In.parse reads it back with getText.
			xmlRTCICECandidate.addText(iceCandidate.getCandidate());

			return DocHelper.documentToBytes(document);
		}

	}
}
