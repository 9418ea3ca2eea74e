/*
 * Carries tip messages over the MID_IMEXT notification channel. In.parse hands the whole element
 * to MessageXmlParser and keeps the TipMessage it returns. Out.encode writes the to, from, type
 * and action of a TipMessage as attributes of a single tip element.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.bean.TipMessage;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import java.io.Serializable;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Tip message packets: In is a received tip, Out the request that sends one.
 */
public class TipMsgNotification {
	public static class In extends LTNotificationPacket {

		public TipMessage tipMessage = null;

		@Override
		public int getPacketType() {
			return 24;
		}

		@Override
		public boolean parse(Element elMsg) {
			// parse returns true whatever the parser yields, so callers must check getTipMessage
			// for a usable result.
			tipMessage = MessageXmlParser.parseTipMessage(elMsg);
			return true;
		}

		public TipMessage getTipMessage() {
			return tipMessage;
		}

	}

	public static class Out extends LTSocketPacket implements Serializable{
		private static final long serialVersionUID = 1L;
		public TipMessage tipMessage;

		public Out(TipMessage tipMessage) {
			this.tipMessage = tipMessage;
		}

		@Override
		public byte[] encode() {
			Document document = DocumentHelper.createDocument();
			Element message = document.addElement("message");
			message.addAttribute("type", "notification");
			message.addAttribute("module", "MID_IMEXT");
			Element tip = message.addElement("tip");
			// The TipMessage passed to the constructor must be non-null, since encode dereferences
			// it directly.
			tip.addAttribute("to", tipMessage.getTo());
			tip.addAttribute("from", tipMessage.getFrom());
			tip.addAttribute("type", tipMessage.getType());
			// A null or empty action is written as an empty attribute instead of being left out.
			tip.addAttribute("action", TextUtils.isEmpty(tipMessage.getAction()) ? "" : tipMessage.getAction());

			return DocHelper.documentToBytes(document);
		}
	}
}
