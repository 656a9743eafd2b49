/*
 * Registers itself for accelerometer readings in the constructor, keeps each reading to compare
 * with the next, and calls the listener when the distance between two successive readings passes
 * the threshold. mLastShake limits how often a shake can fire.
 */
package com.galtarix.lapsule;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from its creation and reports a shake: a change of acceleration
 * above SHAKE_THRESHOLD (m/s²) between two readings, at most once every SHAKE_INTERVAL_MS.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	static final float SHAKE_THRESHOLD = 15f;
	static final long SHAKE_INTERVAL_MS = 1500;

	private OnShakeListener mOnShakeListener;
	private float mLastX, mLastY, mLastZ;
	private boolean mHasLast;
	private long mLastShake;

	public ShakeListener(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Without a sensor service or an accelerometer nothing is registered and no shake is ever
		// reported.
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The first reading is only stored, since there is nothing to compare it with.
		if (mHasLast) {
			// From (0, 0, 9.8) to (12, 0, 0): sqrt(144 + 0 + 96.04) ≈ 15.49, above 15, so this
			// counts as a shake if more than 1500 ms have passed since the last one.
			double delta = Math.sqrt((x - mLastX) * (x - mLastX) + (y - mLastY) * (y - mLastY) + (z - mLastZ) * (z - mLastZ));
			long now = System.currentTimeMillis();
			if (delta > SHAKE_THRESHOLD && now - mLastShake > SHAKE_INTERVAL_MS) {
				// The time is stored even with no listener set, so the rate limit applies either
				// way.
				mLastShake = now;
				if (mOnShakeListener != null) {
					mOnShakeListener.onShake();
				}
			}
		}
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		mHasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
