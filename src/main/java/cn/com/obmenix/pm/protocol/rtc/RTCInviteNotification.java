/*
 * Converts RTC invite notifications between dom4j XML and an RTCInvite. In.parse reads an invite
 * element: it rejects one that lacks id, from or to, then fills optional audio and video flags and
 * a list of ICE servers built from a parameter element. Out.encode goes the other way, wrapping
 * the invite in a message element of type notification for module MID_RTC. It writes audio always,
 * video only when set, and no parameter element. On both sides a flag is "1" for true and "0" for
 * false.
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
 * RTC invite packets (module MID_RTC): In is the received notification, Out the one sent.
 */
public class RTCInviteNotification {
	public static class In extends LTNotificationPacket {

		/**
		 * Null until parse succeeds; it stays null when parse returns false.
		 */
		public RTCInvite invite;

		public RTCInvite getInvite() {
			return this.invite;
		}

		@Override
		public int getPacketType() {
			return 30;
		}

		@Override
		public boolean parse(Element element) {
			// Each of id, from and to must be present and not blank, or parsing stops with false
			// before any RTCInvite exists.
			String id = element.attributeValue("id");
			if (StringUtils.isBlank(id)) {
				Timber.tag("RTCInviteNotification").d("in parse: id is empty");
				return false;
			}

			String from = element.attributeValue("from");
			if (StringUtils.isBlank(from)) {
				Timber.tag("RTCInviteNotification").d("in parse: from is empty");
				return false;
			}

			String to = element.attributeValue("to");
			if (StringUtils.isBlank(to)) {
				Timber.tag("RTCInviteNotification").d("in parse: to is empty");
				return false;
			}

			this.invite = new RTCInvite(id, from, to);
			// The origin comes from the enclosing packet's sender through
			// LTNotificationPacket.getFrom(), not from the invite's from attribute read above.
			this.invite.setOrigin(getFrom());

			// audio
			Element audioParamElement = element.element("audio");
			if (audioParamElement != null) {
				RTCAudioParam audioParams = new RTCAudioParam();
				String recvString = audioParamElement.attributeValue("recv");
				String sendString = audioParamElement.attributeValue("send");
				// Only the exact string "1" means true, so a missing attribute, "0" or "true" all
				// give false.
				audioParams.setRecv(TextUtils.equals("1", recvString));
				audioParams.setSend(TextUtils.equals("1", sendString));
				this.invite.setAudio(audioParams);
			}

			// video
			Element videoParamElement = element.element("video");
			if (videoParamElement != null) {
				RTCVideoParam videoParams = new RTCVideoParam();
				String recvString = videoParamElement.attributeValue("recv");
				String sendString = videoParamElement.attributeValue("send");
				// recv feeds the audio-enabled flag and send feeds the video-enabled flag;
				// Out.encode writes them back to the same attributes, so a round trip keeps both.
				videoParams.setAudioEnabled(TextUtils.equals("1", recvString));
				videoParams.setVideoEnabled(TextUtils.equals("1", sendString));
				this.invite.setVideo(videoParams);
			}

			// parameter
			Element parameterElement = element.element("parameter");
			if (parameterElement != null) {
				Element urls = parameterElement.element("urls");

				List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();

				Element xmlUsername = parameterElement.element("username");
				Element xmlCredential = parameterElement.element("credential");

				// A missing username or credential becomes an empty string, and every ICE server
				// in the list shares it.
				String username = xmlUsername != null ? xmlUsername.getText() : "";
				String credential = xmlCredential != null ? xmlCredential.getText() : "";

				// Without a urls element no ICE list is set at all; a urls element with no url
				// children sets an empty list.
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

					this.invite.setIceServers(iceServers);
				}
			}

			return true;
		}

	}

	public static class Out extends LTSocketPacket {

		public RTCInvite invite;

		public Out(RTCInvite invite) {
			this.invite = invite;
		}

		@Override
		public byte[] encode() {
			// A fresh document is built on each call, so encode can be called again and each call
			// yields the whole packet.
			Document document = DocumentHelper.createDocument();
			// message
			Element xmlInvite = document.addElement("message");
			xmlInvite.addAttribute("type", "notification");
			xmlInvite.addAttribute("module", "MID_RTC");

			// invite
			Element xmlRTCInvite = xmlInvite.addElement("invite");
			xmlRTCInvite.addAttribute("id", invite.getId());
			xmlRTCInvite.addAttribute("from", invite.getFrom());
			xmlRTCInvite.addAttribute("to", invite.getTo());

			// audio
			RTCAudioParam audioParams = invite.getAudio();
			// The invite's audio must be non-null, because its flags are read without a check and
			// a null audio throws NullPointerException here.
			Element xmlInvite_audio = xmlRTCInvite.addElement("audio");
			// recv
			xmlInvite_audio.addAttribute("recv", audioParams.getRecv() ? "1" : "0");
			// send
			xmlInvite_audio.addAttribute("send", audioParams.getSend() ? "1" : "0");

			// video
			if (invite.getVideo() != null) {
				// Without video no video element is written, and In.parse on the receiving side
				// then leaves video unset.
				RTCVideoParam videoParams = invite.getVideo();
				Element xmlInvite_video = xmlRTCInvite.addElement("video");
				// recv
				xmlInvite_video.addAttribute("recv", videoParams.getAudioEnabled() ? "1" : "0");
				// send
				xmlInvite_video.addAttribute("send", videoParams.getVideoEnabled() ? "1" : "0");
			}

			return DocHelper.documentToBytes(document);
		}

	}
}
