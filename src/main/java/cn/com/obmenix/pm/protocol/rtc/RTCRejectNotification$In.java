package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import com.yuyh.library.utils.StringUtils;

import org.dom4j.Element;

import timber.log.Timber;

public class RTCRejectNotification$In extends LTNotificationPacket {

    public RTCReject reject;

    @Override
    public int getPacketType() {
        return 33;
    }

    @Override
    public boolean parse(Element noti) {
        String id = noti.B("id");
        if (StringUtils.c(id)) {
            Timber.a("RTCRejectNotification").a("in parse: id is empty");
            return false;
        }
        String from = noti.B("from");
        if (StringUtils.c(from)) {
            Timber.a("RTCRejectNotification").a("in parse: from is empty");
            return false;
        }
        String to = noti.B("to");
        if (StringUtils.c(to)) {
            Timber.a("RTCRejectNotification").a("in parse: to is empty");
            return false;
        }
        reject = new RTCReject(id, from, to);
        Element reasonEle = noti.O0("reason");
        if (reasonEle != null) {
            String type = reasonEle.B("type");
            reject.setReasonFromType(type);
            String desc = reasonEle.B("desc");
            reject.setDescription(desc);
        }
        reject.setOrigin(getFrom());
        return true;
    }

    public RTCReject getReject() {
        return reject;
    }
}
