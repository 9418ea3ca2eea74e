package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import com.yuyh.library.utils.StringUtils;

import org.dom4j.Element;

import timber.log.Timber;

public class RTCIceCandidateNotification$In extends LTNotificationPacket {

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
		String id = element.B("id");
		if (StringUtils.c(id)) {
			// This log tag is RTCIceNotification, not the class name.
			Timber.a("RTCIceNotification").a("in parse: id is empty");
			return false;
		}

		String from = element.B("from");
		if (StringUtils.c(from)) {
			Timber.a("RTCIceNotification").a("in parse: from is empty");
			return false;
		}

		String to = element.B("to");
		if (StringUtils.c(to)) {
			Timber.a("RTCIceNotification").a("in parse: to is empty");
			return false;
		}

		// ice candidate
		this.iceCandidate = new RTCIceCandidate(id, from, to);
		// The candidate is taken as element.h() returns it, with no emptiness check, unlike id,
		// from and to.
		this.iceCandidate.setCandidate(element.h());
		this.iceCandidate.setOrigin(getFrom());

		return true;
	}

}
