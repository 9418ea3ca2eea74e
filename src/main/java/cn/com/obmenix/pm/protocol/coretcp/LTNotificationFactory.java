/*
 * Turns a server notification element into a typed notification packet. It reads module and from
 * off the outer element and takes its first child element. That child's name, often combined with
 * the module, selects the packet class. The packet receives from and module before it parses the
 * child, and null comes back when nothing matches.
 */
package cn.com.obmenix.pm.protocol.coretcp;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.EventNotification;
import cn.com.obmenix.pm.protocol.KickNotification;
import cn.com.obmenix.pm.protocol.MessageNotification;
import cn.com.obmenix.pm.protocol.PresenceNotification;
import cn.com.obmenix.pm.protocol.ReLoginNotification;
import cn.com.obmenix.pm.protocol.ReceiptNotification;
import cn.com.obmenix.pm.protocol.TipMsgNotification;
import cn.com.obmenix.pm.protocol.WithdrawNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCAckNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCByeNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCIceCandidateNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCInviteNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCModifyNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCOkNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCRejectNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCRingingNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCSdpNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCSessionNotifyNotification;

import org.dom4j.Element;

import java.util.List;

public class LTNotificationFactory {
    public static LTNotificationPacket create(Element element) {
        // notification module & from
        LTNotificationPacket noti = null;

        String module = element.attributeValue("module");
        String from = element.attributeValue("from");

        // elements() returns child elements only, skipping text nodes. Index 0 is therefore the
        // first child tag, and an element with no child tags makes get(0) throw
        // IndexOutOfBoundsException.
        List<Element> elements = element.elements();
        Element itemElement = elements.get(0);

        String name = itemElement.getName();

        // The branches are tried top to bottom and the first match wins. msgstatus, withdraw,
        // relogin, sdp, ice_candidate and notice match whatever the module is. Every other name
        // also needs a specific module. For example, module="MID_RTC" with a child <invite/> skips
        // every earlier branch and yields RTCInviteNotification.In. The same <invite/> under
        // another module falls through to null.
        if (TextUtils.equals(name, "kick") && module.equals("base")) {
            noti = new KickNotification();
        } else if ("MID_IMEXT".equals(module) && TextUtils.equals(name, "presences")) {
            noti = new PresenceNotification.In();
        } else if (TextUtils.equals(name, "msgstatus")) {
            noti = new ReceiptNotification();
        } else if (TextUtils.equals(name, "message") && ("MID_IM".equals(module) || "MID_INTERFLOW".equals(module))) {
            noti = new MessageNotification.In();
        } else if (TextUtils.equals(name, "tip") && "MID_IMEXT".equals(module)) {
            noti = new TipMsgNotification.In();
        } else if (TextUtils.equals(name, "withdraw")) {
            noti = new WithdrawNotification();
        } else if (TextUtils.equals(name, "relogin")) {
            noti = new ReLoginNotification();
        } else if (TextUtils.equals(name, "notify") && TextUtils.equals("MID_RTC", module)) {
            noti = new RTCSessionNotifyNotification();
        } else if (TextUtils.equals(name, "invite") && TextUtils.equals("MID_RTC", module)) {
            noti = new RTCInviteNotification.In();
        } else if (TextUtils.equals(name, "ringing") && TextUtils.equals("MID_RTC", module)) {
            noti = new RTCRingingNotification.In();
        } else if (TextUtils.equals(name, "ok") && TextUtils.equals("MID_RTC", module)) {
            noti = new RTCOkNotification.In();
        } else if (TextUtils.equals(name, "ack") && TextUtils.equals("MID_RTC", module)) {
            noti = new RTCAckNotification.In();
        } else if (TextUtils.equals(name, "modify") && TextUtils.equals("MID_RTC", module)) {
            noti = new RTCModifyNotification.In();
        } else if (TextUtils.equals(name, "reject") && TextUtils.equals("MID_RTC", module)) {
            noti = new RTCRejectNotification.In();
        } else if (TextUtils.equals(name, "bye") && TextUtils.equals("MID_RTC", module)) {
            noti = new RTCByeNotification.In();
        }else if (TextUtils.equals(name, "sdp")) {
            noti = new RTCSdpNotification.In();
        } else if (TextUtils.equals(name, "ice_candidate")) {
            noti = new RTCIceCandidateNotification.In();
        } else if (TextUtils.equals(name, "notice")) {
            noti = new EventNotification();
        }

        // from and module are set before parse, so parse can already read them. The boolean parse
        // returns is ignored here.
        if (null != noti) {
            noti.setFrom(from);
            noti.setModule(module);

            noti.parse(itemElement);
        }

        // The result is null for an unrecognised combination, and callers must handle that.
        return noti;
    }
}
