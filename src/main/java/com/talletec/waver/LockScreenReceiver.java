/*
 * Turns the LOCK_SCREEN broadcast into a redraw of the screen's slot icons from the static slot
 * fields, while WaverLockScreen keeps it registered.
 */
package com.talletec.waver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * NotificationCommandReceiver broadcasts once it has filled the slots; the screen then redraws them.
 */
class LockScreenReceiver extends BroadcastReceiver {

	final WaverLockScreen screen;

	LockScreenReceiver(WaverLockScreen waverLockScreen) {
		screen = waverLockScreen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		screen.showSlots();
	}
}
