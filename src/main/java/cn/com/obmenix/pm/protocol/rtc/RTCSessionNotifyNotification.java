/*
 * Turns an incoming notification XML element into an RTCSessionNotify and reports packet type 40
 * for this kind of notification.
 */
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
        // Each parse replaces any earlier result with a fresh object. dom4j returns null for a
        // missing attribute, and that null is stored as is.
        sessionNotify = new RTCSessionNotify();
        sessionNotify.setId(noti.attributeValue("id"));
        sessionNotify.setFrom(noti.attributeValue("from"));
        sessionNotify.setTo(noti.attributeValue("to"));
        sessionNotify.setResponseUid(noti.attributeValue("fullto"));
        sessionNotify.setAction(noti.attributeValue("action"));
        // Success is reported even when every attribute is absent.
        return true;
    }

    public RTCSessionNotify getSessionNotify() {
        return sessionNotify;
    }
}
