/*
 * Detects the device being turned over from accelerometer Z readings and calls the registered
 * FlipListener's onFlip when the Z sign changes twice within 1.5 seconds. One lazily built shared
 * instance owns the SensorManager, a single FlipSensorListener and the registration flag.
 * regFlipListener and onResume register the sensor, while removeFlipListener and onPause
 * unregister it. Readings first pass a jump filter in FlipSensorListener, then judgeIsFlip checks
 * the sign change and its timing.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;

public final class FlipSensorManager {

    private static final String TAG = "FlipSensorManager";

    /**
     * volatile lets the double-checked lock in getInstance publish the fully built instance to
     * other threads.
     */
    private static volatile FlipSensorManager instance;

    public static FlipSensorManager getInstance() {
        if (instance == null) {
            synchronized (FlipSensorManager.class) {
                if (instance == null) {
                    instance = new FlipSensorManager();
                }
            }
        }

        return instance;
    }

    /**
     * True only while mFlipSensorListener is registered with mSensorManager; regSensor and
     * removeSensor check it, so repeated calls do nothing.
     */
    private boolean mIsSensorReged = false;
    private SensorManager mSensorManager = null;
    private FlipListener mOuterFlipListener;
    private FlipSensorListener mFlipSensorListener;
    /**
     * Time of the previous sign change; starting at 0 means the first sign change only records its
     * time and never fires onFlip.
     */
    private long mLastTime = 0L;
    /**
     * Z value of the previous accepted sign change; starting at 0, any nonzero first value counts
     * as a change.
     */
    private float mZValue;

    private FlipSensorManager() {
        mSensorManager = (SensorManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.SENSOR_SERVICE);
        mFlipSensorListener = new FlipSensorListener();
    }

    public void regFlipListener(FlipListener listener) {
        this.mOuterFlipListener = listener;
        if (mOuterFlipListener != null) {
            regSensor();
        }
    }

    public void removeFlipListener() {
        removeSensor();
        mOuterFlipListener = null;
    }

    /**
     * Pausing keeps the outer listener, so onResume registers the sensor again.
     */
    public void onPause() {
        if (mOuterFlipListener != null) {
            removeSensor();
        }
    }

    public void onResume() {
        if (mOuterFlipListener != null) {
            regSensor();
        }
    }

    private void regSensor() {
        if (!mIsSensorReged) {
            mSensorManager.registerListener(mFlipSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            mIsSensorReged = true;
        }
    }

    private void removeSensor() {
        if (mIsSensorReged) {
            mSensorManager.unregisterListener(mFlipSensorListener);
            mIsSensorReged = false;
        }
    }

    class FlipSensorListener implements SensorEventListener {
        private float lastZLocation = 0;
        private long lastSensorTime = 0;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float zAXis = sensorEvent.values[2];
                // A stored 0 means there is no baseline yet, so this reading only becomes the
                // baseline.
                if (lastZLocation == 0) {
                    lastZLocation = zAXis;
                    lastSensorTime = System.currentTimeMillis();
                    return;
                }
                long nowTime = System.currentTimeMillis();
                // Only a Z jump of more than 10 within 2 seconds counts. For example, 9.8 then
                // -9.5 within a second differs by 19.3 and goes to judgeIsFlip, while 9.8 then 5.0
                // just moves the baseline.
                if (Math.abs(lastZLocation - zAXis) <= 10 || nowTime - lastSensorTime > 2000) {
                    lastZLocation = zAXis;
                    lastSensorTime = nowTime;
                    return;
                }
                judgeIsFlip(zAXis);
                // Clearing the baseline makes the next reading start a fresh comparison instead of
                // being compared with the flipped value.
                lastZLocation = 0;
                lastSensorTime = 0;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    }

    private void judgeIsFlip(float newZValue) {
        long nowTime = System.currentTimeMillis();

        if ((mZValue >= 0 && newZValue < 0) || (mZValue <= 0 && newZValue > 0)) {
            Logger.d(TAG, "Phone Flipped");

            // Example: sign changes at 1000 ms and 2200 ms are 1200 ms apart, so the second one
            // runs onFlip.
            if ((nowTime - mLastTime) < 1500) {
                if (mOuterFlipListener != null) {
                    Logger.d(TAG, "Phone Flipped active listener");
                    mOuterFlipListener.onFlip();
                }
            }

            mLastTime = nowTime;
            mZValue = newZValue;
        }
    }
}
