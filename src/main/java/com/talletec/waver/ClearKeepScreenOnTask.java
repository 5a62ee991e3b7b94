/*
 * Runnable that clears the lock screen window's keep-screen-on flag, but only when the screen's
 * isSamsung flag is set; otherwise it only logs.
 */
package com.talletec.waver;

import android.util.Log;
import android.view.WindowManager;

class ClearKeepScreenOnTask implements Runnable {
	
	final WaverLockScreen screen;
	
	ClearKeepScreenOnTask(WaverLockScreen waverLockScreen) {
		screen = waverLockScreen;
	}

	@Override
	public void run(){
		Log.i("clear flag", "clear keep screen on");
		if (screen.isSamsung)
			screen.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
