/*
 * Carries RTC ack signals over the MID_RTC notification channel. In.parse requires non-blank id,
 * from and to attributes, builds an RTCAck from them and records the packet sender as its origin.
 * Out.encode wraps an RTCAck in a message addressed to a separate routing target.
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
 * RTC ack packets (module MID_RTC): In is the received notification, Out the one sent.
 */
public class RTCAckNotification {
	public static class In extends LTNotificationPacket {

		public RTCAck ack;

		public RTCAck getAck() {
			return this.ack;
		}

		@Override
		public int getPacketType() {
			return 37;
		}

		@Override
		public boolean parse(Element element) {
			// The checks run in order id, from, to; the first blank one is logged and parse
			// returns false, leaving ack null.
			String id = element.attributeValue("id");
			if (StringUtils.isBlank(id)) {
				Timber.tag("RTCAckNotification").d("in parse: id is empty");
				return false;
			}

			String from = element.attributeValue("from");
			if (StringUtils.isBlank(from)) {
				Timber.tag("RTCAckNotification").d("in parse: from is empty");
				return false;
			}

			String to = element.attributeValue("to");
			if (StringUtils.isBlank(to)) {
				Timber.tag("RTCAckNotification").d("in parse: to is empty");
				return false;
			}

			this.ack = new RTCAck(id, from, to);
			// Origin is the sender of the enclosing packet from getFrom, which can differ from the
			// from attribute carried inside the ack.
			this.ack.setOrigin(getFrom());

			return true;
		}

	}

	public static class Out extends LTSocketPacket {

		public String to;
		public RTCAck ack;

		public Out(RTCAck ack, String to) {
			this.ack = ack;
			this.to = to;
		}

		@Override
		public byte[] encode() {
			Document document = DocumentHelper.createDocument();
			// message
			Element xmlAck = document.addElement("message");
			xmlAck.addAttribute("type", "notification");
			xmlAck.addAttribute("module", "MID_RTC");
			// The message-level to routes the packet, while the ack element repeats the ack's own
			// id, from and to.
			xmlAck.addAttribute("to", to);

			// ack
			Element xmlRTCAck = xmlAck.addElement("ack");
			xmlRTCAck.addAttribute("id", ack.getId());
			xmlRTCAck.addAttribute("from", ack.getFrom());
			xmlRTCAck.addAttribute("to", ack.getTo());

			return DocHelper.documentToBytes(document);
		}

	}
}
