/* Stand-in for WebRTC (package org.webrtc): the served io.github.webrtc-sdk build cannot load its native engine under
 * Robolectric. Only the members this app calls. No media flows: objects keep their settings, and anything that needs the
 * engine reports failure through the caller's observer where there is one. */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler handler);
}
