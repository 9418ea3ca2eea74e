/*
 * Carries the ringing signal of an RTC call over MID_RTC notifications. In.parse reads a received
 * ringing element, requires non-blank id, from and to, and on success builds an RTCRinging with
 * the packet-level sender as origin. Out.encode writes a message with its own to and a ringing
 * child holding id, from and to. No payload beyond those three attributes is read or written.
 */
package cn.com.obmenix.pm.protocol.rtc;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;
import com.yuyh.library.utils.StringUtils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import timber.log.Timber;

/**
 * RTC ringing packets (module MID_RTC): In is the received notification, Out the one sent.
 */
public class RTCRingingNotification {
    public static class In extends LTNotificationPacket {

        public RTCRinging ringing;

        @Override
        public int getPacketType() {
            // Type 31 identifies a ringing notification, between invite at 30 and ok at 32.
            return 31;
        }

        @Override
        public boolean parse(Element noti) {
            // Checks run id, then from, then to; the first blank one logs and returns false before
            // ringing is created, so ringing stays null.
            String id = noti.attributeValue("id");
            if (StringUtils.isBlank(id)) {
                Timber.tag("RTCRingingNotification").d("in parse: id is empty");
                return false;
            }
            String from = noti.attributeValue("from");
            if (StringUtils.isBlank(from)) {
                Timber.tag("RTCRingingNotification").d("in parse: from is empty");
                return false;
            }
            String to = noti.attributeValue("to");
            if (StringUtils.isBlank(to)) {
                Timber.tag("RTCRingingNotification").d("in parse: to is empty");
                return false;
            }
            ringing = new RTCRinging(id, from, to);
            // origin takes the packet-level sender from getFrom(), not the from attribute of the
            // element.
            ringing.setOrigin(getFrom());
            return true;
        }
    }

    public static class Out extends LTSocketPacket {
        public String to;

        public RTCRinging ringing;

        public Out(RTCRinging ringing, String to) {
            super();
            this.ringing = ringing;
            this.to = to;
        }

        @Override
        public byte[] encode() {
            Document document = DocumentHelper.createDocument();
            Element message = document.addElement("message");
            message.addAttribute("type", "notification");
            message.addAttribute("module", "MID_RTC");
            // The message-level to comes from the constructor and may differ from ringing.getTo(),
            // which is written on the child.
            message.addAttribute("to", to);
            Element ringingNode = message.addElement("ringing");
            ringingNode.addAttribute("id", ringing.getId());
            ringingNode.addAttribute("from", ringing.getFrom());
            ringingNode.addAttribute("to", ringing.getTo());
            return DocHelper.documentToBytes(document);
        }
    }
}
