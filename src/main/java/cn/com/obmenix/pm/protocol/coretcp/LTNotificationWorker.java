/*
 * Handles a notification packet after it has been created.
 */
package cn.com.obmenix.pm.protocol.coretcp;

public interface LTNotificationWorker {
    void handle(LTNotificationPacket packet);
}
