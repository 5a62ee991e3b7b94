package com.talletec.waver;

/**
 * Holds the receiver, so receiver.screen is looked up when run, not when the task is built.
 */
class CancelSleepAlarmsTask implements Runnable {


    final DelayedLaunchReceiver receiver;

    CancelSleepAlarmsTask(DelayedLaunchReceiver receiver){ this.receiver=receiver; }

    public void run() {

        receiver.screen.cancelAlarms();

    }


}
