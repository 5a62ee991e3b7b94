package com.talletec.waver;

/**
 * Holds the receiver, so screen.screen is looked up when run, not when the task is built.
 */
class CancelSleepAlarmsTask implements Runnable {


    final DelayedLaunchReceiver screen;

    CancelSleepAlarmsTask(DelayedLaunchReceiver screen){ this.screen=screen; }

    public void run() {

        screen.screen.cancelAlarms();

    }


}
