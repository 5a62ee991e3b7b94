package com.talletec.waver;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class VerticalSwipeListener implements View.OnTouchListener {

	private float downY, upY;
	final WaverLockScreen screen;
	
	VerticalSwipeListener(WaverLockScreen waverLockScreen) {
		screen = waverLockScreen;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downY = event.getY();
				// Returning true on down makes this listener receive the rest of the gesture,
				// including ACTION_UP.
				return true;
			}
			case MotionEvent.ACTION_UP: {
				upY = event.getY();
				// Start minus end, so it is negative when the touch ends lower on screen.
				float deltaY = downY - upY;
				// vertical swipe detection
				if (Math.abs(deltaY) > 100) {	// in case of a vertical swipe
					// Only an upward swipe finishes; a long swipe down does nothing, not even a
					// timeout reset.
					if (deltaY > 0) 
						screen.finishIfAllowed();			// finish the lock screen if allowed
					return false;
				}
				else{		// if swipe is not of proper length (vertical) reset the screen timeout
					screen.resetScreenTimeout();
					Log.i("ActivitySwipeDetector", "Vertical Swipe was only " + Math.abs(deltaY) + " long, need at least "+ 100);
					return false; // we don't consume the event
				}
			}
		}
		return false;
	}
}
