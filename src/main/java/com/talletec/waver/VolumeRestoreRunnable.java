/*
 * Polls turnScreenOn.inCall every 500 ms. Once that flag turns false, it unmutes the ring stream
 * if silenced is still set, then clears silenced.
 */
package com.talletec.waver;

import android.media.AudioManager;

/**
 * Runs on its own thread after a wave muted a ringing call, and unmutes the ring stream once the
 * call is over.
 */
class VolumeRestoreRunnable implements Runnable {

	final TurnScreenOn turnScreenOn;

	VolumeRestoreRunnable(TurnScreenOn tso) {
		turnScreenOn = tso;
	}

	@Override
	public void run() {
		while (turnScreenOn.inCall) {
			try {
				Thread.sleep(500);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		// PhoneScreenReceiver may have restored the ring stream already and cleared silenced.
		if (turnScreenOn.silenced) {
			turnScreenOn.audioManager.setStreamMute(AudioManager.STREAM_RING, false);
			turnScreenOn.silenced = false;
		}
	}
}
