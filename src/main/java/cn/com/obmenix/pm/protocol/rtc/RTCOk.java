/*
 * Message extending RTCBase with the same audio, video and ICE server fields as RTCInvite, all
 * null until set.
 */
package cn.com.obmenix.pm.protocol.rtc;

import java.util.List;

import org.webrtc.PeerConnection;

public class RTCOk extends RTCBase {

	public RTCAudioParam audio;
	public List<PeerConnection.IceServer> iceServers;
	public RTCVideoParam video;

	public RTCOk(String id, String from, String to) {
		super(id, from, to);
	}

	public RTCAudioParam getAudio() {
		return audio;
	}

	/**
	 * Returns the stored list itself, so changes made through the returned list are visible in
	 * this message.
	 */
	public List<PeerConnection.IceServer> getIceServers() {
		return iceServers;
	}

	public RTCVideoParam getVideo() {
		return video;
	}

	public void setAudio(RTCAudioParam audio) {
		this.audio = audio;
	}

	public void setIceServers(List<PeerConnection.IceServer> iceServers) {
		this.iceServers = iceServers;
	}

	public void setVideo(RTCVideoParam video) {
		this.video = video;
	}

}
