/*
 * Routes real-time call signalling packets to the RTCManager singleton by packet type number. Each
 * handled type is cast to its matching notification class, and its payload goes to the matching
 * on...Received callback. Types outside 30 to 40 fall through every branch and are ignored.
 */
package cn.com.obmenix.pm.worker;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationWorker;
import cn.com.obmenix.pm.protocol.rtc.RTCAckNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCByeNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCIceCandidateNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCInviteNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCModifyNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCOkNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCRejectNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCSdpNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCSessionNotifyNotification;
import cn.com.obmenix.pm.webrtc.RTCManager;

public class LTRTCWorker implements LTNotificationWorker {
    @Override
    public void handle(LTNotificationPacket packet) {
        // Each branch's cast relies on the type number matching the packet's actual class; a
        // mismatch throws ClassCastException.
        if (packet.getPacketType() == 30) {
            RTCInviteNotification.In in = (RTCInviteNotification.In) packet;
            RTCManager.getInstance().onInviteReceived(in.getInvite());
        } else if (packet.getPacketType() == 31) {

        } else if (packet.getPacketType() == 32) {
            RTCOkNotification.In in = (RTCOkNotification.In) packet;
            RTCManager.getInstance().onOkReceived(in.getOk());
        } else if (packet.getPacketType() == 33) {
            RTCRejectNotification.In in = (RTCRejectNotification.In) packet;
            RTCManager.getInstance().onRejectReceived(in.getReject());
        } else if (packet.getPacketType() == 34) {
            RTCModifyNotification.In in = (RTCModifyNotification.In) packet;
            RTCManager.getInstance().onModifyReceived(in.getModify());
        } else if (packet.getPacketType() == 35) {

        } else if (packet.getPacketType() == 36) {
            RTCByeNotification.In in = (RTCByeNotification.In) packet;
            RTCManager.getInstance().onByeReceived(in.getBye());
        } else if (packet.getPacketType() == 37) {
            RTCAckNotification.In in = (RTCAckNotification.In) packet;
            RTCManager.getInstance().onAckReceived(in.getAck());
        } else if (packet.getPacketType() == 38) {
            RTCSdpNotification.In in = (RTCSdpNotification.In) packet;
            RTCManager.getInstance().onSdpReceived(in.getSdp());
        } else if (packet.getPacketType() == 39) {
            RTCIceCandidateNotification.In in = (RTCIceCandidateNotification.In) packet;
            RTCManager.getInstance().onIceCandidateReceived(in.getIceCandidate());
        } else if (packet.getPacketType() == 40) {
            // Unlike the other types, type 40 is cast to the notification class itself rather than
            // a nested In class.
            RTCSessionNotifyNotification notification = (RTCSessionNotifyNotification) packet;
            RTCManager.getInstance().onSessionNotifyReceived(notification.getSessionNotify());
        }
    }
}
