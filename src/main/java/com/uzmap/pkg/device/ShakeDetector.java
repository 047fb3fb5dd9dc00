/*
 * Watches the accelerometer through one shared instance and tells registered listeners when the
 * device is shaken. The sensor is registered when the first listener is added and unregistered
 * when the last one is removed. Each sampled event is compared with the previous sample. A change
 * fast enough vibrates the device and then calls onShake on a copy of the listener list.
 */
package com.uzmap.pkg.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

public class ShakeDetector implements SensorEventListener {
	/**
	 * Minimum gap in milliseconds between sampled events; events arriving sooner are dropped.
	 */
	private static final int TIME_THRESHOLD = 70;
	/**
	 * Scaled speed at or above this value counts as a shake.
	 */
	private static final float SHAKE_THRESHOLD = 3000f;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private Context context;
	private long lastTime;
	private float lastX;
	private float lastY;
	private float lastZ;
	private List<ShakeListener> listeners = new ArrayList<ShakeListener>();
	private static ShakeDetector instance;
	
	private ShakeDetector(Context context) {
		this.context = null;
		if (context != null) {
			this.context = context.getApplicationContext();
		}
	}
	
	/**
	 * Only the first call's context is used, in its application form. If that first context is
	 * null, the sensor is never registered.
	 */
	public static final ShakeDetector getInstance(Context context) {
		if (instance == null) {
			instance = new ShakeDetector(context);
		}
		return instance;
	}
	
	private boolean listening;
	/**
	 * listening is set to true even when no accelerometer was found, so addListener does not try
	 * again while listeners remain.
	 */
	private void registerSensor() {
		if (context == null) {
			return;
		}
		if (sensorManager == null) {
			try {
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			} catch (Exception e) {}
		}
		
		Sensor sensor = null;
		if(sensorManager != null ) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
		listening = true;
	}
	
	private void unregisterSensor() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		listening = false;
	}
	
	/**
	 * Does nothing when no listeners are registered, so it neither vibrates nor notifies.
	 */
	private void triggerShake() {
		if (listeners.isEmpty()) {
			return;
		}
		if (vibrator == null) {
			try {
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (vibrator != null) {
			// The pattern alternates off and on times in milliseconds, giving two 300 ms buzzes;
			// -1 means it plays once without repeating.
			long []pattern = new long[] {100, 300, 100, 300};
			vibrator.vibrate(pattern, -1);
		}
		synchronized (listeners) {
			// Iterating over a copy lets a listener remove itself inside onShake without
			// disturbing the loop.
			for (ShakeListener listener : new ArrayList<ShakeListener>(listeners)) {
				listener.onShake();
			}
		}
	}
	
	/**
	 * Null and duplicate listeners are ignored. The first listener added starts the sensor.
	 */
	public void addListener(ShakeListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			if (!isListening()) {
				registerSensor();
			}
		}
	}
	
	public boolean isListening() {
		return listening;
	}
	
	public void removeListener(ShakeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			if (listeners.isEmpty()) {
				unregisterSensor();
			}
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long span = now - lastTime;
		// With events every 20 ms, only about one in four passes this gate.
		if (span < TIME_THRESHOLD) {
			return;
		}
		lastTime = now;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float dx = x - lastX;
		float dy = y - lastY;
		float dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// magnitude of the acceleration change, scaled by the elapsed time
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / span * 10000;
		if (speed >= SHAKE_THRESHOLD) {
			triggerShake();
		}
	}
	
	public interface ShakeListener {
		void onShake();
	}

}
