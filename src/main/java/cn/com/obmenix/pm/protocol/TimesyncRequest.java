/*
 * Request packet of type 2 that asks the base module for time synchronisation. Its body is just an
 * empty timesync element under a request message carrying the sequence value.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 时间同步协议请求包
 */
public class TimesyncRequest extends LTRequestPacket {
	@Override
	public byte[] encode() {
		Document document = DocumentHelper.createDocument();
		Element body = document.addElement("message");
		body.addAttribute("type", "request");
		body.addAttribute("module", "base");
		body.addAttribute("seq", getSeq());

		body.addElement("timesync");
		return DocHelper.documentToBytes(document);
	}

	@Override
	public int getPacketType() {
		return 2;
	}
}
