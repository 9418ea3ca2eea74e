package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.bean.TipMessage;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import org.dom4j.Element;

public class TipMsgNotification$In extends LTNotificationPacket {

	public TipMessage tipMessage = null;

	@Override
	public int getPacketType() {
		return 24;
	}

	/**
	 * Building the TipMessage is left to MessageXmlParser, and parse always returns true whatever
	 * it yields.
	 */
	@Override
	public boolean parse(Element elMsg) {
		tipMessage = MessageXmlParser.parseTipMessage(elMsg);
		return true;
	}

	public TipMessage getTipMessage() {
		return tipMessage;
	}

}
