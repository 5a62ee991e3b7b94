/*
 * Runnable that blocks its thread for one second and then checks the waves. If firstWave still
 * equals maxRange and only secondWave has moved off 99999, it resets both later waves to 99999,
 * then logs all three.
 */
package com.talletec.waver;

import android.util.Log;

class ScreenDelayTask implements Runnable {
	
	final TurnScreenOn turnScreenOn;

	ScreenDelayTask(TurnScreenOn tso) {
		turnScreenOn = tso;
	}
	
	@Override
	public void run(){
		// AFTER 1 SEC
		try {
			// If the sleep is interrupted, the exception is printed and the check below still
			// runs, only earlier.
			Thread.sleep(1000);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		if(turnScreenOn.firstWave == turnScreenOn.maxRange && turnScreenOn.secondWave != 99999 && turnScreenOn.thirdWave == 99999){
			turnScreenOn.thirdWave = 99999;
			turnScreenOn.secondWave = 99999;
		}
		
		Log.i("longer", turnScreenOn.firstWave+"...."+turnScreenOn.secondWave+"...."+turnScreenOn.thirdWave);
	
		
	}
}
