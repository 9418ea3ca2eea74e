/*
 * Socket packet that tells the MID_ONLINE module a user is online, or offline when offline is set,
 * on the android platform.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ReportOnlineRequest extends LTSocketPacket {

	/**
	 * 用户ID
	 */
	public String userId;

	/**
	 * Chooses the child element name in encode. The single-argument constructor leaves it false,
	 * so that form always reports online.
	 */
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

	public ReportOnlineRequest(String userId, boolean offLine) {
		this.offline = offLine;
		this.userId = userId;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.createDocument();
		Element body = document.addElement("message");
		body.addAttribute("type", "request");
		body.addAttribute("module", "MID_ONLINE");
		body.addAttribute("seq", getSeq());
		// The from address joins the user id and the platform with a slash; for example, user 1001
		// gives 1001/android.
		body.addAttribute("from", String.format("%s/%s", userId, "android"));

		Element el = body.addElement(offline ? "offline" : "online");
		el.addAttribute("id", userId);
		el.addAttribute("platform", "android");

		return DocHelper.documentToBytes(document);
	}
}
