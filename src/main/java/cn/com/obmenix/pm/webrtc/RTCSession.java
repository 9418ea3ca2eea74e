/*
 * Holds the state of one call between this user and a peer: ids, caller, status, media parameters
 * and start time, with plain getters and setters. The constructor fixes callerId to from and
 * derives peerId by comparing from with PmApp.currentUserId(). isCaller and isIncoming compare
 * against the user signed in at the time they are called. Status starts at INVITE.
 */
package cn.com.obmenix.pm.webrtc;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.protocol.rtc.RTCAudioParam;
import cn.com.obmenix.pm.protocol.rtc.RTCVideoParam;

public class RTCSession {
    public String callId;
    public String peerId;
    public String roomId;
    public String callerId;
    /**
     * Changes only through setStatus.
     */
    public RTCStatus status = RTCStatus.INVITE;
    public RTCVideoParam videoParam;
    public RTCAudioParam audioParam;
    public long startTime;

    /**
     * from is the caller and to the callee of call callId; the peer is whichever of them is not
     * this user.
     */
    public String from;
    public String to;
    /**
     * The peer's resource (device) the call's packets go to, from its invite or ok.
     */
    public String remoteResource;

    public RTCSession(String callId, String from, String to) {
        this.callId = callId;
        this.from = from;
        this.to = to;
        this.callerId = from;
        // For example, from "a", to "b" and current user "a" gives peer "b". Current user "b", or
        // any other user, gives peer "a".
        this.peerId = TextUtils.equals(from, PmApp.currentUserId()) ? to : from;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getRemoteResource() {
        return remoteResource;
    }

    public void setRemoteResource(String remoteResource) {
        this.remoteResource = remoteResource;
    }

    /**
     * True on the callee's side.
     */
    public boolean isIncoming() {
        return !isCaller();
    }

    /**
     * Audio only when there is no videoParam, or when it reports both video and audio disabled.
     * For example, video off with audio on returns false.
     */
    public boolean isAudioOnly() {
        if (videoParam == null) {
            return true;
        }
        return !(videoParam.getVideoEnabled() || videoParam.getAudioEnabled());
    }

    public RTCAudioParam getAudioParam() {
        return audioParam;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getCallId() {
        return callId;
    }

    public RTCStatus getStatus() {
        return status;
    }

    public String getCallerId() {
        return callerId;
    }

    public RTCVideoParam getVideoParam() {
        return videoParam;
    }

    public boolean isCaller() {
        // TextUtils.equals counts two nulls as equal, so a null callerId matches a null current
        // user.
        return TextUtils.equals(callerId, PmApp.currentUserId());
    }

    public void setAudioParam(RTCAudioParam audioParam) {
        this.audioParam = audioParam;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCallId(String callId) {
        // Only callId changes. from, to, callerId and peerId keep their constructor values.
        this.callId = callId;
    }

    public void setStatus(RTCStatus status) {
        this.status = status;
    }

    public void setVideoParam(RTCVideoParam videoParam) {
        this.videoParam = videoParam;
    }
}
