/*
 * Converts presence notifications between XML and objects, in both directions. In.parse walks each
 * presence child of an incoming element and builds one PresenceInfo per child, taking the contact
 * address and device type from the from attribute and the online flag from an optional state
 * child. Out.encode builds the MID_IMEXT notification that reports this client's own availability,
 * always tagging it with the android device type. PresenceInfo holds one parsed entry and
 * classifies its device type as mobile or not.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;
import com.yuyh.library.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Presence packets: In is the received presence list, Out reports this client's own state, and
 * PresenceInfo is one contact's entry.
 */
public class PresenceNotification {
    public static class In extends LTNotificationPacket {
        public List<PresenceInfo> presences = new ArrayList<PresenceInfo>();

        @Override
        public boolean parse(Element dom) {
            // Only direct children named presence are read; parse appends to the presences field
            // and never clears it, so a second call on the same object adds to the earlier
            // entries.
            List<?> presenceltes = dom.elements("presence");
            for (Object o : presenceltes) {
                if (o instanceof Element) {
                    Element ele = (Element) o;
                    PresenceInfo info = new PresenceInfo();
                    String from = ele.attributeValue("from");
                    // Index 0 is kept as the contact address and index 1 serves only as a
                    // device-type fallback further down.
                    String[] splitAddrs = ProtocolUtil.splitAddress(from);
                    info.from = splitAddrs[0];
                    Element stateEle = ele.element("state");
                    // A missing state element means online; when it is present, only the exact
                    // text "online" counts, so "unavailable" or an empty state gives false.
                    if (stateEle == null) {
                        info.online = true;
                    } else {
                        info.online = TextUtils.equals("online", stateEle.getText());
                    }

                    Element deviceTypeEle = ele.element("ttype");
                    if (deviceTypeEle != null) {
                        info.deviceType = deviceTypeEle.getText();
                    }

                    // The from suffix is used when ttype is absent or has empty text, and also
                    // when the ttype element is missing and deviceType is still null.
                    if (StringUtils.isEmpty(info.deviceType)) {
                        info.deviceType = splitAddrs[1];
                    }

                    presences.add(info);
                }
            }
            return true;
        }

        @Override
        public int getPacketType() {
            // 42 is the packet type this notification is registered under.
            return 42;
        }

        public List<PresenceInfo> getPresences() {
            return presences;
        }
    }

    public static class Out extends LTSocketPacket {
        public boolean available;

        public Out(boolean available) {
            this.available = available;
        }

        @Override
        public byte[] encode() {
            Document doc = DocumentHelper.createDocument();
            Element ele = doc.addElement("message");
            ele.addAttribute("type", "notification");

            ele.addAttribute("module", "MID_IMEXT");

            Element subEle = ele.addElement("presence");
            // Available sends no state element, which In.parse on the receiving side reads as
            // online; only unavailability is stated explicitly.
            if (!available) {
                subEle.addElement("state").setText("unavailable");
            }
            subEle.addElement("ttype").setText("android");
            return DocHelper.documentToBytes(doc);
        }
    }

    public static class PresenceInfo implements Serializable {

      private static final long serialVersionUID = 1L;
      public String from;
      public String deviceType;
      public boolean online;


      /**
       * The match is exact and case-sensitive, so "Android" or a null deviceType gives false.
       */
      public boolean isMobileClient() {
          return TextUtils.equals("android", deviceType)
                  || TextUtils.equals("iphone", deviceType)
                  || TextUtils.equals("phone",deviceType);
      }
    }
}
