/*
 * Drives the SleepHours screen and the StopTurnScreenOn service under Robolectric and checks their
 * effects through the "UserFile" preferences, the views and the shadow AlarmManager. Rows are
 * clicked by label with WaverSettingsTest.clickRow. Any dialog that opens is read back from
 * ShadowDialog after the main looper is idled. Each test builds its own activity, so state passes
 * between steps only through the preferences and the alarm shadow.
 */
package com.talletec.waver;

import static com.talletec.waver.WaverSettingsTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepHoursTest {

    Application app;
    SharedPreferences prefs;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; the tests read this file back to see exactly what the activity
        // committed.
        prefs = app.getSharedPreferences("UserFile", 0);
        // The shadow of the AlarmManager service lists scheduled alarms, so setting and cancelling
        // can be checked without a device.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Opens the time picker behind a row and returns it. The idle runs work the click posted;
     * without it, getLatestDialog could still return an older dialog or null.
     */
    TimePickerDialog openPicker(SleepHours sleepHours, String row) {
        clickRow(sleepHours, row);
        shadowOf(Looper.getMainLooper()).idle();
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPickedStartTimeIsShownAndStored() {
        SleepHours sleepHours = Robolectric.setupActivity(SleepHours.class);
        TimePickerDialog picker = openPicker(sleepHours, "Start Time");
        // Hour 7 and minute 5 must come back zero padded as "07:05" in both the view and
        // startTime, with the parts also kept as ints.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("07:05", ((TextView) sleepHours.findViewById(R.id.smalltextView2)).getText().toString());
        assertEquals("07:05", prefs.getString("startTime", null));
        assertEquals(7, prefs.getInt("startHour", -1));
        assertEquals(5, prefs.getInt("startMin", -1));
        // Setting the start must leave the end view at its unset text.
        assertEquals("Not Set", ((TextView) sleepHours.findViewById(R.id.smalltextView3)).getText().toString());
    }

    @Test
    public void aPickerOpenAcrossARotationStillSetsItsTime() {
        ActivityController<SleepHours> controller = Robolectric.buildActivity(SleepHours.class).setup();
        openPicker(controller.get(), "End Time");
        // recreate destroys and rebuilds the activity, so controller.get() now returns a new
        // instance. The picker read after idling is the one restored with it, and its result must
        // reach the new view.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("06:30", ((TextView) controller.get().findViewById(R.id.smalltextView3)).getText().toString());
        assertEquals("06:30", prefs.getString("endTime", null));
        // With the default "Not Set", this passes whether startTime is absent or stored as that
        // text; either way the end picker must not touch it.
        assertEquals("Not Set", prefs.getString("startTime", "Not Set"));
    }

    @Test
    public void aCancelledPickerRestoresTheOldTime() {
        // Committed before the activity starts, so the activity loads 06:30 as the current end.
        prefs.edit().putString("endTime", "06:30").commit();
        SleepHours sleepHours = Robolectric.setupActivity(SleepHours.class);
        TextView endView = (TextView) sleepHours.findViewById(R.id.smalltextView3);
        TimePickerDialog picker = openPicker(sleepHours, "End Time");
        // Stands for a value shown while the picker was open; cancelling must put the stored time
        // back rather than keep it.
        endView.setText("09:00");
        picker.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("06:30", endView.getText().toString());
        assertEquals("06:30", prefs.getString("endTime", null));
    }

    @Test
    public void theSwitchSchedulesAndCancelsBothAlarms() {
        // A start of 00:00 is never later than now, so it exercises the roll to the next day. The
        // minute keys are left unset.
        prefs.edit().putString("startTime", "00:00").putInt("startHour", 0).putInt("endHour", 6).commit();
        SleepHours sleepHours = Robolectric.setupActivity(SleepHours.class);
        // Taken before the click, so any trigger the activity computes from the clock is at or
        // after it.
        long before = System.currentTimeMillis();

        clickRow(sleepHours, "Sleep Hours");
        assertTrue(prefs.getBoolean("sleepHours", false));
        // The time rows' container is disabled while the schedule is active, and enabled again
        // when it is turned off.
        assertFalse(sleepHours.findViewById(R.id.RelativeLayout2).isEnabled());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Each alarm carries a PendingIntent whose saved intent names the service it fires.
            // Each must be one of the two service classes.
            String target = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            // A time already past today is first due tomorrow.
            assertTrue(alarm.triggerAtTime >= before);
            assertTrue(target.equals(StopTurnScreenOn.class.getName()) || target.equals(TurnScreenOn.class.getName()));
        }

        clickRow(sleepHours, "Sleep Hours");
        assertFalse(prefs.getBoolean("sleepHours", true));
        assertTrue(sleepHours.findViewById(R.id.RelativeLayout2).isEnabled());
        // Turning the switch off must cancel both alarms, not just flip the preference.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void withoutAStartTimeTheSwitchOnlyWarns() {
        // No start time has been stored, so the switch must only show a warning dialog.
        SleepHours sleepHours = Robolectric.setupActivity(SleepHours.class);
        clickRow(sleepHours, "Sleep Hours");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(prefs.getBoolean("sleepHours", false));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theSleepStartStopsTheWaveServiceAndRearmsIt() {
        // Starting StopTurnScreenOn directly, with no flags and start id 1, runs what its alarm
        // would deliver without waiting for the clock.
        Robolectric.buildService(StopTurnScreenOn.class).create().startCommand(0, 1);
        // getNextStoppedService pops the oldest recorded stop, so the first service stopped must
        // be TurnScreenOn. The flag makes the next TurnScreenOn start listen at once, as
        // TurnScreenOnTest checks.
        assertEquals(TurnScreenOn.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("startTurnOnService", false));
    }
}
