/*
 * Message type that adds nothing to RTCBase, carrying only its id, from and to values.
 */
package cn.com.obmenix.pm.protocol.rtc;

public class RTCAck extends RTCBase {
	public RTCAck(String id, String from, String to) {
		super(id, from, to);
	}
}
