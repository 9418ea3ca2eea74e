/*
 * On a relogin notification, drops every connection and logs in again.
 */
package cn.com.obmenix.pm.worker;

import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationWorker;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;

public class LTReloginWorker implements LTNotificationWorker {
    @Override
    public void handle(LTNotificationPacket packet) {
        // All connections are closed first, tagged as a self-initiated quit, before relogin starts
        // a fresh login.
        SGManager.getInstance().disconnectAll(LTSocketClient.LTDisconnectType.CONNECTION_SELF_QUIT);
        SGManager.getInstance().relogin();
    }
}
