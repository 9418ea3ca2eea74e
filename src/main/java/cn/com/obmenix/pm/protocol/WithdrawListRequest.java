/*
 * Request packet of type 22 that asks the MID_IMEXT module to sync the withdraw list. It passes
 * uid and withdrawId as attributes of a withdraws element of type sync.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 撤回列表请求
 */
public class WithdrawListRequest extends LTRequestPacket {

	public String uid;

	public String withdrawId;

	/**
	 * Both values are stored as given, and encode writes them out unchanged.
	 */
	public WithdrawListRequest(String uid, String withdrawId) {
		this.uid = uid;
		this.withdrawId = withdrawId;
	}

	@Override
	public int getPacketType() {
		return 22;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.createDocument();
		Element body = document.addElement("message");
		body.addAttribute("type", "request");
		body.addAttribute("module", "MID_IMEXT");
		body.addAttribute("seq", getSeq());

		Element el = body.addElement("withdraws");
		el.addAttribute("type", "sync");
		el.addAttribute("uid", uid);
		el.addAttribute("withdrawId", withdrawId);

		return DocHelper.documentToBytes(document);
	}
}
