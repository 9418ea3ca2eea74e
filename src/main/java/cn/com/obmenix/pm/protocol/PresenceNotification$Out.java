package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public  class PresenceNotification$Out extends LTSocketPacket {
    public boolean available;

    public PresenceNotification$Out(boolean available) {
        this.available = available;
    }

    @Override
    public byte[] encode() {
        Document doc = DocumentHelper.a();
        Element ele = doc.e0("message");
        ele.Q0("type", "notification");

        ele.Q0("module", "MID_IMEXT");

        Element subEle = ele.e0("presence");
        // State is written only when going unavailable. The incoming parser reads a missing state
        // as online.
        if (!available) {
            subEle.e0("state").t1("unavailable");
        }
        // This client always reports its device type as "android".
        subEle.e0("ttype").t1("android");
        return DocHelper.documentToBytes(doc);
    }
}
