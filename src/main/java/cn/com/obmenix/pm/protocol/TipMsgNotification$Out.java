package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.bean.TipMessage;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import java.io.Serializable;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Serializing this object also requires TipMessage to be Serializable, since it is a non-transient
 * field.
 */
public class TipMsgNotification$Out extends LTSocketPacket implements Serializable{
	private static final long serialVersionUID = 1L;
	public TipMessage tipMessage;

	public TipMsgNotification$Out(TipMessage tipMessage) {
		this.tipMessage = tipMessage;
	}

	@Override
	public byte[] encode() {
		Document document = DocumentHelper.a();
		Element message = document.e0("message");
		message.Q0("type", "notification");
		message.Q0("module", "MID_IMEXT");
		Element tip = message.e0("tip");
		tip.Q0("to", tipMessage.getTo());
		tip.Q0("from", tipMessage.getFrom());
		tip.Q0("type", tipMessage.getType());
		// A null action is normalized to an empty string so the attribute is always written.
		tip.Q0("action", TextUtils.isEmpty(tipMessage.getAction()) ? "" : tipMessage.getAction());

		return DocHelper.documentToBytes(document);
	}
}
