/*
 * Message extending RTCBase with a free-text description and an RTCReason. The reason can be given
 * at construction, set directly or parsed from a string, and isNoAnswer and isTimeout compare it
 * by identity.
 */
package cn.com.obmenix.pm.protocol.rtc;

public class RTCBye extends RTCBase {
	public String description;
	public RTCReason reason;

	public RTCBye(String id, String from, String to) {
		super(id, from, to);
	}
	
	public RTCBye(String id, String from, String to, RTCReason reason) {
		super(id, from, to);
		this.reason = reason;
	}

	public RTCReason getReason() {
		return reason;
	}

	public boolean isNoAnswer() {
		return RTCReason.NO_ANSWER == this.reason;
	}

	public boolean isTimeout() {
		return RTCReason.TIMEOUT == this.reason;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setReason(RTCReason reason) {
		this.reason = reason;
	}

	/**
	 * Lookup uses the lowercase constant name, so "timeout" sets TIMEOUT. "TIMEOUT" or an unknown
	 * string sets reason to null, which makes both checks return false.
	 */
	public void setReasonType(String reasonType) {
		this.reason = RTCReason.fromString(reasonType);
	}

}
