package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import com.yuyh.library.utils.StringUtils;

import org.dom4j.Element;

import timber.log.Timber;

public class RTCRingingNotification$In extends LTNotificationPacket {

    public RTCRinging ringing;

    @Override
    public int getPacketType() {
        return 31;
    }

    @Override
    public boolean parse(Element noti) {
        String id = noti.B("id");
        if (StringUtils.c(id)) {
            Timber.a("RTCRingingNotification").a("in parse: id is empty");
            return false;
        }
        String from = noti.B("from");
        if (StringUtils.c(from)) {
            Timber.a("RTCRingingNotification").a("in parse: from is empty");
            return false;
        }
        String to = noti.B("to");
        if (StringUtils.c(to)) {
            Timber.a("RTCRingingNotification").a("in parse: to is empty");
            return false;
        }
        ringing = new RTCRinging(id, from, to);
        ringing.setOrigin(getFrom());
        return true;
    }
}
