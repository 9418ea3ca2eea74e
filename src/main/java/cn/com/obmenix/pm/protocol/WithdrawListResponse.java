/*
 * Response packet that turns each withdraw child of the withdraws element into a Withdraw record.
 * Each record is appended to the withdraws list, which getWithdraws returns.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * 撤回列表响应
 */
public class WithdrawListResponse extends LTResponsePacket {
	public List<Withdraw> withdraws = new ArrayList<>();

	public WithdrawListResponse(Element body) {
		super(body);
	}

	@Override
	public void handle() {
		Element rootWithdraw = element.element("withdraws");
		// A reply without a withdraws element leaves the list empty.
		if (rootWithdraw == null) {
			return;
		}
		Iterator<?> results = rootWithdraw.elementIterator("withdraw");
		while (results.hasNext()) {
			Element elWithDraw = (Element) results.next();
			Withdraw withdraw = new Withdraw();
			withdraw.type = elWithDraw.attributeValue("type");
			String to = elWithDraw.attributeValue("to");
			withdraw.timestamp = elWithDraw.attributeValue("timestamp");
			withdraw.from = elWithDraw.attributeValue("from");
			withdraw.id = elWithDraw.attributeValue("id");
			withdraw.uuid = elWithDraw.attributeValue("uuid");
			// The to attribute is reduced to the first element that ProtocolUtil.splitAddress
			// returns, while from is kept as sent.
			withdraw.to = ProtocolUtil.splitAddress(to)[0];
			withdraws.add(withdraw);
		}
	}

	public List<Withdraw> getWithdraws() {
		return withdraws;
	}

	/**
	 * Plain holder for one withdrawn message's attributes, all kept as strings.
	 */
	public static class Withdraw {
		public String type;
		public String to;
		public String timestamp;
		public String from;
		public String id;
		public String uuid;
	}
}
