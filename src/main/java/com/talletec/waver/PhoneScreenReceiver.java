/*
 * Drives the proximity sensor and ringer state held in the shared TurnScreenOn object, in response
 * to phone-state and screen on/off broadcasts. Both preference flags are read again on every
 * broadcast, so a changed setting applies from the next event. A phone-state change registers or
 * unregisters TurnScreenOn as the proximity listener for the call silencer, and restores the
 * ringer after a silenced call. Screen off resets the wave values and arms the sensor for the lock
 * feature; screen on disarms it unless a call is active.
 */
package com.talletec.waver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

class PhoneScreenReceiver extends BroadcastReceiver {
	
	final TurnScreenOn turnScreenOn;
	
	PhoneScreenReceiver(TurnScreenOn  tso) {
		turnScreenOn = tso;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		turnScreenOn.callSilencerOn = turnScreenOn.prefs.getBoolean("isCallSilencerOn", false);
		turnScreenOn.lockOn = turnScreenOn.prefs.getBoolean("isLock", false);
		
		if(action.equals("android.intent.action.PHONE_STATE")){//PHONE STATE CHANGED
			 Log.i("phone state","phone state changed");
			
			 	// Both checks below belong to the call silencer and run only while it is on.
			 	if(turnScreenOn.callSilencerOn){
 					// inCall is set by CallStateListener only for a ringing call.
 					if(turnScreenOn.inCall){//IT'S A CALL TO SILENCE THE PHONE
 						turnScreenOn.sensorManager.registerListener(turnScreenOn, turnScreenOn.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
 					}
 					
 					if(!turnScreenOn.inCall){//STOP THE SENSOR LISTENER TO DISABLE CALL SILENCER
 						turnScreenOn.sensorManager.unregisterListener(turnScreenOn);
 						if(turnScreenOn.silenced){//HAD PREVIOUSLY SILENCED
		 					// From API 21 the ring stream is unmuted only if the saved ringer mode
		 					// was normal. Before that, the saved mode is restored directly and the
		 					// saved value is then reset to 0.
		 					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
		 						if(turnScreenOn.ringerMode == AudioManager.RINGER_MODE_NORMAL)
		 							turnScreenOn.audioManager.setStreamMute(AudioManager.STREAM_RING, false);//UNMUTE
		 					} else{
		 						turnScreenOn.audioManager.setRingerMode(turnScreenOn.ringerMode);
		 						turnScreenOn.ringerMode = 0;
		 					}
		 					turnScreenOn.silenced = false;
		 				}
 					}
			 	}
 				
			}

			else if(action.equals("android.intent.action.SCREEN_OFF")){
					Log.i("screen","screen off");
					// pendingRestore stays true until the next screen-on. Until then
					// CallStateListener does not overwrite the wave values.
					turnScreenOn.pendingRestore = true;
					
					// firstWave starts at the proximity sensor's maximum range, and the two later
					// waves start at 99999.
					turnScreenOn.firstWave = turnScreenOn.maxRange;
					turnScreenOn.thirdWave = 99999;
					turnScreenOn.secondWave = 99999;
					
					if(turnScreenOn.lockOn)
						turnScreenOn.sensorManager.registerListener(turnScreenOn, turnScreenOn.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			}

			else if(action.equals("android.intent.action.SCREEN_ON")){
				Log.i("screen","screen on");
				turnScreenOn.pendingRestore = false;
				// During a call the sensor stays registered, so the call silencer keeps receiving
				// readings.
				if(!turnScreenOn.inCall){
					if(turnScreenOn.lockOn)
						turnScreenOn.sensorManager.unregisterListener(turnScreenOn);
				
				}
			}
	}

}
