package com.talletec.waver;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ActivitySwipeListener implements View.OnTouchListener {
	
	private float downY, upY;
	final WaverLockScreen screen;
	Activity activity;
	
	public ActivitySwipeListener(WaverLockScreen waverLockScreen,Activity activity) {
		screen = waverLockScreen;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downY = event.getY();
				// Unlike VerticalSwipeListener, down is not consumed, so clicks on the view still
				// work.
				return false;
			}
			case MotionEvent.ACTION_UP: {
				upY = event.getY();
				// Start minus end, so it is negative when the touch ends lower on screen than it
				// started.
				float deltaY = downY - upY;
				
				// vertical swipe detection
				if (Math.abs(deltaY) > 100) {	// in case of a vertical swipe
					if (deltaY > 0) {			// go up only if swiped upwards
						screen.finishIfAllowed();			// finish the lock screen if allowed
					}
					// A long swipe in the other direction does nothing and does not reset the
					// timeout.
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
