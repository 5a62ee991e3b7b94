package com.talletec.waver;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * A swipe is classed by its larger axis and must exceed 100 pixels to act.
 */
class SwipeTouchListener implements View.OnTouchListener {

	private float downX, upX;
	private float downY, upY;
	final int swipeThreshold;
	final WaverLockScreen screen;
	
	SwipeTouchListener(WaverLockScreen waverLockScreen) {
		screen = waverLockScreen;
		swipeThreshold = 100;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				return false; // allow other events like Click to be processed
			}
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();

				// Deltas are start minus end, so a negative deltaY means the touch ended lower on
				// screen than it started.
				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// horizontal swipe detection
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					// swipe horizontal?
					if (Math.abs(deltaX) > swipeThreshold) {
						screen.dismissNotification();
						return true; // consume swipes
					}
					else{
						// Short swipes while a notification is shown switch back to the clock view
						// and restart the timeout.
						if(screen.notifLayout.getVisibility() == View.VISIBLE){		// while in the notification, switch to clock/battery view view all touches are directed there
							screen.lockLayout.setVisibility(View.VISIBLE);	// make clock visible
							screen.notifLayout.setVisibility(View.GONE);	// hide notification layout
							screen.updateClockAndBattery();
							screen.resetScreenTimeout();
						}
						Log.i("Notif", "Horizontal Swipe was only " + Math.abs(deltaX) + " long, need at least "+ swipeThreshold);
						return false; // we don't consume the event
					}
				}
				// vertical swipe detection
				else {
					// swipe vertical?
					if (Math.abs(deltaY) > swipeThreshold) {
						// top or down
						if (deltaY < 0) 
							screen.finishIfAllowed();		// finish the lock screen if allowed
						else if (deltaY > 0) 	// bottom
							screen.cancelAlarmAndFinish();	// cancel the alarm and finish the lock screen if allowed
						else
							return false; // we don't consume the event
						return true; // consume swipes
					}
					else{
						if(screen.notifLayout.getVisibility() == View.VISIBLE){		// while in the notification, switch to clock/battery view view all touches are directed there
							screen.lockLayout.setVisibility(View.VISIBLE);	// make clock visible
							screen.notifLayout.setVisibility(View.GONE);	// hide notification layout
							screen.updateClockAndBattery();
							screen.resetScreenTimeout();
						}
						Log.i("Notif", "Vertical Swipe was only " + Math.abs(deltaY) + " long, need at least "+ swipeThreshold);
						return false; // we don't consume the event
					}
				}
			}
		}
		// Other actions such as ACTION_MOVE are left unconsumed.
		return false;
	}
}
