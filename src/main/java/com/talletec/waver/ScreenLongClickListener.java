/*
 * Long-click handler that sets the lock screen's skipNextReset flag before resetting its timeout,
 * and returns false so the long click is not consumed.
 */
package com.talletec.waver;

import android.util.Log;
import android.view.View;

class ScreenLongClickListener implements View.OnLongClickListener {

	final WaverLockScreen screen;
	
	ScreenLongClickListener(WaverLockScreen waverLockScreen) {
		screen = waverLockScreen;
	}
	
	@Override
	public boolean onLongClick(View v){
		screen.skipNextReset = true;
		Log.i("Long Click", "Long Click");
		screen.resetScreenTimeout();
		return false;
	}
}
