/*
 * Starts and stops Android hardware sensors by an integer type code (0 accelerometer, 1 gyroscope,
 * 2 magnetic field, 3 proximity, 4 orientation, 5 pressure, 6 step counter) and streams their
 * readings to a ModuleCallback. startSensor fetches the SensorManager from the AppRuntime context
 * on first use and caches it, then creates and registers at most one listener per type. Each
 * listener turns every sensor event into a JSON object with x, y, z, proximity and status keys and
 * passes it to its callback. stopSensor unregisters one type and interrupts its callback, while
 * stopAll unregisters every type and drops the cached manager. stopSensor uses the manager cached
 * by an earlier startSensor, so a start must come first.
 */
package com.uzmap.pkg.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;

public class SensorController {

	/**
	 * One field per sensor type; null means that type is not running, and a non-null field blocks
	 * a second registration of the same type.
	 */
	private AccelListener accelListener;

	private GyroListener gyroListener;
	
	private MagneticListener magneticListener;

	private ProximityListener proximityListener;
	
	private PressureListener pressureListener;
	
	private StepListener stepListener;
	
	private OrientationListener orientationListener;
	
	/**
	 * Cached by startSensor and set back to null by stopAll, so the next start fetches it again.
	 */
	private SensorManager sensorManager;

	/**
	 * Returns false when there is no SensorManager, the device lacks the needed sensor, or the
	 * type code is unknown. Otherwise it returns true, including when the type is already running:
	 * the existing listener then keeps its first callback and the new one is not used.
	 */
	public boolean startSensor(int type, int sensitivity, ModuleCallback listener) {
		// A negative sensitivity falls back to the game rate, so -1 gives SENSOR_DELAY_GAME. Any
		// other value is passed to registerListener as the sampling rate, except for types 5 and
		// 6.
		if (sensitivity < 0) {
			sensitivity = SensorManager.SENSOR_DELAY_GAME;
		}
		if (sensorManager == null) {
			Context ctx = AppRuntime.getInstance().getContext();
			sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		}
		if (sensorManager == null) {
			return false;
		}
		Sensor sensor = null;
		switch (type) {
		case 0:
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor == null) {
				return false;
			}
			// The null check keeps a repeated start from adding a second listener that would send
			// duplicate events.
			if (accelListener == null) {
				accelListener = new AccelListener(listener);
				sensorManager.registerListener(accelListener, sensor, sensitivity);
			}
			break;
		case 1:
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			if (sensor == null) {
				return false;
			}
			if (gyroListener == null) {
				gyroListener = new GyroListener(listener);
				sensorManager.registerListener(gyroListener, sensor, sensitivity);
			}
			break;
		case 3:
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (sensor == null) {
				return false;
			}
			if (proximityListener == null) {
				proximityListener = new ProximityListener(listener);
				sensorManager.registerListener(proximityListener, sensor, sensitivity);
			}
			break;
		case 2:
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (sensor == null) {
				return false;
			}
			if (magneticListener == null) {
				magneticListener = new MagneticListener(listener);
				sensorManager.registerListener(magneticListener, sensor, sensitivity);
			}
			break;
		case 4:
			// Orientation needs both the accelerometer and the magnetometer; if either is missing
			// it returns false before anything is registered.
			Sensor orientationAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (orientationAccelSensor == null) {
				return false;
			}
			Sensor orientationMagneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (orientationMagneticSensor == null) {
				return false;
			}
			if (orientationListener == null) {
				orientationListener = new OrientationListener(listener);
				// The one listener is registered on both sensors, and its onSensorChanged tells
				// the two apart by the sensor type of each event.
				sensorManager.registerListener(orientationListener, orientationAccelSensor, sensitivity);
				sensorManager.registerListener(orientationListener, orientationMagneticSensor, sensitivity);
			}
			break;
		case 5:
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			if (sensor == null) {
				return false;
			}
			if (pressureListener == null) {
				pressureListener = new PressureListener(listener);
				// Pressure always uses SENSOR_DELAY_NORMAL and ignores the sensitivity argument.
				sensorManager.registerListener(pressureListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
			break;
		case 6:
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			if (sensor == null) {
				return false;
			}
			if (stepListener == null) {
				stepListener = new StepListener(listener);
				// The step counter also uses the normal rate no matter what sensitivity is passed.
				sensorManager.registerListener(stepListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
			break;

		// An unknown code such as 7 registers nothing and reports failure.
		default:
			return false;
		}
		return true;
	}

	/**
	 * Does nothing if no manager is cached. Unlike stopSensor it does not call interrupt on any
	 * callback; it clears every listener field and the manager so the next startSensor begins from
	 * scratch.
	 */
	public void stopAll() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(accelListener);
			sensorManager.unregisterListener(gyroListener);
			sensorManager.unregisterListener(magneticListener);
			sensorManager.unregisterListener(proximityListener);
			sensorManager.unregisterListener(pressureListener);
			sensorManager.unregisterListener(stepListener);
			sensorManager.unregisterListener(orientationListener);
			sensorManager = null;
			accelListener = null;
			gyroListener = null;
			magneticListener = null;
			proximityListener = null;
			pressureListener = null;
			stepListener = null;
			orientationListener = null;
		}
	}

	/**
	 * Type codes with no running listener, and unknown codes, leave everything unchanged and
	 * interrupt nothing.
	 */
	public void stopSensor(int type) {
		ModuleCallback listener = null;
		switch (type) {
		case 0:
			if (accelListener != null) {
				sensorManager.unregisterListener(accelListener);
				listener = accelListener.getListener();
				accelListener = null;
			}
			break;
		case 1:
			if (gyroListener != null) {
				sensorManager.unregisterListener(gyroListener);
				listener = gyroListener.getListener();
				gyroListener = null;
			}
			break;
		case 2:
			if (magneticListener != null) {
				sensorManager.unregisterListener(magneticListener);
				listener = magneticListener.getListener();
				magneticListener = null;
			}
			break;
		case 3:
			if (proximityListener != null) {
				sensorManager.unregisterListener(proximityListener);
				listener = proximityListener.getListener();
				proximityListener = null;
			}
			break;
		case 5:
			if (pressureListener != null) {
				sensorManager.unregisterListener(pressureListener);
				listener = pressureListener.getListener();
				pressureListener = null;
			}
			break;
		case 6:
			if (stepListener != null) {
				sensorManager.unregisterListener(stepListener);
				listener = stepListener.getListener();
				stepListener = null;
			}
			break;
		case 4:
			if (orientationListener != null) {
				sensorManager.unregisterListener(orientationListener);
				listener = orientationListener.getListener();
				orientationListener = null;
			}
			break;
		}
		// The field is cleared before interrupt runs, so a later startSensor for the same type can
		// register a new callback.
		if (listener != null) {
			listener.interrupt();
		}
	}

	/**
	 * Sends accelerometer readings with all three axes negated.
	 */
	private class AccelListener implements SensorEventListener {
		private ModuleCallback listener;

		public AccelListener(ModuleCallback listener) {
			this.listener = listener;
		}

		public ModuleCallback getListener() {
			return listener;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];
			JsonParams params = new JsonParams();
			// Each axis is negated, so a device lying flat that reports z = 9.8 is sent as z =
			// -9.8.
			params.put("x", x * -1);
			params.put("y", y * -1);
			params.put("z", z * -1);
			// proximity is true only for a near proximity reading; status is true on every event.
			params.put("proximity", false);
			params.put("status", true);
			listener.success(params.toJSONObject(), false);
		}

	}

