/*
 * Receives commands for a notification listener service and mirrors its active notifications into
 * static fields of WaverLockScreen. The "list" command records up to three distinct hidden
 * packages that currently have notifications, then refreshes. The "cancel" command removes the
 * notification named by WaverLockScreen's current key, or by its current package, tag and id, then
 * refreshes. A refresh keeps one notification per allowed, non-hidden package and copies the first
 * five into slots 1 to 5. It then broadcasts a LOCK_SCREEN intent with notification_fetch set to
 * done.
 */
package com.talletec.waver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class NotificationCommandReceiver extends BroadcastReceiver{
	
	final NotificationService service;
	
	NotificationCommandReceiver(NotificationService ns) {
		service = ns;
	}

	/**
	 * Fetches notifications for each slot based on whether they are from the selected apps or not
	 */
	@SuppressLint("NewApi")
	public void updateNotifications(){
			
		// Both lists stay empty when their preference is missing. With an empty allow list, no
		// notification passes the filter below.
		List<String>appList = new ArrayList<String>();
		List<String>hideList = new ArrayList<String>();
			
		SharedPreferences prefs = service.getSharedPreferences("UserFile", service.MODE_PRIVATE);
		List<StatusBarNotification> filteredNotifications = new ArrayList<StatusBarNotification>();
		
		
		String temp = prefs.getString("AppList",null);
		if(temp != null){
			// Each preference holds one string with entries separated by semicolons; for example
			// "a.b;c.d" becomes the list [a.b, c.d].
			appList = Arrays.asList(temp.split(";"));
		}
		temp = prefs.getString("HideList",null);
		if(temp != null){
			hideList = Arrays.asList(temp.split(";"));
		}
		
		StatusBarNotification[] currentNotifications = service.getActiveNotifications();
		
		// Package names already taken, so each package fills at most one slot.
		List<String> prevNames = new ArrayList<String>();
		
		// get the most recent notification for each whitelisted app and add them to a list
		for(StatusBarNotification n : currentNotifications) 
			 if(appList.contains(n.getPackageName()) && !hideList.contains(n.getPackageName()) 
					 && !prevNames.contains(n.getPackageName())
					 && n.getPostTime()!= 0){
				 // For each package, the first notification in the array from
				 // getActiveNotifications wins. Later ones from the same package are dropped, and
				 // so is any notification with a post time of 0.
				 filteredNotifications.add(n);
				 prevNames.add(n.getPackageName());
			 }
		
		// The n-th kept notification fills slot n. The counter keeps rising past 5, so a sixth or
		// later notification fills no slot but can still set the music fields below.
		int i= 1;
		
		// fill the static variables so they can be displayed
		for(StatusBarNotification n : filteredNotifications){
			if(i == 1 ) {
				// hasNotif1 gets the counter value, here 1. No slot field is cleared in this
				// method, so a slot that gets no notification in this pass keeps its earlier
				// values.
				WaverLockScreen.hasNotif1 = i;
				WaverLockScreen.notifId1 = n.getId();
				WaverLockScreen.notifTag1 = n.getTag();
				WaverLockScreen.notificationTime1 = n.getPostTime();
				WaverLockScreen.notifPackage1 = n.getPackageName();
				WaverLockScreen.notification1 = n.getNotification();
				// getKey exists only from API 21, so older versions leave notifKey unchanged.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					WaverLockScreen.notifKey1 = n.getKey();
				}
			}
			if(i == 2 ) {
				WaverLockScreen.hasNotif2 = i;
				WaverLockScreen.notifId2 = n.getId();
				WaverLockScreen.notifTag2 = n.getTag();
				WaverLockScreen.notificationTime2 = n.getPostTime();
				WaverLockScreen.notifPackage2 = n.getPackageName();
				WaverLockScreen.notification2 = n.getNotification();
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					WaverLockScreen.notifKey2 = n.getKey();
			}
			
			if(i == 3 ) {
				WaverLockScreen.hasNotif3 = i;
				WaverLockScreen.notifId3 = n.getId();
				WaverLockScreen.notifTag3 = n.getTag();
				WaverLockScreen.notificationTime3 = n.getPostTime();
				WaverLockScreen.notifPackage3 = n.getPackageName();
				WaverLockScreen.notification3 = n.getNotification();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					WaverLockScreen.notifKey3 = n.getKey();
			}
			if(i == 4 ) {
				WaverLockScreen.hasNotif4 = i;
				WaverLockScreen.notifId4 = n.getId();
				WaverLockScreen.notifTag4 = n.getTag();
				WaverLockScreen.notificationTime4 = n.getPostTime();
				WaverLockScreen.notifPackage4 = n.getPackageName();
				WaverLockScreen.notification4 = n.getNotification();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					WaverLockScreen.notifKey4 = n.getKey();
			}
			if(i == 5 ) {
				WaverLockScreen.hasNotif5 = i;
				WaverLockScreen.notifId5 = n.getId();
				WaverLockScreen.notifTag5 = n.getTag();
				WaverLockScreen.notificationTime5 = n.getPostTime();
				WaverLockScreen.notifPackage5 = n.getPackageName();
				WaverLockScreen.notification5 = n.getNotification();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					WaverLockScreen.notifKey5 = n.getKey();
			}
			// This check runs for every kept notification, not only the first five. This method
			// only ever sets isMusicPlaying to true.
			if(n.getPackageName().equals("com.google.android.music")){
				WaverLockScreen.currentNotification = n.getNotification();
				WaverLockScreen.isMusicPlaying = true;
			}
			i++;
		}
		
		// Sent only after every slot field for this pass has been written.
		Intent intent = new Intent("com.example.waver.LOCK_SCREEN");
		intent.putExtra("notification_fetch", "done");
		service.sendBroadcast(intent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getStringExtra("command").equals("list")){
			Log.d("list", "list called");
			List<String>hideList = new ArrayList<String>();
			
			SharedPreferences prefs = service.getSharedPreferences("UserFile", service.MODE_PRIVATE);
			
			String temp = prefs.getString("HideList",null);
			if(temp != null){
				hideList = Arrays.asList(temp.split(";"));
			}
			
			StatusBarNotification[] currentNotifications = service.getActiveNotifications();
			
			// count starts at 1. A fourth or later hidden package still raises count but fills no
			// field. For example, hidden packages A, B, A, C, D fill the three fields with A, B
			// and C.
			int count = 1;
			List<String> prevNames = new ArrayList<String>();
			
			for(StatusBarNotification n : currentNotifications) 
				 if(hideList.contains(n.getPackageName()) && !prevNames.contains(n.getPackageName())){
					 if(count == 1)
						 WaverLockScreen.blacklistPackage1 = n.getPackageName();
					 else if(count == 2)
						 WaverLockScreen.blacklistPackage2 = n.getPackageName();
					 else if(count == 3)
						 WaverLockScreen.blacklistPackage3 = n.getPackageName();
					 prevNames.add(n.getPackageName());
					 count = count +1;
				 }
			
			updateNotifications();
		}
		else if(intent.getStringExtra("command").equals("cancel")){
			// From API 21 the notification is cancelled by its key. Older versions identify it by
			// the package, tag and id that WaverLockScreen holds for the current notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				service.cancelNotification(WaverLockScreen.currentKey);
			else
				service.cancelNotification(WaverLockScreen.currentPackage, WaverLockScreen.currentTag,WaverLockScreen.currentId);
			// Rebuilds the slots and sends the lock screen broadcast again right after the cancel
			// request.
			updateNotifications();
		}
	}
}
