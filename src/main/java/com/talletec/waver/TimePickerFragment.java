/*
 * Dialog fragment for picking the start or end of the sleep hours on a SleepHours activity; a
 * pickerMode of 0 edits the start and any other value edits the end. A picked time is formatted as
 * zero-padded hour and minute, then shown in the matching view. That text, the hour and the minute
 * go into the activity's fields and its preferences editor. Cancelling writes the earlier text
 * back to the view, the field and the editor.
 */
package com.talletec.waver;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener{
	
	/**
	 * Null after the system recreates the fragment, until onCreateDialog takes the host activity.
	 */
	SleepHours sleepHours;
	
	/**
	 * The texts shown when the fragment was set up; onCancel writes them back.
	 */
	String startTimeText,endTimeText;
	
	/**
	 * The current texts are captured here so a cancelled dialog can restore them. pickerMode
	 * goes in the arguments, so a dialog that the system recreates sets the same time.
	 */
	public TimePickerFragment(SleepHours sleepHours){
		this.sleepHours = sleepHours;
		startTimeText = this.sleepHours.startTime;
		endTimeText = this.sleepHours.endTime;
		Bundle args = new Bundle();
		args.putInt("pickerMode", sleepHours.pickerMode);
		setArguments(args);
	}
	
	/**
	 * The system recreates the dialog with this one, for example after a rotation.
	 */
	public TimePickerFragment(){
	}
	
	@Override
	public void onCancel(DialogInterface dialog){
		// Only the text and the string field are written back; the startHour, startMin, endHour
		// and endMin ints are not touched here.
		if(sleepHours.pickerMode == 0){
			sleepHours.startTimeView.setText(startTimeText);
			sleepHours.startTime = startTimeText;
			sleepHours.editor.putString("startTime", sleepHours.startTime);
		} else {
			sleepHours.endTimeView.setText(endTimeText);
			sleepHours.endTime = endTimeText;
			sleepHours.editor.putString("endTime", sleepHours.endTime);
		}
		sleepHours.editor.commit();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		// A recreated dialog takes the new SleepHours and the texts it has loaded.
		if(sleepHours == null){
			sleepHours = (SleepHours) getActivity();
			startTimeText = sleepHours.startTime;
			endTimeText = sleepHours.endTime;
			sleepHours.pickerMode = getArguments().getInt("pickerMode");
		}
		
		// The dialog opens at the current time of day, not at the stored start or end time.
		Calendar c = Calendar.getInstance();
		int hour, min;
		
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
		
		// The picker follows the device's 12- or 24-hour setting, but onTimeSet receives hourOfDay
		// from 0 to 23, so the stored text is always in 24-hour form.
		return new TimePickerDialog(getActivity(), this, hour, min, android.text.format.DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String hourStr, minStr, timeStr;
		hourStr = "";
		minStr = "";
		
		// Pads single digits: 7:05 becomes "07:05", and 23:45 stays "23:45".
		if(hourOfDay >= 0 && hourOfDay <= 9)
			hourStr = "0"+hourOfDay+":";
		else
			hourStr = hourOfDay+":";
				
		if(minute >= 0 && minute <= 9)
			minStr = "0"+minute;
		else
			minStr = ""+minute;
		
		timeStr = hourStr + minStr;
		if(sleepHours.pickerMode == 0){
			sleepHours.startTimeView.setText(timeStr);
			sleepHours.startTime = timeStr;
			sleepHours.startHour = hourOfDay;
			sleepHours.startMin = minute;
			sleepHours.editor.putString("startTime", sleepHours.startTime);
			sleepHours.editor.putInt("startHour", hourOfDay);
			sleepHours.editor.putInt("startMin", minute);
		} else {

			sleepHours.endTimeView.setText(timeStr);
			sleepHours.endTime = timeStr;
			sleepHours.endHour = hourOfDay;
			sleepHours.endMin = minute;
			sleepHours.editor.putString("endTime", sleepHours.endTime);
			sleepHours.editor.putInt("endHour", hourOfDay);
			sleepHours.editor.putInt("endMin", minute);
		}
		
		// A single synchronous commit, made after all the puts for the chosen field.
		sleepHours.editor.commit();
	}
}
