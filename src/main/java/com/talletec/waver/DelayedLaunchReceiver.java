/*
 * Broadcast receiver that, for each broadcast it gets, posts a CancelSleepAlarmsTask built from
 * this receiver to a new Handler with a 10 ms delay.
 */
package com.talletec.waver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class DelayedLaunchReceiver extends BroadcastReceiver{

	final WaverLockScreen screen;
	
	DelayedLaunchReceiver(WaverLockScreen waverLockScreen) {
		screen = waverLockScreen;
	}
	
	@Override	
	public void onReceive(Context context, Intent intent) {
		new Handler().postDelayed(new CancelSleepAlarmsTask(this), 10);
	}
}
