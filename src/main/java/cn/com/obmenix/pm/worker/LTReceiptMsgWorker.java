/*
 * Persists a message receipt by passing the packet's sender, status, message id, type and id
 * unchanged to the receipt manager.
 */
package cn.com.obmenix.pm.worker;

import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.ReceiptNotification;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationWorker;

public class LTReceiptMsgWorker implements LTNotificationWorker {
    @Override
    public void handle(LTNotificationPacket packet) {
        // The cast fails with ClassCastException if any other packet type is routed here.
        ReceiptNotification notification = (ReceiptNotification) packet;
        AppClient.getInstance().getReceiptMsgManager().saveReceiptStatus(notification.getSender(), notification.getStatus(), notification.getMessageId(), notification.getType(), notification.getId());
    }
}
