/*
 * Implements WebRTC's CameraEnumerator over android.hardware.Camera indices. The name built in
 * getDeviceNames carries the index as a "Camera <i>," prefix, and getCameraIndex recovers it.
 * isFrontFacing, isBackFacing and createCapturer therefore read CameraInfo again on each call
 * instead of caching it. The capturer opens no camera: initialize, stopCapture and dispose do
 * nothing. startCapture and switchCamera only report errors to the handlers they get.
 */
package com.syrorix.im.component.webrtc;

import android.hardware.Camera;

import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;

/**
 * Camera1 enumerator for devices without the camera2 service: cameras are named
 * "Camera &lt;index&gt;, Facing front|back, Orientation &lt;deg&gt;" from android.hardware.Camera,
 * and a camera whose info cannot be read is skipped instead of throwing. Capturing through Camera1
 * needs the native engine's Camera1 capturer, which this build has not got: its capturer reports
 * a camera error when started, as a camera that fails to open does.
 */
public class FixedCamera1Enumerator implements CameraEnumerator {

    /**
     * Only changes the error text a capturer reports.
     */
    private final boolean captureToTexture;

    public FixedCamera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Indices whose info can't be read are left out, so the array can hold fewer names than
        // there are cameras.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = getCameraInfo(i);
            if (info != null) {
                names.add("Camera " + i + ", Facing "
                        + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                        + ", Orientation " + info.orientation);
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        // An unknown name gives index -1 and null info, so both facing checks return false.
        Camera.CameraInfo info = getCameraInfo(getCameraIndex(deviceName));
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Camera.CameraInfo info = getCameraInfo(getCameraIndex(deviceName));
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public CameraVideoCapturer createCapturer(final String deviceName,
                                              final CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // A name that matches no camera index gets no capturer.
        if (getCameraIndex(deviceName) < 0) {
            return null;
        }
        return new CameraVideoCapturer() {
            @Override
            public void switchCamera(CameraSwitchHandler handler) {
                if (handler != null) {
                    // Switching is refused through the handler, with no camera change.
                    handler.onCameraSwitchError("Camera1 capture not available");
                }
            }

            // The observer is not stored, so no frames ever reach it.
            @Override
            public void initialize(SurfaceTextureHelper helper, android.content.Context context, CapturerObserver observer) {
            }

            @Override
            public void startCapture(int width, int height, int framerate) {
                if (eventsHandler != null) {
                    // For example, with texture capture: "Camera1 capture not available (texture):
                    // Camera 0, Facing front, Orientation 270".
                    eventsHandler.onCameraError("Camera1 capture not available"
                            + (captureToTexture ? " (texture)" : "") + ": " + deviceName);
                }
            }

            @Override
            public void stopCapture() {
            }

            @Override
            public boolean isScreencast() {
                return false;
            }

            @Override
            public void dispose() {
            }
        };
    }

    private static int getCameraIndex(String deviceName) {
        if (deviceName == null) {
            return -1;
        }
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            // The comma after the index stops "Camera 1," from matching a name beginning "Camera
            // 10,".
            if (deviceName.startsWith("Camera " + i + ",")) {
                return i;
            }
        }
        return -1;
    }

    private static Camera.CameraInfo getCameraInfo(int index) {
        if (index < 0) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // Camera.getCameraInfo can throw a RuntimeException for a camera it can't query. null
            // then tells the callers to skip that camera.
            Camera.getCameraInfo(index, info);
        } catch (RuntimeException e) {
            return null;
        }
        return info;
    }
}
