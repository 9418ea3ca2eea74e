/*
 * Message extending RTCBase with audio and video parameters, both null until their setters are
 * called.
 */
package cn.com.obmenix.pm.protocol.rtc;

public class RTCModify extends RTCBase {

	public RTCAudioParam audio;
	public RTCVideoParam video;

	public RTCModify(String id, String from, String to) {
		super(id, from, to);
	}

	public RTCAudioParam getAudio() {
		return audio;
	}

	public RTCVideoParam getVideo() {
		return video;
	}

	public void setAudio(RTCAudioParam audio) {
		this.audio = audio;
	}

	public void setVideo(RTCVideoParam video) {
		this.video = video;
	}

}
