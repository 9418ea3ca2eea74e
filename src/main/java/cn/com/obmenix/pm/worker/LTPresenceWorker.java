/*
 * Applies a presence notification by passing its presences to the presence manager for updating.
 */
package cn.com.obmenix.pm.worker;

import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.PresenceNotification;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationWorker;

public class LTPresenceWorker implements LTNotificationWorker {
    @Override
    public void handle(LTNotificationPacket packet) {
        // The cast assumes only PresenceNotification.In packets are routed here; other types throw
        // ClassCastException.
        PresenceNotification.In in = (PresenceNotification.In) packet;
        //Update user presence.
        AppClient.getInstance().getPresenceManage().updatePresenceInfos(in.getPresences());
    }
}
