/*
 * Request packet that reports a message timestamp in a MID_MSG msg element of type report. It
 * reports packet type 13 and is marked as not retryable.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ReportMsgTimeRequest extends LTRequestPacket {
	public String timestamp;

	public ReportMsgTimeRequest(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.createDocument();
		Element body = document.addElement("message");
		body.addAttribute("type", "request");
		body.addAttribute("module", "MID_MSG");
		body.addAttribute("seq", getSeq());

		Element msg = body.addElement("msg");
		msg.addAttribute("type", "report");
		// The ts attribute is written only when timestamp is neither null nor empty, so a blank
		// report sends just the type.
		if (!TextUtils.isEmpty(timestamp)) {
			msg.addAttribute("ts", timestamp);
		}
		return DocHelper.documentToBytes(document);
	}

	@Override
	public boolean isRetryable() {
		return false;
	}

	@Override
	public int getPacketType() {
		return 13;
	}

}
