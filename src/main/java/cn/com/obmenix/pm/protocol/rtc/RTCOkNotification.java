/*
 * Converts RTC ok notifications between dom4j XML and an RTCOk. In.parse rejects an ok element
 * that lacks id, from or to, then reads optional audio and video flags and builds ICE servers from
 * a parameter element. All servers share one username and credential, and a configured rtc_turn
 * value replaces each url. The origin is set last, from the packet's sender. Out.encode wraps the
 * ok in a notification message for module MID_RTC with a routing to, writing audio always, video
 * only when set, and no parameter element.
 */
package cn.com.obmenix.pm.protocol.rtc;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.webrtc.PeerConnection;

import timber.log.Timber;

/**
 * RTC ok packets (module MID_RTC): In is the received notification, Out the one sent.
 */
public class RTCOkNotification {
	public static class In extends LTNotificationPacket {

		/**
		 * Null until parse succeeds.
		 */
		public RTCOk ok;

		public RTCOk getOk() {
			return this.ok;
		}

		@Override
		public int getPacketType() {
			return 32;
		}

		@Override
		public boolean parse(Element element) {
			// The attributes are checked in the order id, from, to; the first one that is missing
			// or blank is logged and parse returns false.
			String id = element.attributeValue("id");
			if (StringUtils.isBlank(id)) {
				Timber.tag("RTCOkNotification").d("in parse: id is empty");
				return false;
			}

			String from = element.attributeValue("from");
			if (StringUtils.isBlank(from)) {
				Timber.tag("RTCOkNotification").d("in parse: from is empty");
				return false;
			}

			String to = element.attributeValue("to");
			if (StringUtils.isBlank(to)) {
				Timber.tag("RTCOkNotification").d("in parse: to is empty");
				return false;
			}

			this.ok = new RTCOk(id, from, to);

			// audio
			Element audioParamElement = element.element("audio");
			if (audioParamElement != null) {
				RTCAudioParam audioParams = new RTCAudioParam();
				String recvString = audioParamElement.attributeValue("recv");
				String sendString = audioParamElement.attributeValue("send");
				// Matching is exact on "1": recv="1" with send="0" gives receive on and send off,
				// and an absent attribute is off.
				audioParams.setRecv(TextUtils.equals("1", recvString));
				audioParams.setSend(TextUtils.equals("1", sendString));
				this.ok.setAudio(audioParams);
			}

			// video
			Element videoParamElement = element.element("video");
			if (videoParamElement != null) {
				RTCVideoParam videoParams = new RTCVideoParam();
				String recvString = videoParamElement.attributeValue("recv");
				String sendString = videoParamElement.attributeValue("send");
				// recv goes to the audio-enabled flag and send to the video-enabled flag, the same
				// pairing Out.encode uses.
				videoParams.setAudioEnabled(TextUtils.equals("1", recvString));
				videoParams.setVideoEnabled(TextUtils.equals("1", sendString));
				this.ok.setVideo(videoParams);
			}

			// parameter
			Element parameterElement = element.element("parameter");
			if (parameterElement != null) {
				Element urls = parameterElement.element("urls");

				List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();

				Element xmlUsername = parameterElement.element("username");
				Element xmlCredential = parameterElement.element("credential");

				// Absent username or credential elements give empty strings, and every server
				// built below uses them.
				String username = xmlUsername != null ? xmlUsername.getText() : "";
				String credential = xmlCredential != null ? xmlCredential.getText() : "";

				// No urls element means no ICE list is set; a urls element with no url children
				// sets an empty list.
				if (urls != null) {
					for (Element url : urls.elements("url")) {
						String urlHost = url.getText();
						// a configured TURN server replaces every advertised url
						String turnServer = PmApp.getInstance().getConfigValue("rtc_turn");
						if (!StringUtils.isEmpty(turnServer)) {
							urlHost = turnServer;
						}

						PeerConnection.IceServer iceServer = new PeerConnection.IceServer(urlHost, username, credential);
						iceServers.add(iceServer);
					}

					this.ok.setIceServers(iceServers);
				}
			}
			// The origin is the enclosing packet's sender from LTNotificationPacket.getFrom(),
			// kept apart from the from attribute.
			this.ok.setOrigin(getFrom());

			return true;
		}

	}

	public static class Out extends LTSocketPacket {

		public RTCOk ok;
		/**
		 * Routing target for the outer message element, separate from the ok's own to attribute.
		 */
		public String to;

		public Out(RTCOk ok, String to) {
			this.ok = ok;
			this.to = to;
		}

		@Override
		public byte[] encode() {
			Document document = DocumentHelper.createDocument();
			// message
			Element xmlOk = document.addElement("message");
			xmlOk.addAttribute("type", "notification");
			xmlOk.addAttribute("module", "MID_RTC");
			xmlOk.addAttribute("to", to);

			// ok
			Element xmlRTCOk = xmlOk.addElement("ok");
			xmlRTCOk.addAttribute("id", this.ok.getId());
			xmlRTCOk.addAttribute("from", this.ok.getFrom());
			xmlRTCOk.addAttribute("to", this.ok.getTo());

			// audio
			RTCAudioParam audioParams = this.ok.getAudio();
			Element xmlRTCOk_audio = xmlRTCOk.addElement("audio");
			// recv
			xmlRTCOk_audio.addAttribute("recv", audioParams.getRecv() ? "1" : "0");
			// send
			xmlRTCOk_audio.addAttribute("send", audioParams.getSend() ? "1" : "0");

			// video
			if (this.ok.getVideo() != null) {
				// Video is optional: without it no video element is written, and a receiver's
				// In.parse leaves video unset.
				RTCVideoParam videoParams = this.ok.getVideo();
				Element xmlRTCOk_video = xmlRTCOk.addElement("video");
				// recv
				xmlRTCOk_video.addAttribute("recv", videoParams.getAudioEnabled() ? "1" : "0");
				// send
				xmlRTCOk_video.addAttribute("send", videoParams.getVideoEnabled() ? "1" : "0");
			}

			return DocHelper.documentToBytes(document);
		}

	}
}
