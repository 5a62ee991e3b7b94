/*
 * Clicks WaverSettings rows by their labels and checks the switches, the "UserFile" preferences,
 * and the services and activities each row starts or stops. Those starts and stops are read from
 * Robolectric's shadow queues. The get-next calls remove what they return, so each assertion sees
 * what the preceding click caused. Permission granting is faked by writing "isPermit" and cycling
 * the activity through pause and resume, when the screen checks it again. clickRow is shared with
 * SleepHoursTest.
 */
package com.talletec.waver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WaverSettingsTest {

    Application app;
    SharedPreferences prefs;
    ActivityController<WaverSettings> controller;
    WaverSettings settings;

    /** Clicks the row that shows the text, as a person would. */
    static void clickRow(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is case-insensitive and by substring, so the first view in tree order whose
        // text contains the label wins. get(0) throws if none does.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        (view.isClickable() ? view : (View) view.getParent()).performClick();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("UserFile", 0);
    }

    void open() {
        controller = Robolectric.buildActivity(WaverSettings.class).setup();
        settings = controller.get();
    }

    String nextService(Intent intent) {
        // The shadow queues return null when empty. Mapping null to null lets assertNull and
        // assertEquals report it instead of a NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void lockRowStartsAndStopsTheWaveService() {
        open();
        clickRow(settings, "Waver Screen");
        assertTrue(prefs.getBoolean("isLock", false));
        assertTrue(((Switch) settings.findViewById(R.id.lockScreenCheck)).isChecked());
        // Switching the lock on must start TurnScreenOn, and the switch follows the preference.
        assertEquals(TurnScreenOn.class.getName(), nextService(shadowOf(app).getNextStartedService()));

        clickRow(settings, "Waver Screen");
        assertFalse(prefs.getBoolean("isLock", true));
        // Switching it off stops the same service.
        assertEquals(TurnScreenOn.class.getName(), nextService(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void notificationsRowNeedsTheLockThenPermission() {
        open();
        Switch notificationSwitch = (Switch) settings.findViewById(R.id.NotificationCheck);

        clickRow(settings, "Notifications");
        // With the lock off, the first click asks to enable it. Accepting turns the lock on but
        // leaves notifications off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("isLock", false));
        assertFalse(notificationSwitch.isChecked());

        clickRow(settings, "Notifications");
        // Now that the lock is on, the click opens the notification listener settings instead,
        // still without checking the switch.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(notificationSwitch.isChecked());

        // The listener sets "isPermit" while the system settings are open.
        prefs.edit().putBoolean("isPermit", true).commit();
        // Pause then resume makes the activity read isPermit again and turn the feature on.
        controller.pause().resume();
        assertTrue(notificationSwitch.isChecked());
        assertTrue(prefs.getBoolean("isNotificationOn", false));

        clickRow(settings, "Notifications");
        assertFalse(prefs.getBoolean("isNotificationOn", true));
        clickRow(settings, "Notifications");
        assertTrue(prefs.getBoolean("isNotificationOn", false));
        // Once permission is granted, toggling needs no further trip to the settings.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void activeDisplayRowWaitsForPermission() {
        open();
        // Unlike Notifications, this row asks for no lock first and goes straight to the
        // permission screen.
        clickRow(settings, "Active Display");
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(prefs.getBoolean("isActiveDisplayOn", false));

        prefs.edit().putBoolean("isPermit", true).commit();
        controller.pause().resume();
        assertTrue(((Switch) settings.findViewById(R.id.ActiveDisplayCheck)).isChecked());
        assertTrue(prefs.getBoolean("isActiveDisplayOn", false));
        // Granting the permission turns on only the feature that asked for it.
        assertFalse(prefs.getBoolean("isNotificationOn", false));
    }

    @Test
    public void callSilencerKeepsTheServiceWhenTheLockGoesOff() {
        prefs.edit().putBoolean("isLock", true).commit();
        open();
        clickRow(settings, "Call Silencer");
        assertTrue(prefs.getBoolean("isCallSilencerOn", false));
        // Turning the silencer on starts the wave service too.
        assertEquals(TurnScreenOn.class.getName(), nextService(shadowOf(app).getNextStartedService()));

        clickRow(settings, "Waver Screen");
        assertFalse(prefs.getBoolean("isLock", true));
        // The lock going off stops nothing while the silencer still uses TurnScreenOn.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void reportABugOpensAMailChooser() {
        open();
        clickRow(settings, "Report a Bug");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as EXTRA_INTENT, and its first recipient is a
        // fixed support address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void screenRowsOpenOnlyWhenTheirFeatureIsOn() {
        open();
        for (String row : new String[] {"Background", "Hide Apps", "Select Apps"}) {
            clickRow(settings, row);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(alert.isShowing());
            // Dismissed so that the next row's alert is the one read as latest.
            alert.dismiss();
            assertNull(shadowOf(settings).getNextStartedActivity());
        }

        prefs.edit().putBoolean("isLock", true).putBoolean("isNotificationOn", true).commit();
        // A second activity is built after the preferences change, and these rows must now open
        // their screens.
        open();
        clickRow(settings, "Background");
        assertEquals(SelectBG.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        clickRow(settings, "Hide Apps");
        // Hide Apps passes AppType 1, while Select Apps opens AppList with AppType 0.
        assertEquals(1, shadowOf(settings).getNextStartedActivity().getIntExtra("AppType", -1));
        clickRow(settings, "Select Apps");
        Intent appList = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppList.class.getName(), appList.getComponent().getClassName());
        assertEquals(0, appList.getIntExtra("AppType", -1));
        clickRow(settings, "Sleep Hours");
        assertEquals(SleepHours.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
