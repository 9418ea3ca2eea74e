/*
 * Retracts a message when a withdraw notification arrives. It casts the packet to
 * WithdrawNotification and passes its type, recipient, getFrom2 value, timestamp, id and uuid to
 * MessageManager.withdrawMessage.
 */
package cn.com.obmenix.pm.worker;

import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.protocol.WithdrawNotification;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationWorker;

public class LTMessageWitdrawWorker implements LTNotificationWorker {
	@Override
	public void handle(LTNotificationPacket packet) {
		// The worker must be registered only for WithdrawNotification packets, or the cast throws
		// ClassCastException.
		WithdrawNotification withdrawNotification = (WithdrawNotification) packet;
		MessageManager.withdrawMessage(withdrawNotification.getType(), withdrawNotification.getTo(),
				withdrawNotification.getFrom2(), withdrawNotification.getTimestamp(), withdrawNotification.getId(),
				withdrawNotification.getUuid());
	}
}
