package com.sellanix.shaker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Watches the accelerometer while its activity is resumed (onResume/onPause) and tells its
 * listeners when the device is shaken: several readings well above gravity within a short time.
 * One shake is reported at most once per SHAKE_GAP_MS.
 */
public class ShakeDetectActivity implements SensorEventListener {
	/** Acceleration, beyond gravity, that counts as a jolt (m/s^2). */
	public static final float JOLT_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH - SensorManager.GRAVITY_EARTH;
	/** Jolts needed within JOLT_WINDOW_MS for a shake. */
	public static final int JOLTS_FOR_SHAKE = 3;
	public static final long JOLT_WINDOW_MS = 1000;
	public static final long SHAKE_GAP_MS = 1500;

	private final SensorManager sensorManager;
	private final ArrayList<ShakeDetectActivityListener> listeners = new ArrayList<ShakeDetectActivityListener>();
	private final ArrayList<Long> jolts = new ArrayList<Long>();
	private long lastShake = 0;

	public ShakeDetectActivity(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void addListener(ShakeDetectActivityListener listener) {
		listeners.add(listener);
	}

	public void onResume() {
		if (sensorManager == null)
			return;
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	public void onPause() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
		jolts.clear();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.values == null || event.values.length < 3)
			return;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		while (!jolts.isEmpty() && now - jolts.get(0) > JOLT_WINDOW_MS)
			jolts.remove(0);
		if (force < JOLT_THRESHOLD)
			return;
		jolts.add(now);
		if (jolts.size() >= JOLTS_FOR_SHAKE && now - lastShake > SHAKE_GAP_MS) {
			lastShake = now;
			jolts.clear();
			for (ShakeDetectActivityListener listener : new ArrayList<ShakeDetectActivityListener>(listeners))
				listener.shakeDetected();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
