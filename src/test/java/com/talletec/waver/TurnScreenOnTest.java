/*
 * Runs TurnScreenOn against a fake proximity sensor and checks what a wave does. With the screen
 * off, it schedules the lock screen; during a ringing call, it mutes the ringer. A wave is fed as
 * far, near, far readings through the shadow SensorManager. Screen state is set on the shadow
 * PowerManager and announced by broadcast. Results are read from the shadow AlarmManager and
 * AudioManager, and setUp registers the sensor before any test calls start().
 */
package com.talletec.waver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class TurnScreenOnTest {

    /**
     * FAR equals the sensor's maximum range and NEAR is zero, the two ends a proximity sensor
     * reports.
     */
    static final float FAR = 5f;
    static final float NEAR = 0f;

    Application app;
    SharedPreferences prefs;
    Sensor proximity;
    ShadowSensorManager sensors;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("UserFile", 0);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The maximum range is set to FAR, so a FAR reading means nothing is close by.
        shadowOf(proximity).setMaximumRange(FAR);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(proximity);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    TurnScreenOn start() {
        // startCommand(0, 1) passes no flags and start id 1. get() returns the service so a test
        // can read its fields.
        return Robolectric.buildService(TurnScreenOn.class).create().startCommand(0, 1).get();
    }

    void screen(boolean on) {
        // The power state is set before the broadcast, so a receiver that queries PowerManager
        // sees the new value.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
        broadcast(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF);
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling delivers the broadcast, which otherwise stays queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void readings(float... values) {
        for (float value : values) {
            // Events reach listeners at once and in order, so the only time between readings is
            // whatever the code takes to run.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {value}).build());
        }
    }

    @Test
    public void aWaveOverADarkScreenOpensTheLockScreen() {
        prefs.edit().putBoolean("isLock", true).commit();
        start();
        screen(false);
        readings(FAR, NEAR, FAR);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(WaverLockScreen.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The lock screen's PendingIntent must use request code 9389.
        assertEquals(9389, shadowOf(alarm.operation).getRequestCode());
    }

    @Test
    public void aWaveWithTheScreenOnOpensNothing() {
        // Set by StopTurnScreenOn: the next start listens at once.
        prefs.edit().putBoolean("isLock", true).putBoolean("startTurnOnService", true).commit();
        start();
        // The service clears the flag as it starts, so the flag's effect lasts for one start only.
        assertFalse(prefs.getBoolean("startTurnOnService", true));
        readings(FAR, NEAR, FAR);
        // screen(false) is never called here, so the wave must schedule nothing.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void nearWithoutAQuickFarIsNoWave() throws Exception {
        prefs.edit().putBoolean("isLock", true).commit();
        start();
        screen(false);
        // Far then near, without the closing far, is no wave.
        readings(FAR, NEAR);
        assertNull(alarms.getNextScheduledAlarm());

        // ScreenDelayTask forgets a near reading after a second.
        Thread.sleep(1500);
        // 1.5 s of real time is past that one second, so this far must not complete the old near.
        readings(FAR);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aWaveMutesARingingCallUntilItEnds() throws Exception {
        prefs.edit().putBoolean("isCallSilencerOn", true).commit();
        TurnScreenOn service = start();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The phone-state broadcast tells the service the call is ringing before the wave.
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        readings(FAR, NEAR, FAR);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        // isLock was never set, so the wave only silences and opens no lock screen.
        assertNull(alarms.getNextScheduledAlarm());

        // VolumeRestoreRunnable unmutes once the call state leaves ringing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Waits up to 40 × 100 ms = 4 s of real time for silenced to clear, stopping early once it
        // does; no looper idle drives this step.
        for (int wait = 0; wait < 40 && service.silenced; wait++) {
            Thread.sleep(100);
        }
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
        assertFalse(service.silenced);
    }
}
