package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RTCOkNotification$Out extends LTSocketPacket {

	public RTCOk ok;
	public String to;

	public RTCOkNotification$Out(RTCOk ok, String to) {
		this.ok = ok;
		this.to = to;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		// message
		Element xmlOk = document.e0("message");
		xmlOk.Q0("type", "notification");
		xmlOk.Q0("module", "MID_RTC");
		// This to addresses the message. The ok's own to is written separately below.
		xmlOk.Q0("to", to);

		// ok
		Element xmlRTCOk = xmlOk.e0("ok");
		xmlRTCOk.Q0("id", this.ok.getId());
		xmlRTCOk.Q0("from", this.ok.getFrom());
		xmlRTCOk.Q0("to", this.ok.getTo());

		// audio
		RTCAudioParam audioParams = this.ok.getAudio();
		Element xmlRTCOk_audio = xmlRTCOk.e0("audio");
		// recv
		xmlRTCOk_audio.Q0("recv", audioParams.getRecv() ? "1" : "0");
		// send
		xmlRTCOk_audio.Q0("send", audioParams.getSend() ? "1" : "0");

		// video
		if (this.ok.getVideo() != null) {
			// The video element is written only when the ok carries video params.
			RTCVideoParam videoParams = this.ok.getVideo();
			Element xmlRTCOk_video = xmlRTCOk.e0("video");
			// recv
			xmlRTCOk_video.Q0("recv", videoParams.getAudioEnabled() ? "1" : "0");
			// send
			xmlRTCOk_video.Q0("send", videoParams.getVideoEnabled() ? "1" : "0");
		}

		return DocHelper.documentToBytes(document);
	}

}
