package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import com.yuyh.library.utils.StringUtils;

import org.dom4j.Element;

import timber.log.Timber;

public class RTCByeNotification$In extends LTNotificationPacket {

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
		// id, from and to are all required. Parse stops at the first one that fails the check and
		// leaves bye null.
		String id = element.B("id");
		if (StringUtils.c(id)) {
			Timber.a("RTCByeNotification").a("in parse: id is empty");
			return false;
		}

		String from = element.B("from");
		if (StringUtils.c(from)) {
			Timber.a("RTCByeNotification").a("in parse: from is empty");
			return false;
		}

		String to = element.B("to");
		if (StringUtils.c(to)) {
			Timber.a("RTCByeNotification").a("in parse: to is empty");
			return false;
		}

		this.bye = new RTCBye(id, from, to);

		// reason
		Element reason = element.O0("reason");
		// Without a reason, the bye keeps a null reason and description. An unrecognised type also
		// leaves the reason null.
		if (reason != null) {
			String reasonType = reason.B("type");
			bye.setReasonType(reasonType);

			String description = reason.B("desc");
			bye.setDescription(description);
		}

		this.bye.setOrigin(getFrom());

		return true;
	}

}
