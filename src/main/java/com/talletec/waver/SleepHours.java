/*
 * Sets daily sleep hours that stop and restart the wave service. scheduleAlarms registers two
 * daily repeating wake-up alarms: one at the start time starts StopTurnScreenOn, the other at the
 * end time starts TurnScreenOn. cancelAlarms removes both by rebuilding the same PendingIntents.
 * setSleepHours turns the feature on or off, storing "sleepHours" and disabling two layouts while
 * it is on. The start and end buttons open a TimePickerFragment tied to this activity.
 */
package com.talletec.waver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Calendar;

public class SleepHours extends Activity {

    SharedPreferences waverPrefs;
    SharedPreferences.Editor editor;
    TextView startTimeView;
    TextView endTimeView;
    Switch sleepHours;
    String startTime;
    String endTime;
    int pickerMode;
    int startHour;
    int startMin;
    int endHour;
    int endMin;
    RelativeLayout relativeLayoutTwo;
    RelativeLayout relativeLayoutThree;

    public void scheduleAlarms() {


        AlarmManager sleepHour = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent startIntent = new Intent(SleepHours.this,StopTurnScreenOn.class);
        // Request code 2982 and the target class identify this alarm; cancelAlarms must build a
        // matching PendingIntent to cancel it.
        PendingIntent sleepIntent1 = PendingIntent.getService(SleepHours.this, 2982, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar1 = Calendar.getInstance();
        // Sets today's date at the chosen hour and minute, keeping the current seconds. If that
        // time has already passed today, the first alarm is tomorrow, so it does not fire at once.
        calendar1.setTimeInMillis(System.currentTimeMillis());
        calendar1.set(Calendar.HOUR_OF_DAY, startHour);
        calendar1.set(Calendar.MINUTE, startMin);
        if(calendar1.getTimeInMillis() < System.currentTimeMillis()){
            calendar1.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeats every INTERVAL_DAY from the first time; a start of 23:00 set at 23:30 first
        // fires tomorrow at 23:00.
        sleepHour.setRepeating(AlarmManager.RTC_WAKEUP,calendar1.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sleepIntent1);

        AlarmManager sleepHour1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent startIntent1 = new Intent(SleepHours.this,TurnScreenOn.class);
        // Request code 2949 for the end alarm, matched in cancelAlarms.
        PendingIntent sleepIntent2 = PendingIntent.getService(SleepHours.this, 2949, startIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar2 = Calendar.getInstance();
        // Same rule as the start alarm: with an end of 07:00 set at 22:30, today's 07:00 has
        // passed, so the first firing is tomorrow at 07:00.
        calendar2.setTimeInMillis(System.currentTimeMillis());
        calendar2.set(Calendar.HOUR_OF_DAY, endHour);
        calendar2.set(Calendar.MINUTE, endMin);
        if(calendar2.getTimeInMillis() < System.currentTimeMillis()){
            calendar2.add(Calendar.DAY_OF_MONTH, 1);
        }
        sleepHour1.setRepeating(AlarmManager.RTC_WAKEUP,calendar2.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sleepIntent2);

    }

    /**
     * PendingIntents match on target and request code, not extras, so these calls return the
     * PendingIntents scheduled earlier, which AlarmManager.cancel then removes.
     */
    public void cancelAlarms(){

        AlarmManager sleepHour1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent startIntent = new Intent(SleepHours.this,TurnScreenOn.class);
        PendingIntent sleepPendingIntent = PendingIntent.getService(SleepHours.this, 2949, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        sleepHour1.cancel(sleepPendingIntent);

        AlarmManager sleepHour2 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent startIntent2 = new Intent(SleepHours.this,StopTurnScreenOn.class);
        PendingIntent sleepIntent3 = PendingIntent.getService(SleepHours.this, 2982, startIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
        sleepHour2.cancel(sleepIntent3);

    }

    /**
     * pickerMode records which time the shared picker is setting: 0 for start, 1 for end.
     */
    public void startTime(View view){

        pickerMode=0;
        DialogFragment timePickerFragment=new TimePickerFragment(SleepHours.this);
        timePickerFragment.show(getFragmentManager(), "timePicker");

    }

    public void endTime(View view){

        pickerMode=1;
        DialogFragment timePickerFragment=new TimePickerFragment(SleepHours.this);
        timePickerFragment.show(getFragmentManager(), "timePicker");

    }


    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.sleep_hours);
        waverPrefs = getSharedPreferences("UserFile", MODE_PRIVATE);
        editor = waverPrefs.edit();
        // "sleepHours" is the on/off flag; times default to the "Not Set" text and to hour and
        // minute 0 when never stored.
        boolean isSleepOn = waverPrefs.getBoolean("sleepHours", false);
        startTime = waverPrefs.getString("startTime", "Not Set");
        endTime = waverPrefs.getString("endTime", "Not Set");
        startHour = waverPrefs.getInt("startHour", 0);
        startMin = waverPrefs.getInt("startMin", 0);
        endHour = waverPrefs.getInt("endHour", 0);
        endMin = waverPrefs.getInt("endMin", 0);
        relativeLayoutTwo=(RelativeLayout)findViewById(R.id.RelativeLayout2);
        relativeLayoutThree=(RelativeLayout)findViewById(R.id.RelativeLayout3);
        sleepHours=(Switch)findViewById(R.id.switch1);

        startTimeView = (TextView)findViewById(R.id.smalltextView2);
        endTimeView = (TextView)findViewById(R.id.smalltextView3);

        startTimeView.setText(startTime);
        endTimeView.setText(endTime);

        // While sleep hours are on, both layouts are disabled; setSleepHours enables them again
        // when the feature is turned off.
        if(isSleepOn==true){
            sleepHours.setChecked(true);
            relativeLayoutTwo.setEnabled(false);
            relativeLayoutThree.setEnabled(false);
        }else{
            sleepHours.setChecked(false);
        }

    }


    public void setSleepHours(View view){

        // Reads the switch's current state and flips it; the stored flag, layouts and alarms
        // follow the new state.
        if(sleepHours.isChecked()){

            sleepHours.setChecked(false);
            editor.putBoolean("sleepHours", false);
            editor.commit();
            relativeLayoutTwo.setEnabled(true);
            relativeLayoutThree.setEnabled(true);

            // Alarms are cancelled only when a start time was stored, as scheduling requires one.
            if(!startTime.equals("Not Set")){
                cancelAlarms();
            }

        }else{

            // Turning on needs a start time other than "Not Set"; otherwise the switch stays off
            // and a dialog asks for the times first.
            if (!startTime.equals("Not Set")) {

                sleepHours.setChecked(true);
                editor.putBoolean("sleepHours", true);
                editor.commit();
                relativeLayoutTwo.setEnabled(false);
                relativeLayoutThree.setEnabled(false);
                scheduleAlarms();

            }else{

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Set Start and End Time and then switch on sleep hours.");
                builder.setPositiveButton("Okay", null);
                builder.show();

            }

        }

    }

}
