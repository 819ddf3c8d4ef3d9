// Stand-in for the cocos2d-android engine (not served by any registry): a layer taking touches and the accelerometer.
package org.cocos2d.layers;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/** Covers the screen: position is its bottom left, scale and rotation pivot about its centre. */
public class CCLayer extends CCNode {
	/** The sampling rate asked of SensorManager when the accelerometer is next switched on. */
	public int accelerometerUpdateRate = SensorManager.SENSOR_DELAY_GAME;
	private boolean touchEnabled, accelerometerEnabled;
	private final SensorEventListener sensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent e) {
			ccAccelerometerChanged(e.values[0] / SensorManager.GRAVITY_EARTH, e.values[1] / SensorManager.GRAVITY_EARTH,
					e.values[2] / SensorManager.GRAVITY_EARTH);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public CCLayer() {
		contentSize = CCDirector.sharedDirector().winSize();
		anchorX = anchorY = 0.5f;
		relativeAnchor = false;
	}

	/** Touches reach this layer while enabled and running. */
	public void setIsTouchEnabled(boolean enabled) {
		if (touchEnabled == enabled)
			return;
		touchEnabled = enabled;
		if (isRunning) {
			if (enabled)
				registerWithTouchDispatcher();
			else
				CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		}
	}

	/** By default a standard delegate: all four ccTouches… get every touch. */
	protected void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addDelegate(this);
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	public boolean isAccelerometerEnabled() {
		return accelerometerEnabled;
	}

	/** While enabled and running, the device's accelerometer calls ccAccelerometerChanged. */
	public void setIsAccelerometerEnabled(boolean enabled) {
		if (accelerometerEnabled == enabled)
			return;
		accelerometerEnabled = enabled;
		if (isRunning)
			listen(enabled);
	}

	/** Acceleration along the device's x, y, z axes (Android's), in g (1 = 9.81 m/s²). */
	public void ccAccelerometerChanged(float accelX, float accelY, float accelZ) {
	}

	private void listen(boolean on) {
		Activity a = CCDirector.sharedDirector().getActivity();
		if (a == null)
			return;
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		if (on)
			sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), accelerometerUpdateRate);
		else
			sm.unregisterListener(sensorListener);
	}

	@Override
	public void onEnter() {
		if (touchEnabled)
			registerWithTouchDispatcher();
		if (accelerometerEnabled)
			listen(true);
		super.onEnter();
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		if (accelerometerEnabled)
			listen(false);
		super.onExit();
	}
}
