/*
 * Converts RTC modify notifications between dom4j XML and an RTCModify. In.parse requires id, from
 * and to on the modify element, then reads optional audio and video flags, where only the value
 * "1" counts as true. It sets the origin last, from the packet's sender. Out.encode wraps the
 * modify in a notification message for module MID_RTC that is addressed by a separate to, and it
 * writes audio always and video only when present.
 */
package cn.com.obmenix.pm.protocol.rtc;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;
import com.yuyh.library.utils.StringUtils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import timber.log.Timber;

/**
 * RTC modify packets (module MID_RTC): In is the received notification, Out the one sent.
 */
public class RTCModifyNotification {
	public static class In extends LTNotificationPacket {

		/**
		 * Null until parse succeeds.
		 */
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
			// A missing or blank id, from or to is logged and ends parsing with false, and modify
			// then stays null.
			String id = element.attributeValue("id");
			if (StringUtils.isBlank(id)) {
				Timber.tag("RTCModifyNotification").d("in parse: id is empty");
				return false;
			}

			String from = element.attributeValue("from");
			if (StringUtils.isBlank(from)) {
				Timber.tag("RTCModifyNotification").d("in parse: from is empty");
				return false;
			}

			String to = element.attributeValue("to");
			if (StringUtils.isBlank(to)) {
				Timber.tag("RTCModifyNotification").d("in parse: to is empty");
				return false;
			}

			this.modify = new RTCModify(id, from, to);

			// audio
			Element audioParamElement = element.element("audio");
			if (audioParamElement != null) {
				RTCAudioParam audioParams = new RTCAudioParam();
				String recvString = audioParamElement.attributeValue("recv");
				String sendString = audioParamElement.attributeValue("send");
				// recv="1" with send="0" gives receive on and send off; an absent attribute counts
				// as off.
				audioParams.setRecv(TextUtils.equals("1", recvString));
				audioParams.setSend(TextUtils.equals("1", sendString));
				this.modify.setAudio(audioParams);
			}

			// video
			Element videoParamElement = element.element("video");
			if (videoParamElement != null) {
				RTCVideoParam videoParams = new RTCVideoParam();
				String recvString = videoParamElement.attributeValue("recv");
				String sendString = videoParamElement.attributeValue("send");
				// recv feeds the audio-enabled flag and send the video-enabled flag, the same
				// pairing Out.encode uses when it writes them.
				videoParams.setAudioEnabled(TextUtils.equals("1", recvString));
				videoParams.setVideoEnabled(TextUtils.equals("1", sendString));
				this.modify.setVideo(videoParams);
			}
			// The origin is LTNotificationPacket.getFrom(), the sender of the enclosing packet,
			// kept apart from the from attribute read above.
			this.modify.setOrigin(getFrom());

			return true;
		}

	}

	public static class Out extends LTSocketPacket {

		public RTCModify modify;
		/**
		 * Routing target for the outer message element; the modify's own to attribute is written
		 * separately from RTCModify.getTo().
		 */
		public String to;

		public Out(RTCModify modify, String to) {
			this.modify = modify;
			this.to = to;
		}

		@Override
		public byte[] encode() {
			Document document = DocumentHelper.createDocument();
			// message
			Element xmlModify = document.addElement("message");
			xmlModify.addAttribute("type", "notification");
			xmlModify.addAttribute("module", "MID_RTC");
			xmlModify.addAttribute("to", to);

			// modify
			Element xmlRTCModify = xmlModify.addElement("modify");
			xmlRTCModify.addAttribute("id", this.modify.getId());
			xmlRTCModify.addAttribute("from", this.modify.getFrom());
			xmlRTCModify.addAttribute("to", this.modify.getTo());

			// audio
			RTCAudioParam audioParams = this.modify.getAudio();
			Element xmlModify_audio = xmlRTCModify.addElement("audio");
			// recv
			xmlModify_audio.addAttribute("recv", audioParams.getRecv() ? "1" : "0");
			// send
			xmlModify_audio.addAttribute("send", audioParams.getSend() ? "1" : "0");

			// video
			if (this.modify.getVideo() != null) {
				// Video is optional: when it is absent no video element is written.
				RTCVideoParam videoParams = this.modify.getVideo();
				Element xmlModify_video = xmlRTCModify.addElement("video");
				// recv
				xmlModify_video.addAttribute("recv", videoParams.getAudioEnabled() ? "1" : "0");
				// send
				xmlModify_video.addAttribute("send", videoParams.getVideoEnabled() ? "1" : "0");
			}

			return DocHelper.documentToBytes(document);
		}

	}
}
