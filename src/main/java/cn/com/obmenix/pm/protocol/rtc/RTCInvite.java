/*
 * Message extending RTCBase with audio and video parameters and a list of org.webrtc ICE server
 * entries. Each is set after construction and is null until then.
 */
package cn.com.obmenix.pm.protocol.rtc;

import java.util.List;

import org.webrtc.PeerConnection;

public class RTCInvite extends RTCBase {

	public RTCAudioParam audio;
	public List<PeerConnection.IceServer> iceServers;
	public RTCVideoParam video;

	/**
	 * Only the video parameter is consulted here. A null video, or one whose audio and video flags
	 * are both false, counts as audio-only, and either flag being true gives false.
	 */
	public boolean isAudioOnly() {
		if (this.video == null) {
			return true;
		} else {
			if (this.video.getAudioEnabled()) {
				return false;
			} else if (this.video.getVideoEnabled()) {
				return false;
			} else {
				return true;
			}
		}
	}

	public RTCInvite(String id, String from, String to) {
		super(id, from, to);
	}

	public RTCAudioParam getAudio() {
		return audio;
	}

	public List<PeerConnection.IceServer> getIceServers() {
		return this.iceServers;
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
