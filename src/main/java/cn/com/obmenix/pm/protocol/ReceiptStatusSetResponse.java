/*
 * Response packet for a receipt-status set request; handle takes no action on the reply.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import org.dom4j.Element;

public class ReceiptStatusSetResponse extends LTResponsePacket {

	public ReceiptStatusSetResponse(Element el) {
		super(el);
	}

	@Override
	public void handle() {
		// do nothing
	}

}
