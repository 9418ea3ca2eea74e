package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import org.dom4j.Element;

public class RTCSessionNotifyNotification extends LTNotificationPacket {

    public RTCSessionNotify sessionNotify;

    @Override
    public int getPacketType() {
        return 40;
    }

    @Override
    public boolean parse(Element noti) {
        sessionNotify = new RTCSessionNotify();
        sessionNotify.setId(noti.B("id"));
        sessionNotify.setFrom(noti.B("from"));
        sessionNotify.setTo(noti.B("to"));
        sessionNotify.setResponseUid(noti.B("fullto"));
        sessionNotify.setAction(noti.B("action"));
        return true;
    }

    public RTCSessionNotify getSessionNotify() {
        return sessionNotify;
    }
}
