/* Stand-in for WebRTC (package org.webrtc): the served io.github.webrtc-sdk build cannot load its native engine under
 * Robolectric. Only the members this app calls. No media flows: objects keep their settings, and anything that needs the
 * engine reports failure through the caller's observer where there is one. */
package org.webrtc;

/** A picture; none are produced here. */
public class VideoFrame {

    private final int width;
    private final int height;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(int width, int height, int rotation, long timestampNs) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? width : height;
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
