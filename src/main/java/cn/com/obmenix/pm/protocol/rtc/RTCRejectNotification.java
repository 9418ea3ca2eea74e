/*
 * Carries a call reject over MID_RTC notifications in both directions. In.parse checks the id,
 * from and to attributes of a received element, builds an RTCReject, copies an optional reason and
 * records the packet-level sender as origin. Out.encode does the reverse: it writes a message
 * element addressed by its own to, with a reject child holding id, from, to and, when set, a
 * reason whose type is lowercased.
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
 * RTC reject packets (module MID_RTC): In is the received notification, Out the one sent.
 */
public class RTCRejectNotification {
    public static class In extends LTNotificationPacket {

        public RTCReject reject;

        @Override
        public int getPacketType() {
            return 33;
        }

        @Override
        public boolean parse(Element noti) {
            // id, from and to are checked in that order; the first blank one is logged and returns
            // false before reject is built, so reject stays null.
            String id = noti.attributeValue("id");
            if (StringUtils.isBlank(id)) {
                Timber.tag("RTCRejectNotification").d("in parse: id is empty");
                return false;
            }
            String from = noti.attributeValue("from");
            if (StringUtils.isBlank(from)) {
                Timber.tag("RTCRejectNotification").d("in parse: from is empty");
                return false;
            }
            String to = noti.attributeValue("to");
            if (StringUtils.isBlank(to)) {
                Timber.tag("RTCRejectNotification").d("in parse: to is empty");
                return false;
            }
            reject = new RTCReject(id, from, to);
            // reason is optional; without it neither setReasonFromType nor setDescription is
            // called.
            Element reasonEle = noti.element("reason");
            if (reasonEle != null) {
                String type = reasonEle.attributeValue("type");
                // The raw type string goes to setReasonFromType, which does the mapping; a missing
                // type attribute passes null.
                reject.setReasonFromType(type);
                String desc = reasonEle.attributeValue("desc");
                reject.setDescription(desc);
            }
            // origin comes from the packet-level getFrom(), kept apart from the from attribute
            // inside the reject element.
            reject.setOrigin(getFrom());
            return true;
        }

        public RTCReject getReject() {
            return reject;
        }
    }

    public static class Out extends LTSocketPacket {
        public String to;

        public RTCReject reject;

        public Out(RTCReject reject, String to) {
            super();
            this.reject = reject;
            this.to = to;
        }

        @Override
        public byte[] encode() {
            Document document = DocumentHelper.createDocument();
            Element message = document.addElement("message");
            message.addAttribute("type", "notification");
            message.addAttribute("module", "MID_RTC");
            // This to addresses the whole message; the reject's own to is written on the child
            // element below.
            message.addAttribute("to", to);
            Element rejectNode = message.addElement("reject");
            rejectNode.addAttribute("id", reject.getId());
            rejectNode.addAttribute("from", reject.getFrom());
            rejectNode.addAttribute("to", reject.getTo());
            // The reason element is written only when a reason is set, and desc falls back to an
            // empty string when the description is null.
            if (reject.getReason() != null) {
                Element reasonNode = rejectNode.addElement("reason");
                reasonNode.addAttribute("type", reject.getReason().toString().toLowerCase());
                reasonNode.addAttribute("desc", reject.description != null ? reject.description : "");
            }
            return DocHelper.documentToBytes(document);
        }
    }
}
