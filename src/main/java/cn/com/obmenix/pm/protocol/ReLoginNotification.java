/*
 * Notification packet of packet type 13 that carries no payload fields.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import org.dom4j.Element;

public class ReLoginNotification extends LTNotificationPacket {

	@Override
	public int getPacketType() {
		return 13;
	}

	/**
	 * Reads nothing from the element and always reports success.
	 */
	@Override
	public boolean parse(Element elMsg) {
		return true;
	}

}
