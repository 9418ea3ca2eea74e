package cn.com.obmenix.pm.webrtc;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.protocol.rtc.RTCAudioParam;
import cn.com.obmenix.pm.protocol.rtc.RTCVideoParam;

/**
 * State of one call: the parties, the room, the media parameters and a status that starts at
 * INVITE.
 */
public class RTCSession {
    public String callId;
    public String peerId;
    public String roomId;
    public String callerId;
    public RTCStatus status = RTCStatus.INVITE;
    public RTCVideoParam videoParam;
    public RTCAudioParam audioParam;
    public long startTime;

    public RTCSession(String peerId, String roomId, String callerId) {
        this.peerId = peerId;
        this.roomId = roomId;
        this.callerId = callerId;
    }

    /**
     * The call is audio-only unless a video param exists with local or remote video on. For
     * example, no param, or both flags false, gives true.
     */
    public boolean isAudioOnly() {
        if (videoParam == null) {
            return true;
        }
        return !(videoParam.isLocalVideo() || videoParam.isRemoteVideo());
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

    /**
     * This device is the caller when callerId equals the app user id. TextUtils.equals treats two
     * nulls as equal.
     */
    public boolean isCaller() {
        return TextUtils.equals(callerId, PmApp.currentUserId());
    }

    public void setAudioParam(RTCAudioParam audioParam) {
        this.audioParam = audioParam;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setStatus(RTCStatus status) {
        this.status = status;
    }

    public void setVideoParam(RTCVideoParam videoParam) {
        this.videoParam = videoParam;
    }
}
