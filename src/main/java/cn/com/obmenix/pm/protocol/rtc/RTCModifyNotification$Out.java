package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RTCModifyNotification$Out extends LTSocketPacket {

	public RTCModify modify;
	public String to;

	public RTCModifyNotification$Out(RTCModify modify, String to) {
		this.modify = modify;
		this.to = to;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		// message
		Element xmlModify = document.e0("message");
		xmlModify.Q0("type", "notification");
		xmlModify.Q0("module", "MID_RTC");
		// This to addresses the message. The modify's own to is written separately below.
		xmlModify.Q0("to", to);

		// modify
		Element xmlRTCModify = xmlModify.e0("modify");
		xmlRTCModify.Q0("id", this.modify.getId());
		xmlRTCModify.Q0("from", this.modify.getFrom());
		xmlRTCModify.Q0("to", this.modify.getTo());

		// audio
		RTCAudioParam audioParams = this.modify.getAudio();
		Element xmlModify_audio = xmlRTCModify.e0("audio");
		// recv
		xmlModify_audio.Q0("recv", audioParams.getRecv() ? "1" : "0");
		// send
		xmlModify_audio.Q0("send", audioParams.getSend() ? "1" : "0");

		// video
		if (this.modify.getVideo() != null) {
			// The video element is written only when the modify carries video params.
			RTCVideoParam videoParams = this.modify.getVideo();
			Element xmlModify_video = xmlRTCModify.e0("video");
			// recv
			xmlModify_video.Q0("recv", videoParams.getAudioEnabled() ? "1" : "0");
			// send
			xmlModify_video.Q0("send", videoParams.getVideoEnabled() ? "1" : "0");
		}

		return DocHelper.documentToBytes(document);
	}

}
