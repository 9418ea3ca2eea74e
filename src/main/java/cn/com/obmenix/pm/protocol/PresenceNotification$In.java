package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Reads every presence child. Each one becomes a PresenceInfo, whose uid is the part of "from"
 * before the slash.
 */
public  class PresenceNotification$In extends LTNotificationPacket {
    public List<PresenceNotification$PresenceInfo> presences = new ArrayList<PresenceNotification$PresenceInfo>();

    @Override
    public boolean parse(Element dom) {
        List<?> presenceltes = dom.E0("presence");
        for (Object o : presenceltes) {
            // Non-element entries are skipped.
            if (o instanceof Element) {
                Element ele = (Element) o;
                PresenceNotification$PresenceInfo info = new PresenceNotification$PresenceInfo();
                String from = ele.B("from");
                String[] splitAddrs = ProtocolUtil.splitAddress(from);
                info.from = splitAddrs[0];
                Element stateEle = ele.O0("state");
                // A missing state means online. Otherwise only the exact text "online" counts.
                if (stateEle == null) {
                    info.online = true;
                } else {
                    info.online = TextUtils.equals("online", stateEle.h());
                }

                Element deviceTypeEle = ele.O0("ttype");
                if (deviceTypeEle != null) {
                    info.deviceType = deviceTypeEle.h();
                }

                // Without a ttype value the device type falls back to the client part of "from",
                // which is null when "from" has no slash.
                if (StringUtils.b(info.deviceType)) {
                    info.deviceType = splitAddrs[1];
                }

                presences.add(info);
            }
        }
        // Always succeeds, even when there are no presence entries.
        return true;
    }

    @Override
    public int getPacketType() {
        return 42;
    }

    public List<PresenceNotification$PresenceInfo> getPresences() {
        return presences;
    }
}