	/**
	 * Sends gyroscope readings with the same axis negation as the accelerometer listener.
	 */
	private class GyroListener implements SensorEventListener {

		private ModuleCallback listener;

		public GyroListener(ModuleCallback listener) {
			this.listener = listener;
		}

		public ModuleCallback getListener() {
			return listener;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];

			JsonParams params = new JsonParams();
			params.put("x", x * -1);
			params.put("y", y * -1);
			params.put("z", z * -1);
			params.put("proximity", false);
			params.put("status", true);

			listener.success(params.toJSONObject(), false);
		}

	}

	/**
	 * Reduces the proximity distance to a near or far flag and sends x, y and z as 0.
	 */
	private class ProximityListener implements SensorEventListener {

		private ModuleCallback listener;

		public ProximityListener(ModuleCallback listener) {
			this.listener = listener;
		}

		public ModuleCallback getListener() {
			return listener;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			boolean near = false;
			float sensorValue = event.values[0];
			// Any reading below 1 counts as near: 0.0 gives true and 5.0 gives false.
			if (sensorValue < 1) {
				near = true;
			}
			JsonParams params = new JsonParams();
			params.put("x", 0);
			params.put("y", 0);
			params.put("z", 0);
			params.put("proximity", near);
			params.put("status", true);
			listener.success(params.toJSONObject(), false);
		}

	}
	
	/**
	 * Sends the magnetic field readings as they come, without negation.
	 */
	private class MagneticListener implements SensorEventListener {
		
		private ModuleCallback listener;
		
		public MagneticListener(ModuleCallback listener) {
			this.listener = listener;
		}
		
		public ModuleCallback getListener() {
			return listener;
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			JsonParams params = new JsonParams();
			params.put("x", event.values[SensorManager.DATA_X]);
			params.put("y", event.values[SensorManager.DATA_Y]);
			params.put("z", event.values[SensorManager.DATA_Z]);
			params.put("proximity", false);
			params.put("status", true);
			
			listener.success(params.toJSONObject(), false);
		}
	}
	
	/**
	 * Works out device orientation from the latest accelerometer and magnetometer readings,
	 * sending a new result for each event from either sensor.
	 */
	private class OrientationListener implements SensorEventListener {

		private ModuleCallback listener;
		
		/**
		 * Starts zero-filled and keeps the most recent accelerometer values between events.
		 */
		private float []gravity = new float[3];
		
		/**
		 * Starts zero-filled and keeps the most recent magnetometer values between events.
		 */
		private float []geomagnetic = new float[3];
		
		private float []orientation = new float[3];
		/**
		 * 3x3 rotation matrix in row-major order, filled by getRotationMatrix and read by
		 * getOrientation.
		 */
		private float []R = new float[9];

		
		public OrientationListener(ModuleCallback listener) {
			this.listener = listener;
		}
		
		
		public ModuleCallback getListener() {
			return listener;
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {  
                gravity = event.values;  
            }  
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {  
            	geomagnetic = event.values;  
            } 
            SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
			// getOrientation writes azimuth, pitch and roll, in radians, into orientation[0], [1]
			// and [2].
			SensorManager.getOrientation(R, orientation);
			// only the azimuth is converted to degrees
			orientation[0] = (float) Math.toDegrees(orientation[0]);
			
			JsonParams params = new JsonParams();
			// x is the negated azimuth in degrees, while y and z are the negated pitch and roll
			// still in radians. An azimuth of 90 degrees is sent as x = -90.
			params.put("x", -1 * orientation[0]);
			params.put("y", -1 * orientation[1]);
			params.put("z", -1 * orientation[2]);
			params.put("proximity", false);
			params.put("status", true);
			
			listener.success(params.toJSONObject(), false);
		}
	}
	
	/**
	 * Sends the single pressure reading as x.
	 */
	private class PressureListener implements SensorEventListener {

		private ModuleCallback listener;

		public PressureListener(ModuleCallback listener) {
			this.listener = listener;
		}

		public ModuleCallback getListener() {
			return listener;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			JsonParams params = new JsonParams();
			// These sensors give one value: y and z are 0.
			params.put("x", event.values[0]);
			params.put("y", 0);
			params.put("z", 0);
			params.put("proximity", false);
			params.put("status", true);
			
			listener.success(params.toJSONObject(), false);
		}

	}
	
	/**
	 * Registered only on the step counter, it sends the counter's raw value as x.
	 */
	class StepListener implements SensorEventListener {
		private ModuleCallback listener;
		private float lastValue;
		float stepCount;

		public StepListener(ModuleCallback listener) {
			this.listener = listener;
		}	
		
		private void setLastValue(float value) {
			lastValue = value;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public ModuleCallback getListener() {
			return listener;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
				setLastValue(event.values[0]);
			}
			if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR && event.values[0] == 1.0) {
				stepCount++;
			}

			JsonParams params = new JsonParams();
			// These sensors give one value: y and z are 0.
			params.put("x", event.values[0]);
			params.put("y", 0);
			params.put("z", 0);
			params.put("proximity", false);
			params.put("status", true);
			
			listener.success(params.toJSONObject(), false);
		}

	}

}
