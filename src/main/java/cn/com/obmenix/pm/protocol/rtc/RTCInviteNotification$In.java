package cn.com.obmenix.pm.protocol.rtc;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.webrtc.PeerConnection;

import timber.log.Timber;

public class RTCInviteNotification$In extends LTNotificationPacket {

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
		// id, from and to are all required. Parse stops at the first one that fails the check and
		// leaves invite null.
		String id = element.B("id");
		if (StringUtils.c(id)) {
			Timber.a("RTCInviteNotification").a("in parse: id is empty");
			return false;
		}

		String from = element.B("from");
		if (StringUtils.c(from)) {
			Timber.a("RTCInviteNotification").a("in parse: from is empty");
			return false;
		}

		String to = element.B("to");
		if (StringUtils.c(to)) {
			Timber.a("RTCInviteNotification").a("in parse: to is empty");
			return false;
		}

		this.invite = new RTCInvite(id, from, to);
		// origin is set before the optional parts are parsed and takes the packet-level getFrom().
		this.invite.setOrigin(getFrom());

		// audio
		Element audioParamElement = element.O0("audio");
		if (audioParamElement != null) {
			RTCAudioParam audioParams = new RTCAudioParam();
			String recvString = audioParamElement.B("recv");
			String sendString = audioParamElement.B("send");
			// Only the exact value "1" counts as true. "true", "01" or a missing value all give
			// false.
			audioParams.setRecv(TextUtils.equals("1", recvString));
			audioParams.setSend(TextUtils.equals("1", sendString));
			this.invite.setAudio(audioParams);
		}

		// video
		Element videoParamElement = element.O0("video");
		if (videoParamElement != null) {
			RTCVideoParam videoParams = new RTCVideoParam();
			String recvString = videoParamElement.B("recv");
			String sendString = videoParamElement.B("send");
			// Video recv is stored as audioEnabled and send as videoEnabled. The Out classes write
			// them back the same way.
			videoParams.setAudioEnabled(TextUtils.equals("1", recvString));
			videoParams.setVideoEnabled(TextUtils.equals("1", sendString));
			this.invite.setVideo(videoParams);
		}

		// parameter
		Element parameterElement = element.O0("parameter");
		if (parameterElement != null) {
			Element urls = parameterElement.O0("urls");

			List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();

			// Every server built below shares this one username and credential.
			Element xmlUsername = parameterElement.O0("username");
			Element xmlCredential = parameterElement.O0("credential");

			String username = xmlUsername.h();
			String credential = xmlCredential.h();

			if (urls != null) {
				for (Element url : urls.E0("url")) {
					String urlHost = url.h();
					// a configured TURN server replaces every advertised url
					String turnServer = PmApp.getInstance().getConfigValue("rtc_turn");
					// The config is read once per url, so with rtc_turn set, three advertised urls
					// give three identical servers.
					if (!StringUtils.b(turnServer)) {
						urlHost = turnServer;
					}
					PeerConnection.IceServer iceServer = new PeerConnection.IceServer(urlHost, username, credential);
					iceServers.add(iceServer);
				}

				// Set only when urls is present. With no url entries the invite gets an empty list
				// rather than null.
				this.invite.setIceServers(iceServers);
			}
		}

		return true;
	}

}
