/*
 * Listens to posted notifications and answers the lock screen's commands through its own broadcast
 * receiver. That receiver is registered in onCreate and unregistered in onDestroy, so it only
 * hears commands while the service exists. onNotificationPosted starts WaverLockScreen only when
 * four things hold: active display is on, the screen is off, the posting package is in AppList,
 * and it is not in HideList.
 */
package com.talletec.waver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;

/**
 * Reads the active notifications for the lock screen through NotificationCommandReceiver, and
 * opens the lock screen for a selected app's notification when active display is on.
 */
public class NotificationService extends NotificationListenerService {

    NotificationCommandReceiver commandReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        commandReceiver = new NotificationCommandReceiver(this);
        registerReceiver(commandReceiver, new IntentFilter("com.example.waver.NOTIFICATION_LISTENER"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    /**
     * WaverSettings waits for "isPermit" before it turns notifications or active display on.
     */
    @Override
    public void onListenerConnected() {
        SharedPreferences.Editor editor = getSharedPreferences("UserFile", MODE_PRIVATE).edit();
        editor.putBoolean("isPermit", true);
        editor.commit();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        SharedPreferences prefs = getSharedPreferences("UserFile", MODE_PRIVATE);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        String packageName = sbn.getPackageName();

        // Both lists are split on ";" as AppList stores them. A missing list splits to one empty
        // string, which matches no package, so with AppList unset nothing opens.
        if (prefs.getBoolean("isActiveDisplayOn", false) && powerManager.isScreenOn() == false
                && Arrays.asList(prefs.getString("AppList", "").split(";")).contains(packageName)
                && !Arrays.asList(prefs.getString("HideList", "").split(";")).contains(packageName)) {

            Intent intent = new Intent(this, WaverLockScreen.class);
            // A service has no task of its own, so the activity must be started in a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }

    }

}
