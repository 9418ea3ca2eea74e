/*
 * Response packet for the message-time report; handle ignores the reply body.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import org.dom4j.Element;

public class ReportMsgTimeResponse extends LTResponsePacket {

	public ReportMsgTimeResponse(Element body) {
		super(body);
	}

	@Override
	public void handle() {
		// do nothing
	}

}
