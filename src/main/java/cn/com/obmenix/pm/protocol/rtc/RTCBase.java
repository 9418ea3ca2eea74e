/*
 * Common base for the RTC message types. It holds the id, sender and recipient given at
 * construction, plus an origin that stays null until setOrigin is called.
 */
package cn.com.obmenix.pm.protocol.rtc;

public class RTCBase {

	public String from;
	public String id;
	public String origin;
	public String to;

	public RTCBase(String id, String from, String to) {
		this.id = id;
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	public String getOrigin() {
		return origin;
	}

	public String getTo() {
		return to;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

}
