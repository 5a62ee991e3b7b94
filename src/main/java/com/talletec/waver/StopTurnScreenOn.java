/*
 * Started by the daily start-of-sleep alarm: stops TurnScreenOn, sets "startTurnOnService" so the
 * next TurnScreenOn start registers the proximity listener again, then stops itself;
 * START_NOT_STICKY keeps the system from restarting it.
 */
package com.talletec.waver;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class StopTurnScreenOn extends Service{

    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("Stop","TurnScreenOn");
        stopService(new Intent(StopTurnScreenOn.this, TurnScreenOn.class));
        SharedPreferences waverPrefs = getSharedPreferences("UserFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = waverPrefs.edit();
        editor.putBoolean("startTurnOnService",true);
        editor.commit();
        this.stopSelf();
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
