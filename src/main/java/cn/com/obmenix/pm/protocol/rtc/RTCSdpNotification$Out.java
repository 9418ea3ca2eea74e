package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RTCSdpNotification$Out extends LTSocketPacket {
    public String to;

    public RTCSdp sdp;

    public RTCSdpNotification$Out(RTCSdp sdp, String to) {
        super();
        this.sdp = sdp;
        this.to = to;
    }

    @Override
    public byte[] encode() {
        Document document = DocumentHelper.a();
        Element message = document.e0("message");
        message.Q0("type", "notification");
        message.Q0("module", "MID_RTC");
        message.Q0("to", to);
        Element sdpNode = message.e0("sdp");
        sdpNode.Q0("id", sdp.getId());
        sdpNode.Q0("from", sdp.getFrom());
        sdpNode.Q0("to", sdp.getTo());
        sdpNode.R(sdp.getSdp());
        return DocHelper.toBytes(document);
    }
}
