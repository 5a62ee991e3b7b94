/*
 * Settings screen for the wave features, each a switch mirrored in shared preferences and a field:
 * lock screen ("isLock"), notifications ("isNotificationOn"), call silencer ("isCallSilencerOn")
 * and active display ("isActiveDisplayOn"). Turning on lock, notifications or silencer starts
 * TurnScreenOn; turning one off stops it once none of the three is on. Notifications need the
 * lock. Notifications and active display both need the "isPermit" flag; without it the
 * notification listener settings open, and onResume finishes the toggle when the user returns with
 * permission granted.
 */
package com.talletec.waver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

public class WaverSettings extends Activity {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Switch lockSwitch;
    Switch notificationSwitch;
    Switch callSilencerSwitch;
    Switch activeDisplaySwitch;
    /**
     * Which toggle waits for permission: true for active display, false for notifications. Both
     * places here that set awaitingPermission also set this, so onResume finds it non-null.
     */
    Boolean pendingActiveDisplay;
    boolean activeDisplayOn;
    boolean awaitingPermission = false;
    boolean lockOn;
    boolean notificationOn;
    boolean callSilencerOn;
    boolean permitted;
    RelativeLayout relativeLayoutTwo;
    RelativeLayout relativeLayoutThree;

    public void BackgroundSelection(View view) {

        if (lockOn || activeDisplayOn) {

            Intent intent = new Intent(this, SelectBG.class);
            startActivity(intent);

        }else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Waver Screen or Active Display must be Switched On to change screen background.");
            builder.setPositiveButton("Okay!",null);
            builder.show();

        }

    }

    public void ActiveDisplay(View view){

        // Each handler flips its switch from the current state itself and commits the editor at
        // the end; active display neither starts nor stops TurnScreenOn.
        if(activeDisplaySwitch.isChecked()==true){

            activeDisplaySwitch.setChecked(false);
            editor.putBoolean("isActiveDisplayOn", false);
            activeDisplayOn = false;

        }else{

            // Without permission the switch stays off; pendingActiveDisplay true makes onResume
            // turn active display on once "isPermit" is set.
            if (permitted==false) {

                awaitingPermission=true;
                pendingActiveDisplay = true;

                Intent launch = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(launch);

            }else{

                activeDisplaySwitch.setChecked(true);
                editor.putBoolean("isActiveDisplayOn", true);
                activeDisplayOn = true;

            }

        }

        editor.commit();

    }

    public void NotificationScreen(View view){

        if (notificationSwitch.isChecked()==true){

            notificationSwitch.setChecked(false);
            editor.putBoolean("isNotificationOn", false);
            notificationOn = false;
            // The service keeps running while the call silencer or the lock still needs it.
            if(callSilencerOn==false && lockOn==false){
                stopService(new Intent(WaverSettings.this, TurnScreenOn.class));
            }

        }else if(lockOn==true){


            // Same permission route as active display, but pendingActiveDisplay false makes
            // onResume turn notifications on and start the service instead.
            if(permitted==false){
                awaitingPermission=true;
                pendingActiveDisplay=false;
                Intent launch = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(launch);
            }else{
                notificationSwitch.setChecked(true);
                editor.putBoolean("isNotificationOn", true);
                notificationOn = true;
                startService(new Intent(WaverSettings.this, TurnScreenOn.class));
            }


        }else{

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Notifications require Waver Screen to be On.");
            // Offers to turn the lock on; EnableLockClickListener does that but leaves
            // notifications off, so a second tap is needed.
            builder.setPositiveButton("Switch On",new EnableLockClickListener(this));
            builder.setNegativeButton("Cancel",null);
            builder.show();

        }

        editor.commit();

    }

    public void CallSilencer(View view){

        if(callSilencerSwitch.isChecked()==true){

            callSilencerSwitch.setChecked(false);
            editor.putBoolean("isCallSilencerOn", false);
            callSilencerOn = false;
            // Stops the service only when neither notifications nor the lock still use it.
            if(notificationOn==false && lockOn==false){
                stopService(new Intent(WaverSettings.this, TurnScreenOn.class));
            }

        }else{

            callSilencerSwitch.setChecked(true);
            editor.putBoolean("isCallSilencerOn", true);
            callSilencerOn = true;
            startService(new Intent(WaverSettings.this, TurnScreenOn.class));

        }

        editor.commit();

    }


    public void SleepHours(View view) {

        Intent intent = new Intent(this, SleepHours.class);
        startActivity(intent);

    }

    public void HideSelection(View view){

        if(notificationOn || activeDisplayOn){

            Intent intent = new Intent(this,AppList.class);
            Bundle extras = new Bundle();
            // AppType tells AppList which list to edit: 1 here, 0 in AppSelection.
            extras.putInt("AppType", 1);
            intent.putExtras(extras);
            startActivity(intent);

        }else{

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Notifications or Active Display must be Switched On to protect applications.");
            builder.setPositiveButton("Okay!",null);
            builder.show();

        }

    }

    public void AppSelection(View view){

        if(notificationOn || activeDisplayOn){

            Intent intent = new Intent(this,AppList.class);
            Bundle extras = new Bundle();
            extras.putInt("AppType",0);
            intent.putExtras(extras);
            startActivity(intent);

        }else{

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Notifications or Active Display must be Switched On to select applications.");
            builder.setPositiveButton("Okay!",null);
            builder.show();

        }

    }

    public void ReportaBug(View view){

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // A chooser lets the user pick the mail app; the body is a template for device, Android
        // version and issue.
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Found an Issue");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Device: \nAndroid Version: \nIssue:");


        startActivity(Intent.createChooser(emailIntent, "Send mail via"));

    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings);
        prefs = getSharedPreferences("UserFile", MODE_PRIVATE);
        editor = prefs.edit();
        notificationOn = prefs.getBoolean("isNotificationOn", false);
        callSilencerOn = prefs.getBoolean("isCallSilencerOn", false);
        activeDisplayOn = prefs.getBoolean("isActiveDisplayOn", false);
        lockOn = prefs.getBoolean("isLock", false);
        permitted = prefs.getBoolean("isPermit", false);
        relativeLayoutTwo=(RelativeLayout)findViewById(R.id.RelativeLayout2);
        relativeLayoutThree=(RelativeLayout)findViewById(R.id.RelativeLayout3);
        lockSwitch=(Switch)findViewById(R.id.lockScreenCheck);
        notificationSwitch=(Switch)findViewById(R.id.NotificationCheck);
        callSilencerSwitch=(Switch)findViewById(R.id.callSilencerCheck);
        activeDisplaySwitch=(Switch)findViewById(R.id.ActiveDisplayCheck);

        if(permitted==false){
            notificationSwitch.setChecked(false);
        }

        if(lockOn){
            lockSwitch.setChecked(true);
        }else {
            lockSwitch.setChecked(false);
        }

        // With the lock off, notifications are forced off and stored that way, since they depend
        // on the lock.
        if (lockSwitch.isChecked()==false){
            notificationSwitch.setChecked(false);
            editor.putBoolean("isNotificationOn", false);
            editor.commit();
            notificationOn = false;
        }

        // Restores each remaining switch from its stored flag.
        if(notificationOn){
            notificationSwitch.setChecked(true);
        }else {
            notificationSwitch.setChecked(false);
        }

        if(callSilencerOn){
            callSilencerSwitch.setChecked(true);
        }else {
            callSilencerSwitch.setChecked(false);
        }

        if(activeDisplayOn){
            activeDisplaySwitch.setChecked(true);
        }else {
            activeDisplaySwitch.setChecked(false);
        }

    }


    public void onResume() {
        super.onResume();

        // Rereads "isPermit" on each return to the screen, such as after the notification listener
        // settings.
        permitted = prefs.getBoolean("isPermit", false);

        if (permitted == true && awaitingPermission == true) {

            // A pending active display always completes; pending notifications complete only if
            // the lock is still on, otherwise awaitingPermission stays set.
            if (pendingActiveDisplay == true) {

                activeDisplaySwitch.setChecked(true);
                editor.putBoolean("isActiveDisplayOn", true);
                editor.commit();
                activeDisplayOn = true;
                awaitingPermission = false;

            } else if (lockOn == true) {

                notificationSwitch.setChecked(true);
                editor.putBoolean("isNotificationOn", true);
                editor.commit();
                notificationOn = true;
                awaitingPermission = false;
                startService(new Intent(WaverSettings.this, TurnScreenOn.class));

            }

        }

    }

    public void waverLockScreen(View view) {

        if(lockSwitch.isChecked()==true){

            // Turning the lock off also turns notifications off, since they require it, and stops
            // the service unless the call silencer is on.
            lockSwitch.setChecked(false);
            notificationSwitch.setChecked(false);
            editor.putBoolean("isNotificationOn", false);
            editor.putBoolean("isLock", false);
            notificationOn = false;
            lockOn = false;

            if (callSilencerOn == false) {
                stopService(new Intent(WaverSettings.this, TurnScreenOn.class));
                Log.d("silencer", callSilencerOn + " stopped");
            }

        }else{
            lockSwitch.setChecked(true);
            editor.putBoolean("isLock", true);
            lockOn = true;
            // Starts the service even if it is already running; Android then delivers another
            // onStartCommand to the running instance.
            startService(new Intent(WaverSettings.this, TurnScreenOn.class));

        }

        editor.commit();

    }

}
