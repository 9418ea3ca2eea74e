/*
 * Forwards the tip message carried by a tip notification to the tip manager for dispatch.
 */
package cn.com.obmenix.pm.worker;

import cn.com.obmenix.pm.bean.TipMessage;
import cn.com.obmenix.pm.content.TipManager;
import cn.com.obmenix.pm.protocol.TipMsgNotification;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationWorker;

public class LTTipMessageWorker implements LTNotificationWorker {
    @Override
    public void handle(LTNotificationPacket packet) {
        TipMessage message = ((TipMsgNotification.In) packet).getTipMessage();
        // Packets that carry no tip message are ignored rather than dispatched.
        if (message != null) {
            TipManager.getInstance().dispatchMessage(message);
        }
    }
}
