package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import com.yuyh.library.utils.StringUtils;

import org.dom4j.Element;

import timber.log.Timber;

public class RTCSdpNotification$In extends LTNotificationPacket {

    public RTCSdp sdp;

    @Override
    public int getPacketType() {
        return 38;
    }

    @Override
    public boolean parse(Element noti) {
        String id = noti.B("id");
        if (StringUtils.c(id)) {
            Timber.a("RTCSdpNotification").a("in parse: id is empty");
            return false;
        }
        String from = noti.B("from");
        if (StringUtils.c(from)) {
            Timber.a("RTCSdpNotification").a("in parse: from is empty");
            return false;
        }
        String to = noti.B("to");
        if (StringUtils.c(to)) {
            Timber.a("RTCSdpNotification").a("in parse: to is empty");
            return false;
        }
        sdp = new RTCSdp(id, from, to);
        sdp.setSdp(noti.h());
        sdp.setOrigin(getFrom());
        return true;
    }

    public RTCSdp getSdp() {
        return sdp;
    }
}
