/*
 * Robolectric tests of NotificationService and its command receiver. Notifications are added to
 * the shadow listener's active list, commands go out as the same broadcast WaverLockScreen sends,
 * and results are read from WaverLockScreen's static slot fields. command idles the main looper so
 * the receiver has run before any assertion.
 */
package com.talletec.waver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    Application app;
    SharedPreferences prefs;
    NotificationService service;
    ShadowNotificationListenerService listener;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("UserFile", 0);
        // create runs onCreate, which registers the command receiver that the tests broadcast to.
        service = Robolectric.buildService(NotificationService.class).create().get();
        listener = shadowOf(service);
        // The slots are static and outlive a test.
        WaverLockScreen.hasNotif1 = WaverLockScreen.hasNotif2 = WaverLockScreen.hasNotif3 = 0;
        WaverLockScreen.blacklistPackage1 = WaverLockScreen.blacklistPackage2 = null;
    }

    /** Posts a notification of the package to the listener, as the system would. */
    static String post(ShadowNotificationListenerService listener, String packageName, int id) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Title " + packageName)
                .setContentText("Text " + packageName)
                .build();
        // Returns the key the shadow assigns, which a test can put in currentKey to target a
        // cancel.
        return listener.addActiveNotification(packageName, id, notification);
    }

    void command(String command) {
        app.sendBroadcast(new Intent("com.example.waver.NOTIFICATION_LISTENER").putExtra("command", command));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectingGrantsThePermissionFlag() {
        service.onListenerConnected();
        assertTrue(prefs.getBoolean("isPermit", false));
    }

    @Test
    public void listFillsOneSlotForEachSelectedApp() {
        // com.h is in both lists and HideList wins, so it fills no slot.
        prefs.edit().putString("AppList", "com.a;com.b;com.h").putString("HideList", "com.h").commit();
        post(listener, "com.a", 1);
        // com.c is not selected, so it must be skipped.
        post(listener, "com.c", 2);
        post(listener, "com.h", 3);
        post(listener, "com.b", 4);
        command("list");

        // Slots fill in posting order with gaps closed: com.a takes slot 1, and com.b, posted
        // fourth, takes slot 2 with its id 4.
        assertEquals(1, WaverLockScreen.hasNotif1);
        assertEquals("com.a", WaverLockScreen.notifPackage1);
        assertEquals("Title com.a", WaverLockScreen.notification1.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, WaverLockScreen.hasNotif2);
        assertEquals("com.b", WaverLockScreen.notifPackage2);
        assertEquals(4, WaverLockScreen.notifId2);
        // Only two notifications are both selected and visible, so slot 3 stays empty.
        assertEquals(0, WaverLockScreen.hasNotif3);
        // A hidden app fills no slot but is recorded.
        assertEquals("com.h", WaverLockScreen.blacklistPackage1);
        assertNull(WaverLockScreen.blacklistPackage2);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is LOCK_SCREEN, which makes an open lock screen redraw.
        assertEquals("com.example.waver.LOCK_SCREEN", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void withoutAnAppListNoSlotIsFilled() {
        post(listener, "com.a", 1);
        command("list");
        // With AppList unset, no package matches.
        assertEquals(0, WaverLockScreen.hasNotif1);
    }

    @Test
    public void cancelRemovesTheNotificationAndRefills() {
        prefs.edit().putString("AppList", "com.a;com.b").commit();
        String keyOfA = post(listener, "com.a", 1);
        post(listener, "com.b", 2);
        // This is the value dismissNotification would have set through setCurrent.
        WaverLockScreen.currentKey = keyOfA;
        command("cancel");

        // Only com.b remains active, and the refill moved it to slot 1 and emptied slot 2.
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals("com.b", WaverLockScreen.notifPackage1);
        assertEquals(0, WaverLockScreen.hasNotif2);
    }

    @Test
    public void activeDisplayOpensTheLockScreenOnlyForASelectedAppOnADarkScreen() {
        prefs.edit().putBoolean("isActiveDisplayOn", true).putString("AppList", "com.a").commit();
        post(listener, "com.a", 1);
        post(listener, "com.c", 2);
        StatusBarNotification[] posted = service.getActiveNotifications();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

        // A lit screen blocks the launch even for a selected app.
        shadowOf(power).setIsScreenOn(true);
        service.onNotificationPosted(posted[0]);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(power).setIsScreenOn(false);
        // An unselected app on a dark screen opens nothing.
        service.onNotificationPosted(posted[1]);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only a selected app on a dark screen opens the lock screen.
        service.onNotificationPosted(posted[0]);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WaverLockScreen.class.getName(), opened.getComponent().getClassName());
        // NEW_TASK must be set because the start comes from a service.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
