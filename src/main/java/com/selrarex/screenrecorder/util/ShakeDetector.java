/*
 * Three-axis sensor listener that turns readings into counted shakes. A reading above 2.1 g counts
 * as a shake unless it comes within 500 ms of the previous one. A gap of more than 3 s restarts
 * the count, and the running count is passed to the listener.
 */
package com.selrarex.screenrecorder.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.1f;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private ShakeListener listener;
    private long lastShakeTime;
    private int shakeCount;

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(listener != null){
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Dividing by standard gravity expresses each axis in g units.
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // gForce will be close to 1 when there is no movement.
            float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
            Logger.log("mShakeDetector", "mShakeDetector>>>mShakeCount:" + shakeCount + ":gForce:" + gForce + ":");
            if (gForce > SHAKE_THRESHOLD_GRAVITY) {
                // Example: shakes at 1000, 1300 and 1700 ms give count 1, skipped, then 2. A shake
                // at 5000 ms comes more than 3000 ms after 1700, so the count restarts at 1.
                final long now = System.currentTimeMillis();
                // ignore shake events too close to each other (500ms)
                if (lastShakeTime + SHAKE_SLOP_TIME_MS > now) {
                    return;
                }

                // reset the shake count after 3 seconds of no shakes
                if (lastShakeTime + SHAKE_COUNT_RESET_TIME_MS < now) {
                    shakeCount = 0;
                }

                // Only accepted shakes move lastShakeTime, so rejected readings do not extend the
                // 500 ms window.
                lastShakeTime = now;
                shakeCount++;

                listener.onShake(shakeCount);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
