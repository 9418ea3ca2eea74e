/*
 * Request packet of type 15 that asks the MID_IM module to withdraw a message. The message is
 * identified by its timestamp or by its uuid, depending on useUuid.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 消息撤回请求
 */
public class WithdrawRequest extends LTRequestPacket {

	public String type;

	public String timestampOrUuid;

	public String from;

	public String to;

	/**
	 * Selects which attribute timestampOrUuid is written to: uuid when true, timestamp when false.
	 */
	public boolean useUuid;

	public WithdrawRequest(String type, String timestampOrUuid, String from, String to, boolean useUuid) {
		this.type = type;
		this.timestampOrUuid = timestampOrUuid;
		this.from = from;
		this.to = to;
		this.useUuid = useUuid;
	}

	@Override
	public int getPacketType() {
		return 15;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.createDocument();
		Element el = document.addElement("message");
		el.addAttribute("type", "request");
		el.addAttribute("seq", getSeq());
		Element withdraw = el.addElement("withdraw");
		el.addAttribute("module", "MID_IM");
		withdraw.addAttribute("type", type);
		withdraw.addAttribute("from", from);
		// When sender and target match, the target gets a /computer suffix, so from 1001 to 1001
		// sends to 1001/computer; otherwise to is sent as given. TextUtils.equals also treats two
		// nulls as equal, so both get the suffix path.
		if (TextUtils.equals(from, to)) {
			withdraw.addAttribute("to", String.format("%s/%s", to, "computer"));
		} else {
			withdraw.addAttribute("to", to);
		}
		if (!useUuid) {
			withdraw.addAttribute("timestamp", timestampOrUuid);
		} else {
			withdraw.addAttribute("uuid", timestampOrUuid);
		}
		return DocHelper.documentToBytes(document);
	}
}
