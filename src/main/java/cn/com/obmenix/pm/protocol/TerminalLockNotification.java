package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TerminalLockNotification extends LTSocketPacket {
	// 用户ID
	public String userId;

	public TerminalLockNotification(String userId) {
		this.userId = userId;
	}

	/**
	 * This matches TerminalExitNotification except for the event name "terminal_lock". The target
	 * is the same "userId/computer" address and there is no seq.
	 */
	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		Element message = document.e0("message");
		message.Q0("type", "notification");
		message.Q0("module", "CLIENTPUSH");
		message.Q0("to", userId + "/computer");
		Element notice = message.e0("notice");
		notice.Q0("event", "terminal_lock");
		return DocHelper.documentToBytes(document);
	}
}
