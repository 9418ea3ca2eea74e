/*
 * Notification packet of type 28 that parses a withdraw event into public fields. It reads the
 * event's type, sender, target, timestamp, id and uuid attributes, which the getters expose.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import org.dom4j.Element;

/**
 * 撤回
 */
public class WithdrawNotification extends LTNotificationPacket {

	public String type;

	public String from2;

	public String to;

	public String timestamp;

	public String id;

	public String uuid;

	@Override
	public int getPacketType() {
		return 28;
	}

	@Override
	public boolean parse(Element elMsg) {
		type = elMsg.attributeValue("type");
		from2 = elMsg.attributeValue("from");
		timestamp = elMsg.attributeValue("timestamp");
		String netTo = elMsg.attributeValue("to");
		id = elMsg.attributeValue("id");
		uuid = elMsg.attributeValue("uuid");
		// Only to is passed through ProtocolUtil.splitAddress, keeping its first element; from2
		// holds the from attribute unchanged.
		to = ProtocolUtil.splitAddress(netTo)[0];
		return true;
	}

	public String getFrom2() {
		return from2;
	}

	public String getTo() {
		return to;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getType() {
		return type;
	}

	public String getUuid() {
		return uuid;
	}

	public String getId() {
		return id;
	}
}
