/*
 * Long-click handler that clears all five showingSlot flags on the lock screen, marks slot 4 as
 * the shown one and displays that slot's notification.
 */
package com.talletec.waver;

import android.view.View;

class FourthModeLongClickListener implements View.OnLongClickListener{

	final WaverLockScreen screen;
	
	FourthModeLongClickListener(WaverLockScreen waverLockScreen) {
		screen = waverLockScreen;
	}

	@Override
	public boolean onLongClick(View v) {
		try{
			screen.showingSlot5 = screen.showingSlot4 = screen.showingSlot3 = screen.showingSlot2 = screen.showingSlot1 = false;
			screen.showingSlot4 = true;
			screen.showNotification4();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Returns false, so the long click is not consumed; an exception while showing the
		// notification is printed, not rethrown.
		return false;
	}
	
}
