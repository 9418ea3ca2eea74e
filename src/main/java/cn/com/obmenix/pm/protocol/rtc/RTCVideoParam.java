package cn.com.obmenix.pm.protocol.rtc;

public class RTCVideoParam {
    /**
     * if audioEnabled is true then audio enabled otherwise disabled
     */
    public boolean audioEnabled;

    /**
     * if videoEnabled is true then video enabled otherwise disabled
     */
    public boolean videoEnabled;

    public static RTCVideoParam create(boolean audioEnabled, boolean videoEnabled) {
        RTCVideoParam rtcVideoParam = new RTCVideoParam();
        rtcVideoParam.setAudioEnabled(audioEnabled);
        rtcVideoParam.setVideoEnabled(videoEnabled);
        return rtcVideoParam;
    }

    public boolean getAudioEnabled() {
        return audioEnabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }
}
