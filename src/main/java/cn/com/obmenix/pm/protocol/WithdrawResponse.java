/*
 * Response packet that reads the withdraw child of the reply into type, from, to, timestamp, id
 * and uuid fields. If that child is missing, handle logs a debug message and returns before any
 * field is assigned.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import org.dom4j.Element;

import timber.log.Timber;

public class WithdrawResponse extends LTResponsePacket {

	public String type;

	public String from;

	public String to;

	public String timestamp;

	public String id;

	public String uuid;

	public WithdrawResponse(Element body) {
		super(body);
	}

	@Override
	public void handle() {
		Element elWithDraw = element.element("withdraw");
		if (elWithDraw == null) {
			Timber.tag("WithdrawResponse").d("withdraw 节点不存在");
			return;
		} else if (!"withdraw".equals(elWithDraw.getName())) {
			Timber.tag("WithdrawResponse").d("withdraw 节点名错误");
			return;
		}
		type = elWithDraw.attributeValue("type");
		String toNet = elWithDraw.attributeValue("to");
		timestamp = elWithDraw.attributeValue("timestamp");
		from = elWithDraw.attributeValue("from");
		id = elWithDraw.attributeValue("id");
		uuid = elWithDraw.attributeValue("uuid");
		// The field to keeps only the first element that ProtocolUtil.splitAddress returns, the
		// same way the withdraw notification and the list response treat the target.
		to = ProtocolUtil.splitAddress(toNet)[0];

	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getType() {
		return type;
	}

	public String getUuid() {
		return uuid;
	}

	public String getId() {
		return id;
	}
}
