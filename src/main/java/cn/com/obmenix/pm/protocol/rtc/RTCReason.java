/*
 * Reasons with a static map from each constant's lowercase name to that constant, used to parse
 * reason strings.
 */
package cn.com.obmenix.pm.protocol.rtc;

import java.util.HashMap;
import java.util.Map;

public enum RTCReason {
	NORMAL, ERROR, BUSY, UNSUPPORT, NO_ANSWER, TIMEOUT, OTHER;

	public static final Map<String, RTCReason> reasonsByName = new HashMap<String, RTCReason>();
	static {
		for (RTCReason reason : RTCReason.values()) {
			reasonsByName.put(reason.toString().toLowerCase(), reason);
		}
	}

	/**
	 * Matching is case-sensitive against the lowercase keys, so "busy" gives BUSY while "Busy",
	 * null or unknown names give null.
	 */
	public static RTCReason fromString(String name) {
		return reasonsByName.get(name);
	}
}
