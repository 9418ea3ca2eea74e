package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RTCInviteNotification$Out extends LTSocketPacket {

	public RTCInvite invite;

	public RTCInviteNotification$Out(RTCInvite invite) {
		this.invite = invite;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		// message
		Element xmlInvite = document.e0("message");
		// Unlike the other Out packets, no message-level to is written. The target appears only as
		// the invite's own to.
		xmlInvite.Q0("type", "notification");
		xmlInvite.Q0("module", "MID_RTC");

		// invite
		Element xmlRTCInvite = xmlInvite.e0("invite");
		xmlRTCInvite.Q0("id", invite.getId());
		xmlRTCInvite.Q0("from", invite.getFrom());
		xmlRTCInvite.Q0("to", invite.getTo());

		// audio
		RTCAudioParam audioParams = invite.getAudio();
		Element xmlInvite_audio = xmlRTCInvite.e0("audio");
		// recv
		xmlInvite_audio.Q0("recv", audioParams.getRecv() ? "1" : "0");
		// send
		xmlInvite_audio.Q0("send", audioParams.getSend() ? "1" : "0");

		// video
		if (invite.getVideo() != null) {
			// Video is written only when present. A receiver without it reads the invite as
			// audio-only.
			RTCVideoParam videoParams = invite.getVideo();
			Element xmlInvite_video = xmlRTCInvite.e0("video");
			// recv
			xmlInvite_video.Q0("recv", videoParams.getAudioEnabled() ? "1" : "0");
			// send
			xmlInvite_video.Q0("send", videoParams.getVideoEnabled() ? "1" : "0");
		}

		return DocHelper.documentToBytes(document);
	}

}
