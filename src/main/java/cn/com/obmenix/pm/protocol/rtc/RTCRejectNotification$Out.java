package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RTCRejectNotification$Out extends LTSocketPacket {
    public String to;

    public RTCReject reject;

    public RTCRejectNotification$Out(RTCReject reject, String to) {
        super();
        this.reject = reject;
        this.to = to;
    }

    @Override
    public byte[] encode() {
        Document document = DocumentHelper.a();
        Element message = document.e0("message");
        message.Q0("type", "notification");
        message.Q0("module", "MID_RTC");
        message.Q0("to", to);
        Element rejectNode = message.e0("reject");
        rejectNode.Q0("id", reject.getId());
        rejectNode.Q0("from", reject.getFrom());
        rejectNode.Q0("to", reject.getTo());
        if (reject.getReason() != null) {
            Element reasonNode = rejectNode.e0("reason");
            reasonNode.Q0("type", reject.getReason().toString().toLowerCase());
            reasonNode.Q0("desc", "");
        }
        return DocHelper.toBytes(document);
    }
}
