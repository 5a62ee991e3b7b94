/*
 * Background service that watches the proximity sensor for a hand wave. With the lock on, a wave
 * while the screen is off and no call is active opens WaverLockScreen. With the call silencer on,
 * a wave during a call mutes the ringer. onStartCommand gets system services, reads the feature
 * flags and registers the screen and phone state receiver, adding the sensor listener only when
 * "startTurnOnService" is set; onDestroy unregisters both.
 */
package com.talletec.waver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TurnScreenOn extends Service implements SensorEventListener {

    SensorManager sensorManager;
    Sensor proximitySensor;
    private final BroadcastReceiver screenReceiver = new PhoneScreenReceiver(this);
    SharedPreferences prefs;
    boolean callSilencerOn;
    boolean notificationOn;
    boolean lockOn;
    boolean inCall;
    PowerManager powerManager;
    float maxRange;
    boolean silenced;
    AudioManager audioManager;
    boolean pendingRestore;
    float currentValue;
    /**
     * The three readings of a wave; 99999.0f marks one as not yet seen.
     */
    float firstWave=99999.0f;
    float secondWave=99999.0f;
    float thirdWave=99999.0f;
    int ringerMode=0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this);
        unregisterReceiver(screenReceiver);
    }



    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && (lockOn || callSilencerOn)) {

            // A wave reads far, then near, then far again.
            currentValue=event.values[0];
            // Trace with maxRange 5: reading 5 fills firstWave, 0 fills secondWave, 5 fills
            // thirdWave and completes the wave. Only secondWave and thirdWave are reset
            // afterwards, so firstWave stays at maxRange and the next wave needs only a near then
            // a far reading.
            if(firstWave==99999.0f && currentValue==maxRange){
                firstWave=currentValue;
            }else if(secondWave==99999.0f && firstWave!=99999.0f && currentValue!=maxRange){
                secondWave=currentValue;
            }else if(firstWave==maxRange && secondWave!=99999.0f){
                thirdWave=currentValue;
            }

            // A second near reading overwrites thirdWave with a near value, so the wave completes
            // only once a far reading follows.
            if (firstWave==maxRange && secondWave!=99999.0f && thirdWave==maxRange){

                Log.i("waved","waved   "+firstWave+"...."+secondWave+"...."+thirdWave);
                thirdWave=99999.0f;
                secondWave=99999.0f;

                if(powerManager.isScreenOn()==false && lockOn && inCall==false){
                    Intent lockScreenIntent = new Intent(this, WaverLockScreen.class);
                    // NEW_TASK is needed to start an activity from a service context.
                    lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 9389, lockScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                    // An alarm at the current time fires at once and, being RTC_WAKEUP, wakes the
                    // device to open WaverLockScreen.
                    alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
                    Log.d("woke", "woken up");
                }

                if(callSilencerOn==true && inCall==true){

                    silenced=true;

                    // From Lollipop, only a normal ringer is muted, by muting the ring stream, and
                    // a VolumeRestoreRunnable thread is started; if muting throws, the stream is
                    // unmuted. Earlier versions switch the ringer to silent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        if (ringerMode==AudioManager.RINGER_MODE_NORMAL) {
                            try {
                                audioManager.setStreamMute(AudioManager.STREAM_RING, true);
                                new Thread(new VolumeRestoreRunnable(TurnScreenOn.this)).start();
                            } catch (Exception e) {
                                audioManager.setStreamMute(AudioManager.STREAM_RING, false);
                            }
                        }

                    } else {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }

                }

            }else{
                Log.i("qwerty",firstWave+"...."+secondWave+"...."+thirdWave);
            }

            // Started on every proximity reading while lock or silencer is on, wave or not.
            new Thread(new ScreenDelayTask(this)).start();


        } // if lock or silencer on end

        // Flags are reread after each event, so a settings change takes effect from the next
        // reading; the checks above used values read at the previous event or at start.
        callSilencerOn = prefs.getBoolean("isCallSilencerOn", false);
        notificationOn = prefs.getBoolean("isNotificationOn", false);
        lockOn = prefs.getBoolean("isLock", false);

    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        prefs = getSharedPreferences("UserFile", MODE_PRIVATE);
        callSilencerOn = prefs.getBoolean("isCallSilencerOn", false);
        notificationOn = prefs.getBoolean("isNotificationOn", false);
        lockOn = prefs.getBoolean("isLock", false);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new CallStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(screenReceiver, filter);

        // The listener is registered only while this flag is set, and the flag is cleared here;
        // StopTurnScreenOn sets it again when sleep hours begin.
        boolean listenerStarted=prefs.getBoolean("startTurnOnService",false);
        if(listenerStarted==true){
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            SharedPreferences.Editor editor = getSharedPreferences("UserFile", MODE_PRIVATE).edit();
            editor.putBoolean("startTurnOnService", false);
            editor.commit();
        }

        // Far readings must equal this maximum range exactly to count as the far steps of a wave.
        maxRange=proximitySensor.getMaximumRange();

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
