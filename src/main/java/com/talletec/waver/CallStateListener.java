/*
 * Copies telephony call state into fields of the shared TurnScreenOn object. A ringing call sets
 * inCall and saves the current ringer mode, and every other state clears inCall.
 */
package com.talletec.waver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

class CallStateListener extends PhoneStateListener {
	
	final TurnScreenOn turnScreenOn;

	CallStateListener(TurnScreenOn tso) {
		turnScreenOn = tso;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
	    Log.i("call state",state+" "+turnScreenOn.firstWave);
		// While ringing, the ringer mode is saved so PhoneScreenReceiver can restore it after
		// the call.
		if(state==TelephonyManager.CALL_STATE_RINGING){       
	        // The wave values are reset to 99999 only while no screen-off restore is pending.
	        // These are the same values the screen-off handler writes.
	        if(!turnScreenOn.pendingRestore){
	        	turnScreenOn.thirdWave = 99999;
	        	turnScreenOn.secondWave = 99999;
	        }    
			turnScreenOn.inCall = true;
	        	turnScreenOn.ringerMode = turnScreenOn.audioManager.getRingerMode();
			
	    } else {
			turnScreenOn.inCall = false;
	    	}
	}
}
