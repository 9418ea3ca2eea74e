package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import com.yuyh.library.utils.StringUtils;

import org.dom4j.Element;

import timber.log.Timber;

public class RTCAckNotification$In extends LTNotificationPacket {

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
		// id, from and to are all required. Parse stops at the first one that fails the check and
		// leaves ack null.
		String id = element.B("id");
		if (StringUtils.c(id)) {
			Timber.a("RTCAckNotification").a("in parse: id is empty");
			return false;
		}

		String from = element.B("from");
		if (StringUtils.c(from)) {
			Timber.a("RTCAckNotification").a("in parse: from is empty");
			return false;
		}

		String to = element.B("to");
		if (StringUtils.c(to)) {
			Timber.a("RTCAckNotification").a("in parse: to is empty");
			return false;
		}

		this.ack = new RTCAck(id, from, to);
		// origin takes the packet-level getFrom() and is kept apart from the from value in the
		// payload.
		this.ack.setOrigin(getFrom());

		return true;
	}

}
