/*
 * Turns RTC SDP notifications into RTCSdp objects and back. In.parse reads the id, from and to
 * attributes of the incoming element and its text as the SDP body. Out.encode wraps an RTCSdp in a
 * notification message addressed to a separate recipient. DocHelper then serialises that message
 * to bytes.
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
 * RTC sdp packets (module MID_RTC): In is the received notification, Out the one sent.
 */
public class RTCSdpNotification {
    public static class In extends LTNotificationPacket {

        public RTCSdp sdp;

        @Override
        public int getPacketType() {
            return 38;
        }

        /**
         * Checks id, from and to in that order; the first blank one is logged and makes parse
         * return false, with sdp left as it was. A blank SDP text is accepted.
         */
        @Override
        public boolean parse(Element noti) {
            String id = noti.attributeValue("id");
            if (StringUtils.isBlank(id)) {
                Timber.tag("RTCSdpNotification").d("in parse: id is empty");
                return false;
            }
            String from = noti.attributeValue("from");
            if (StringUtils.isBlank(from)) {
                Timber.tag("RTCSdpNotification").d("in parse: from is empty");
                return false;
            }
            String to = noti.attributeValue("to");
            if (StringUtils.isBlank(to)) {
                Timber.tag("RTCSdpNotification").d("in parse: to is empty");
                return false;
            }
            sdp = new RTCSdp(id, from, to);
            sdp.setSdp(noti.getText());
            // The origin is the packet-level sender from the inherited getFrom(), not the
            // element's own from attribute read above.
            sdp.setOrigin(getFrom());
            return true;
        }

        public RTCSdp getSdp() {
            return sdp;
        }
    }

    public static class Out extends LTSocketPacket {
        public String to;

        public RTCSdp sdp;

        public Out(RTCSdp sdp, String to) {
            super();
            this.sdp = sdp;
            this.to = to;
        }

        /**
         * Builds <message type="notification" module="MID_RTC" to=...><sdp id from
         * to>body</sdp></message>. The outer to is this packet's recipient, while the inner from
         * and to come from the RTCSdp, so the two to values can differ.
         */
        @Override
        public byte[] encode() {
            Document document = DocumentHelper.createDocument();
            Element message = document.addElement("message");
            message.addAttribute("type", "notification");
            message.addAttribute("module", "MID_RTC");
            message.addAttribute("to", to);
            Element sdpNode = message.addElement("sdp");
            sdpNode.addAttribute("id", sdp.getId());
            sdpNode.addAttribute("from", sdp.getFrom());
            sdpNode.addAttribute("to", sdp.getTo());
            sdpNode.addText(sdp.getSdp());
            return DocHelper.documentToBytes(document);
        }
    }
}
