/*
 * Tracks whether the default proximity sensor reads near or far during a call, and runs a callback
 * on each reading. create builds the instance and registers it at once. onSensorChanged compares
 * the distance with the sensor's maximum range, stores the result and runs the callback, which can
 * then read sensorReportsNearState. stop unregisters. Without a sensor service or a proximity
 * sensor nothing is registered and the state stays false.
 */
package com.syrorix.im.component.webrtc;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import timber.log.Timber;

/**
 * Watches the proximity sensor during a call: near (something at the ear) or far. The listener
 * runs on every change; it is registered from create() until stop(). Without a sensor the state
 * stays far.
 */
public class AppRTCProximitySensor implements SensorEventListener {

    private static final String TAG = "AppRTCProximitySensor";

    private final Runnable onSensorStateListener;
    private final SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * False until the first reading arrives.
     */
    private boolean lastStateReportIsNear = false;

    public static AppRTCProximitySensor create(Context context, Runnable sensorStateListener) {
        AppRTCProximitySensor sensor = new AppRTCProximitySensor(context, sensorStateListener);
        // start's result is ignored; a missing sensor is only logged.
        sensor.start();
        return sensor;
    }

    private AppRTCProximitySensor(Context context, Runnable sensorStateListener) {
        this.onSensorStateListener = sensorStateListener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private boolean start() {
        if (sensorManager == null) {
            return false;
        }
        // The sensor found once is kept and reused by later starts.
        if (proximitySensor == null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        if (proximitySensor == null) {
            Timber.tag(TAG).d("No proximity sensor");
            return false;
        }
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        return true;
    }

    public void stop() {
        // Skipped when start never found a sensor, since nothing was registered.
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
    }

    public boolean sensorReportsNearState() {
        return lastStateReportIsNear;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A distance below the sensor's maximum range counts as near.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // Many sensors report only 0 or their maximum range. With a range of 5, a reading of 0 is
        // near and 5 is far.
        lastStateReportIsNear = distance < proximitySensor.getMaximumRange();
        Timber.tag(TAG).d("Proximity sensor => " + (lastStateReportIsNear ? "NEAR" : "FAR"));
        if (onSensorStateListener != null) {
            // The callback runs on every reading, whether or not the state changed.
            onSensorStateListener.run();
        }
    }
}
