/*
 * Signalling message that adds an SDP text body to the id, sender and receiver held by RTCBase.
 */
package cn.com.obmenix.pm.protocol.rtc;

public class RTCSdp extends RTCBase {

    public String sdp;

    public RTCSdp(String id, String from, String to) {
        super(id, from, to);
    }

    public String getSdp() {
        return sdp;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

}
