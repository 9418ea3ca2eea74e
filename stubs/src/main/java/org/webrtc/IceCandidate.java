/* Stand-in for WebRTC (package org.webrtc): the served io.github.webrtc-sdk build cannot load its native engine under
 * Robolectric. Only the members this app calls. No media flows: objects keep their settings, and anything that needs the
 * engine reports failure through the caller's observer where there is one. */
package org.webrtc;

public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
