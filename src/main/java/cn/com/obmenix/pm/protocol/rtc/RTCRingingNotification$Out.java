package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RTCRingingNotification$Out extends LTSocketPacket {
    public String to;

    public RTCRinging ringing;

    public RTCRingingNotification$Out(RTCRinging ringing, String to) {
        super();
        this.ringing = ringing;
        this.to = to;
    }

    @Override
    public byte[] encode() {
        Document document = DocumentHelper.a();
        Element message = document.e0("message");
        message.Q0("type", "notification");
        message.Q0("module", "MID_RTC");
        message.Q0("to", to);
        Element ringingNode = message.e0("ringing");
        ringingNode.Q0("id", ringing.getId());
        ringingNode.Q0("from", ringing.getFrom());
        ringingNode.Q0("to", ringing.getTo());
        return DocHelper.toBytes(document);
    }
}
