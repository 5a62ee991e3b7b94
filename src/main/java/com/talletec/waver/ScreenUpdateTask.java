/*
 * Runnable whose only action is to call finishLockScreen on the lock screen it was given.
 */
package com.talletec.waver;

class ScreenUpdateTask implements Runnable {

	final WaverLockScreen screen;
	
	ScreenUpdateTask(WaverLockScreen waverLockScreen) {
		screen = waverLockScreen;
	}
	
	@Override
	public void run() {
		screen.finishLockScreen();
	}

}
