package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TerminalExitNotification extends LTSocketPacket {
	// 用户ID
	public String userId;

	public TerminalExitNotification(String userId) {
		this.userId = userId;
	}

	/**
	 * No seq is written. The notice goes to the user's "computer" address, for example "u1" gives
	 * "u1/computer". A null userId becomes "null/computer".
	 */
	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		Element message = document.e0("message");
		message.Q0("type", "notification");
		message.Q0("module", "CLIENTPUSH");
		message.Q0("to", userId + "/computer");
		Element notice = message.e0("notice");
		notice.Q0("event", "terminal_exit");
		return DocHelper.documentToBytes(document);
	}
}
