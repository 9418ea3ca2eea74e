/*
 * Receives traffic events from a socket client. These cover sent, received and failed packets,
 * timed-out packets and send progress for each packet, as well as inbound message and notification
 * elements and heartbeats.
 */
package cn.com.obmenix.pm.protocol.coretcp;

import org.dom4j.Element;

public interface LTSocketDataListener {
    void onPacketTimeout(LTSocketClient client, LTSocketPacket packet);

    void onPacketFailed(LTSocketClient client, LTSocketPacket packet);

    void onHeartbeat(LTHBType hbType);

    void onMessage(LTSocketClient client, Element element);

    void onNotification(LTSocketClient client, Element element);

    void onPacketReceived(LTSocketClient client, LTSocketPacket packet);

    void onPacketSent(LTSocketClient client, LTSocketPacket packet);

    void onPacketProgress(LTSocketClient client, LTSocketPacket packet, float percent, int totalLength);

}
