/*
 * Carries RTC bye signals over the MID_RTC notification channel. In.parse checks the id, from and
 * to attributes, builds an RTCBye, copies an optional reason and records the packet sender as
 * origin. Out.encode writes the bye with its attributes and adds a reason element only when the
 * bye carries a reason.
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
 * RTC bye packets (module MID_RTC): In is the received notification, Out the one sent.
 */
public class RTCByeNotification {
	public static class In extends LTNotificationPacket {

		public RTCBye bye;

		public RTCBye getBye() {
			return this.bye;
		}

		@Override
		public int getPacketType() {
			return 36;
		}

		@Override
		public boolean parse(Element element) {
			// Same validation as the ack parser: the first blank attribute among id, from and to
			// is logged and parse returns false, leaving bye null.
			String id = element.attributeValue("id");
			if (StringUtils.isBlank(id)) {
				Timber.tag("RTCByeNotification").d("in parse: id is empty");
				return false;
			}

			String from = element.attributeValue("from");
			if (StringUtils.isBlank(from)) {
				Timber.tag("RTCByeNotification").d("in parse: from is empty");
				return false;
			}

			String to = element.attributeValue("to");
			if (StringUtils.isBlank(to)) {
				Timber.tag("RTCByeNotification").d("in parse: to is empty");
				return false;
			}

			this.bye = new RTCBye(id, from, to);

			// reason
			Element reason = element.element("reason");
			// The reason element is optional; its type and desc attributes are copied as read, so
			// either may be null when absent.
			if (reason != null) {
				String reasonType = reason.attributeValue("type");
				bye.setReasonType(reasonType);

				String description = reason.attributeValue("desc");
				bye.setDescription(description);
			}

			// Origin comes from the enclosing packet's sender, not from the bye's from attribute.
			this.bye.setOrigin(getFrom());

			return true;
		}

	}

	public static class Out extends LTSocketPacket {

		public String to;
		public RTCBye bye;

		public Out(RTCBye bye, String to) {
			this.bye = bye;
			this.to = to;
		}

		@Override
		public byte[] encode() {
			Document document = DocumentHelper.createDocument();
			// message
			Element xmlBye = document.addElement("message");
			xmlBye.addAttribute("type", "notification");
			xmlBye.addAttribute("module", "MID_RTC");
			xmlBye.addAttribute("to", to);

			// bye
			Element xmlRTCBye = xmlBye.addElement("bye");
			xmlRTCBye.addAttribute("id", bye.getId());
			xmlRTCBye.addAttribute("from", bye.getFrom());
			xmlRTCBye.addAttribute("to", bye.getTo());
			// reason
			if (this.bye.getReason() != null) {
				Element xmlRTCBye_reason = xmlRTCBye.addElement("reason");
				xmlRTCBye_reason.addAttribute("type", this.bye.getReason().toString().toLowerCase());
				// desc carries the bye's description.
				xmlRTCBye_reason.addAttribute("desc", this.bye.description != null ? this.bye.description : "");
			}

			return DocHelper.documentToBytes(document);
		}

	}
}
