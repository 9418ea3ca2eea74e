package cn.com.obmenix.pm.webrtc;

/**
 * Stages a call passes through. RTCSession starts each session at INVITE.
 */
public enum  RTCStatus {
    INVITE, CONNECTED, END
}
