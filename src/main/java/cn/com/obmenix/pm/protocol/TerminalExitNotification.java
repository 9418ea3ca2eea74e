/*
 * Client-push notification that sends a terminal_exit event to the user's computer terminal. It
 * carries no sequence value.
 */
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

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.createDocument();
		Element message = document.addElement("message");
		message.addAttribute("type", "notification");
		message.addAttribute("module", "CLIENTPUSH");
		// For user 1001 the target is 1001/computer; a null userId gives null/computer through
		// string concatenation.
		message.addAttribute("to", userId + "/computer");
		Element notice = message.addElement("notice");
		notice.addAttribute("event", "terminal_exit");
		return DocHelper.documentToBytes(document);
	}
}
