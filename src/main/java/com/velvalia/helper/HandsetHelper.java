/*
 * Routes call audio between the loudspeaker and the earpiece. While earpiece mode is active, it
 * watches the proximity sensor to blank the screen through a proximity wake lock when something is
 * near. The constructor saves the current audio mode and speakerphone state, prepares the sensor
 * and wake lock, then applies the routing and registers a headset-plug receiver.
 * SwapSpeakerChannel and the receiver share the proximityPaused flag. Subclasses learn of each
 * route change through onSpeakerphoneOn and of a plugged headset through onProximityDetect.
 * unregisterAudioManagerAndHeadsetConnection restores the saved audio state, and
 * registerAudioManagerAndHeadsetConnection reapplies routing.
 */
package com.velvalia.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

public abstract class HandsetHelper {
	private final Context context;

	/**
	 * True means speaker mode with no proximity listening; starting true makes the constructor
	 * select the speaker and leave the sensor unregistered.
	 */
	private boolean proximityPaused = true; 
	// 是否使用喇叭
	private boolean speakerphoneEnabled = true; 
	private SensorManager sensorManager;
	private Sensor proximitySensor;

	/**
	 * Created only on API 21 and above; when it stays null, acquireWakeLock and releaseWakeLock do
	 * nothing.
	 */
	private PowerManager.WakeLock proximityWakeLock;
	/**
	 * Set by onViaProximitySensor so the next registerAudioManagerAndHeadsetConnection call skips
	 * its work once.
	 */
	private boolean proximityTriggered = false;

	// audio management
	private AudioManager audioManager;
	/**
	 * Captured before any change here so unregisterAudioManagerAndHeadsetConnection can put the
	 * device back as it was.
	 */
	private int savedAudioMode;
	private boolean speakerphoneWasOn;
	// 耳机插入和拔出
	private HeadsetReceiver headsetReceiver = null;

	/**
	 * initAudioState must run first because registration uses audioManager and headsetReceiver;
	 * onSpeakerphoneOn therefore runs inside this constructor, before any subclass constructor
	 * body.
	 */
	protected HandsetHelper(Context context) {
		this.context = context;

		initAudioState();
		initProximityHardware();
		registerAudioManagerAndHeadsetConnection();
	}

	private void initAudioState() {
		audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		savedAudioMode = audioManager.getMode();
		speakerphoneWasOn = audioManager.isSpeakerphoneOn();

		// 耳机插入事件
		headsetReceiver = new HeadsetReceiver();
	}

	private void initProximityHardware() {
		PowerManager pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);
		if (Build.VERSION.SDK_INT >= 21) {			
			proximityWakeLock = pm.newWakeLock(
					PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "handset:wakeLockTag");
		}

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Null on devices without a proximity sensor; every register and unregister path checks
		// for that.
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * 监听接近传感器
	 */
	private void registerProximitySensor() {
		if (proximitySensor != null) {
			try {
				// Drops any earlier registration of the same listener before adding it, so
				// repeated calls leave one registration.
				sensorManager.unregisterListener(proximityListener, proximitySensor);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			sensorManager.registerListener(proximityListener, proximitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void acquireWakeLock() {
		if (proximityWakeLock != null) {
			// Held until a far reading arrives or the sensor listener is unregistered.
			proximityWakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (proximityWakeLock != null) {
			// With reference counting off, one release drops the lock after several near readings
			// have acquired it, and releasing an unheld lock does not throw.
			proximityWakeLock.setReferenceCounted(false);
			proximityWakeLock.release();
		}
	}

	public void SwapSpeakerChannel() {
		// Each call flips the mode, e.g. starting from true, the first call selects the earpiece
		// and starts proximity listening.
		proximityPaused = !proximityPaused;

		if (proximityPaused) { // 切換去使用外放
			changeToSpeaker();
			unregisterProximitySensor(); // 取消接近傳感器監聽
		} else {
			changeToHeadset(); 
			registerProximitySensor();
		}
	}

	public void changeToHeadset() {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

		audioManager.setSpeakerphoneOn(false);
		speakerphoneEnabled = false;

		onSpeakerphoneOn(false);
	}

	public void changeToSpeaker() {
		audioManager.setMode(AudioManager.MODE_NORMAL);

		audioManager.setSpeakerphoneOn(true);
		speakerphoneEnabled = true;

		onSpeakerphoneOn(true);
	}

	public abstract void onSpeakerphoneOn(boolean isSpeaker);

	// 若接近传感器的 wakeLock 正被持有，下次注册时跳过重新设定
	public void onViaProximitySensor() {
		if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
			proximityTriggered = true;
		}
	}

	public void registerAudioManagerAndHeadsetConnection() {
		// When the flag is set, routing, the receiver and the sensor are left as they are for this
		// call.
		if (!proximityTriggered) {
			if (speakerphoneEnabled) {
				changeToSpeaker();
			} else {
				changeToHeadset();
			}

			context.registerReceiver(headsetReceiver, 
					new IntentFilter("android.intent.action.HEADSET_PLUG"));
			
			if (!proximityPaused)
				registerProximitySensor();
		}
		
		// Cleared in both branches so only one call is ever skipped.
		proximityTriggered = false;
	}

	public void unregisterAudioManagerAndHeadsetConnection() {
		try {
			// unregisterReceiver throws if the receiver is not registered; that exception is
			// caught and printed.
			context.unregisterReceiver(headsetReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// reset audio manager settings
		this.audioManager.setMode(savedAudioMode);
		this.audioManager.setSpeakerphoneOn(speakerphoneWasOn);
		unregisterProximitySensor();
	}

	public void unregisterProximitySensor() {
		if (proximitySensor != null) {
			sensorManager.unregisterListener(proximityListener, proximitySensor);
		}
		releaseWakeLock();
	}

	// --------------------------------------------------------------------------------------
	private class HeadsetReceiver extends BroadcastReceiver{		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Plugged is 1; a missing extra reads as 0 and is ignored.
			int state = intent.getIntExtra("state", 0);
			if(state == 1){
				// 有插入时
				if (proximityPaused) {
					// Only the flag flips to earpiece mode here; routing and sensor registration
					// are left to the subclass via onProximityDetect.
					proximityPaused = !proximityPaused;

					onProximityDetect();
				}
			}
		}		
	};

	public abstract void onProximityDetect();

	private final SensorEventListener proximityListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				// A reading equal to the sensor's maximum range counts as far; any smaller value
				// counts as near.
				if (event.values[0] == proximitySensor.getMaximumRange()) {
					releaseWakeLock();
				} else {
					// With a wired headset plugged in, a near reading does not blank the screen.
					if (!audioManager.isWiredHeadsetOn()) {
						acquireWakeLock();
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
