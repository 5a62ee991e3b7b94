/*
 * Starts a new LoadAppsTask for the held AppList when run.
 */
package com.talletec.waver;

class LoadAppsRunnable implements Runnable {

    final AppList list;

    LoadAppsRunnable(AppList activity){this.list=activity;}

    public void run() {
        new LoadAppsTask(list).execute(new String[0]);

    }

}
