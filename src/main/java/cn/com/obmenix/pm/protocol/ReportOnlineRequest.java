package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This extends LTSocketPacket rather than LTRequestPacket, but still stamps a seq.
 */
public class ReportOnlineRequest extends LTSocketPacket {

	/**
	 * 用户ID
	 */
	public String userId;

	public boolean offline = false;

	/**
	 * 构造
	 * 
	 * @param userId
	 *            ：用户ID
	 */
	public ReportOnlineRequest(String userId) {
		this.userId = userId;
	}

	/**
	 * The one-argument constructor leaves offline false, so it always reports online.
	 */
	public ReportOnlineRequest(String userId, boolean offLine) {
		this.offline = offLine;
		this.userId = userId;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		Element body = document.e0("message");
		body.Q0("type", "request");
		body.Q0("module", "MID_ONLINE");
		body.Q0("seq", getSeq());
		// The sender address is the user id plus a fixed "android" suffix, for example "u1" gives
		// "u1/android".
		body.Q0("from", String.format("%s/%s", userId, "android"));

		// The child element's name, not an attribute, tells online from offline.
		Element el = body.e0(offline ? "offline" : "online");
		el.Q0("id", userId);
		el.Q0("platform", "android");

		return DocHelper.documentToBytes(document);
	}
}
