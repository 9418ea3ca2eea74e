package com.syrorix.im.component.webrtc;

import android.content.Context;

import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;

/**
 * Camera2 enumerator that never throws on devices whose camera service misbehaves: listing or
 * asking the facing of a camera that fails counts as no camera / not that facing.
 */
public class FixedCamera2Enumerator extends Camera2Enumerator {

    public FixedCamera2Enumerator(Context context) {
        super(context);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            String[] names = super.getDeviceNames();
            return names == null ? new String[0] : names;
        } catch (RuntimeException e) {
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        try {
            return super.isFrontFacing(deviceName);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        try {
            return super.isBackFacing(deviceName);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        try {
            return super.createCapturer(deviceName, eventsHandler);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
