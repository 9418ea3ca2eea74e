/*
 * Message extending RTCBase with a single candidate string, which is null until setCandidate is
 * called.
 */
package cn.com.obmenix.pm.protocol.rtc;

public class RTCIceCandidate extends RTCBase {

	public String candidate;

	public RTCIceCandidate(String id, String from, String to) {
		super(id, from, to);
	}

	public String getCandidate() {
		return candidate;
	}

	public void setCandidate(String candidate) {
		this.candidate = candidate;
	}

}
