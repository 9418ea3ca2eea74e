package cn.com.obmenix.pm.protocol.rtc;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import com.yuyh.library.utils.StringUtils;

import org.dom4j.Element;

import timber.log.Timber;

public class RTCModifyNotification$In extends LTNotificationPacket {

	public RTCModify modify;

	public RTCModify getModify() {
		return this.modify;
	}

	@Override
	public int getPacketType() {
		return 34;
	}

	@Override
	public boolean parse(Element element) {
		// id, from and to are all required. Parse stops at the first one that fails the check and
		// leaves modify null.
		String id = element.B("id");
		if (StringUtils.c(id)) {
			Timber.a("RTCModifyNotification").a("in parse: id is empty");
			return false;
		}

		String from = element.B("from");
		if (StringUtils.c(from)) {
			Timber.a("RTCModifyNotification").a("in parse: from is empty");
			return false;
		}

		String to = element.B("to");
		if (StringUtils.c(to)) {
			Timber.a("RTCModifyNotification").a("in parse: to is empty");
			return false;
		}

		this.modify = new RTCModify(id, from, to);

		// audio
		Element audioParamElement = element.O0("audio");
		if (audioParamElement != null) {
			RTCAudioParam audioParams = new RTCAudioParam();
			String recvString = audioParamElement.B("recv");
			String sendString = audioParamElement.B("send");
			// Only the exact value "1" counts as true. A missing value gives false.
			audioParams.setRecv(TextUtils.equals("1", recvString));
			audioParams.setSend(TextUtils.equals("1", sendString));
			this.modify.setAudio(audioParams);
		}

		// video
		Element videoParamElement = element.O0("video");
		if (videoParamElement != null) {
			RTCVideoParam videoParams = new RTCVideoParam();
			String recvString = videoParamElement.B("recv");
			String sendString = videoParamElement.B("send");
			// recv maps to audioEnabled and send to videoEnabled, matching how the Out class
			// writes them.
			videoParams.setAudioEnabled(TextUtils.equals("1", recvString));
			videoParams.setVideoEnabled(TextUtils.equals("1", sendString));
			this.modify.setVideo(videoParams);
		}
		// origin is set only after every required field has passed, from the packet-level
		// getFrom().
		this.modify.setOrigin(getFrom());

		return true;
	}

}
