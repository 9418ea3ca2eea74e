/*
 * Handles a kick notification by setting the kick flag, closing every connection with the kick
 * reason, and showing the kicked-out dialog. The packet's contents are not read.
 */
package cn.com.obmenix.pm.worker;

import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationWorker;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;

import com.yuyh.library.AppUtils;

public class LTKickWorker implements LTNotificationWorker {
	@Override
	public void handle(LTNotificationPacket notification) {
		// The flag is set before disconnectAll, so it is already true while connections are torn
		// down.
		SGManager.getInstance().setKickFlag(true);
		SGManager.getInstance().disconnectAll(LTSocketClient.LTDisconnectType.CONNECTION_KICK);
		LTDialogActivity.showKickOut(AppUtils.getAppContext());
	}
}
