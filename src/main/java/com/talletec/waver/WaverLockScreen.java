/*
 * Draws a lock screen over the keyguard and lets the user read and dismiss the notifications held
 * in its static slot fields. Those fields are shared with NotificationCommandReceiver: onResume
 * empties them and broadcasts "list", the receiver refills them and broadcasts LOCK_SCREEN, and
 * lockScreenReceiver then calls showSlots. A long press on a slot shows its notification in
 * notifLayout. dismissNotification copies the shown slot into the current fields before sending
 * "cancel", so the receiver knows what to remove. One Handler carries both the close timer and the
 * keep-screen-on task, and cancelAlarms drops both.
 */
package com.talletec.waver;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

/**
 * The screen a wave or active display opens over the keyguard: the clock, the battery, an icon for
 * each notification slot and each protected app, and the notification a long press on a slot shows.
 */
public class WaverLockScreen extends Activity {

    // Filled by NotificationCommandReceiver. hasNotif holds the slot number, 0 when the slot is empty.
    static int hasNotif1, hasNotif2, hasNotif3, hasNotif4, hasNotif5;
    /**
     * Slot n uses the fields ending in n. notifId, notifTag, notifKey and notifPackage identify
     * its notification, while notification and notificationTime feed showNotification.
     */
    static int notifId1, notifId2, notifId3, notifId4, notifId5;
    static String notifTag1, notifTag2, notifTag3, notifTag4, notifTag5;
    static long notificationTime1, notificationTime2, notificationTime3, notificationTime4, notificationTime5;
    static String notifPackage1, notifPackage2, notifPackage3, notifPackage4, notifPackage5;
    static Notification notification1, notification2, notification3, notification4, notification5;
    static String notifKey1, notifKey2, notifKey3, notifKey4, notifKey5;
    /**
     * HideList packages that had a notification, at most three, drawn as icons in protectedIcons.
     */
    static String blacklistPackage1, blacklistPackage2, blacklistPackage3;
    static Notification currentNotification;
    /**
     * When true, showSlots inflates currentNotification's content view into musicFrame.
     */
    static boolean isMusicPlaying;
    // The notification the "cancel" command cancels.
    static String currentKey, currentPackage, currentTag;
    static int currentId;

    /**
     * Read by dismissNotification in order 1 to 5; the first true flag decides which slot is
     * cancelled.
     */
    boolean showingSlot1, showingSlot2, showingSlot3, showingSlot4, showingSlot5;
    /**
     * Swallows exactly one resetScreenTimeout, so no close timer is pending until the reset after
     * that.
     */
    boolean skipNextReset;
    boolean isSamsung = Build.MANUFACTURER.equalsIgnoreCase("samsung");
    final Handler handler = new Handler();
    final ScreenUpdateTask screenUpdateTask = new ScreenUpdateTask(this);
    final ClearKeepScreenOnTask clearKeepScreenOnTask = new ClearKeepScreenOnTask(this);
    /**
     * Both receivers hold this activity so their callbacks act on it.
     */
    final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(this);
    final DelayedLaunchReceiver delayedLaunchReceiver = new DelayedLaunchReceiver(this);
    SharedPreferences prefs;
    View lockLayout;
    View notifLayout;
    TextView clock, battery, notifTitle, notifText, notifTime;
    ImageView notifIcon;
    ImageView[] slotIcons;
    ImageView[] protectedIcons;
    ViewGroup musicFrame;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED draws above the keyguard, FLAG_TURN_SCREEN_ON wakes the display on
        // start, and FLAG_KEEP_SCREEN_ON holds it on while the flag is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.lock_screen);
        prefs = getSharedPreferences("UserFile", MODE_PRIVATE);

        View root = findViewById(R.id.lockRoot);
        if (prefs.getBoolean("setBG", false)) {
            // Loads the numbered JPEG that FullBG saved; setValue 2 loads .../2.jpg. With setBG
            // false the layout's own background stays.
            root.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/Android/data/com.talletec.waver/" + prefs.getInt("setValue", 0) + ".jpg"));
        }
        lockLayout = findViewById(R.id.lockLayout);
        notifLayout = findViewById(R.id.notifLayout);
        clock = (TextView) findViewById(R.id.clock);
        battery = (TextView) findViewById(R.id.battery);
        notifIcon = (ImageView) findViewById(R.id.notifIcon);
        notifTitle = (TextView) findViewById(R.id.notifTitle);
        notifText = (TextView) findViewById(R.id.notifText);
        notifTime = (TextView) findViewById(R.id.notifTime);
        musicFrame = (ViewGroup) findViewById(R.id.musicFrame);
        slotIcons = new ImageView[] {(ImageView) findViewById(R.id.slot1), (ImageView) findViewById(R.id.slot2), (ImageView) findViewById(R.id.slot3), (ImageView) findViewById(R.id.slot4), (ImageView) findViewById(R.id.slot5)};
        protectedIcons = new ImageView[] {(ImageView) findViewById(R.id.protected1), (ImageView) findViewById(R.id.protected2), (ImageView) findViewById(R.id.protected3)};

        root.setOnTouchListener(new VerticalSwipeListener(this));
        lockLayout.setOnTouchListener(new ActivitySwipeListener(this, this));
        lockLayout.setOnLongClickListener(new ScreenLongClickListener(this));
        for (ImageView slotIcon : slotIcons) {
            slotIcon.setOnTouchListener(new ActivitySwipeListener(this, this));
        }
        // Listeners are bound by index: slotIcons[0] is slot 1, and so on, matching the numbered
        // static fields.
        slotIcons[0].setOnLongClickListener(new FirstModeLongClickListener(this));
        slotIcons[1].setOnLongClickListener(new SecondModeLongClickListener(this));
        slotIcons[2].setOnLongClickListener(new ThirdModeLongClickListener(this));
        slotIcons[3].setOnLongClickListener(new FourthModeLongClickListener(this));
        slotIcons[4].setOnLongClickListener(new FifthModeLongClickListener(this));
        notifLayout.setOnTouchListener(new SwipeTouchListener(this));

        // Registered here and unregistered in onDestroy, so both receivers stay live while the
        // activity is paused.
        registerReceiver(lockScreenReceiver, new IntentFilter("com.example.waver.LOCK_SCREEN"));
        registerReceiver(delayedLaunchReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * Asks NotificationService for the slots; LockScreenReceiver draws them when they arrive.
     */
    protected void onResume() {
        super.onResume();
        updateClockAndBattery();

        // With both features off, the slots keep their old values and no "list" is sent, so no
        // redraw is requested.
        if (prefs.getBoolean("isNotificationOn", false) || prefs.getBoolean("isActiveDisplayOn", false)) {
            // Emptying before "list" makes any slot the receiver does not refill show as empty
            // rather than stale.
            emptySlots();
            blacklistPackage1 = blacklistPackage2 = blacklistPackage3 = null;
            isMusicPlaying = false;
            sendCommand("list");
        }

        resetScreenTimeout();
        // The keep-screen-on task runs 10000 ms after each resume. Touches never push it back,
        // since resetScreenTimeout only moves screenUpdateTask.
        handler.postDelayed(clearKeepScreenOnTask, 10000);
    }

    protected void onDestroy() {
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(delayedLaunchReceiver);
        super.onDestroy();
    }

    /**
     * The command travels as a broadcast to NotificationService's receiver, so it is handled only
     * while that service is running.
     */
    void sendCommand(String command) {
        Intent intent = new Intent("com.example.waver.NOTIFICATION_LISTENER");
        intent.putExtra("command", command);
        sendBroadcast(intent);
    }

    void emptySlots() {
        hasNotif1 = hasNotif2 = hasNotif3 = hasNotif4 = hasNotif5 = 0;
    }

    void showSlots() {
        // A slot with hasNotif 0 passes null, so its icon is hidden whatever package is left in
        // notifPackage.
        showIcon(slotIcons[0], hasNotif1 == 0 ? null : notifPackage1);
        showIcon(slotIcons[1], hasNotif2 == 0 ? null : notifPackage2);
        showIcon(slotIcons[2], hasNotif3 == 0 ? null : notifPackage3);
        showIcon(slotIcons[3], hasNotif4 == 0 ? null : notifPackage4);
        showIcon(slotIcons[4], hasNotif5 == 0 ? null : notifPackage5);
        // Protected apps show their icon only, never the content.
        showIcon(protectedIcons[0], blacklistPackage1);
        showIcon(protectedIcons[1], blacklistPackage2);
        showIcon(protectedIcons[2], blacklistPackage3);

        // Cleared first so that repeated redraws do not stack copies of the music view.
        musicFrame.removeAllViews();
        // currentNotification must be set whenever isMusicPlaying is true, because its contentView
        // is read here.
        if (isMusicPlaying && currentNotification.contentView != null) {
            musicFrame.addView(currentNotification.contentView.apply(this, musicFrame));
        }
    }

    /**
     * Shows the app's icon, or hides the view when there is no package.
     */
    void showIcon(ImageView icon, String packageName) {
        if (packageName == null) {
            icon.setVisibility(View.GONE);
            return;
        }
        try {
            // On NameNotFoundException the view keeps its previous drawable but is still made
            // visible.
            icon.setImageDrawable(getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        icon.setVisibility(View.VISIBLE);
    }

    void showNotification1() { showNotification(notifPackage1, notification1, notificationTime1); }

    void showNotification2() { showNotification(notifPackage2, notification2, notificationTime2); }

    void showNotification3() { showNotification(notifPackage3, notification3, notificationTime3); }

    void showNotification4() { showNotification(notifPackage4, notification4, notificationTime4); }

    void showNotification5() { showNotification(notifPackage5, notification5, notificationTime5); }

    /**
     * Fills the detail view from the notification's title and text extras and swaps lockLayout for
     * notifLayout. The time is epoch milliseconds, formatted in the user's 12- or 24-hour style.
     * The close timer restarts.
     */
    void showNotification(String packageName, Notification notification, long time) {
        showIcon(notifIcon, packageName);
        notifTitle.setText(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        notifText.setText(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        notifTime.setText(DateFormat.getTimeFormat(this).format(new Date(time)));
        lockLayout.setVisibility(View.GONE);
        notifLayout.setVisibility(View.VISIBLE);
        resetScreenTimeout();
    }

    /**
     * Cancels the notification showing; NotificationService refills the slots and the screen
     * redraws them.
     */
    void dismissNotification() {
        // Only the first showing slot, checked in order 1 to 5, is copied. With no flag set, the
        // current fields keep their earlier values.
        if (showingSlot1) setCurrent(notifId1, notifTag1, notifKey1, notifPackage1);
        else if (showingSlot2) setCurrent(notifId2, notifTag2, notifKey2, notifPackage2);
        else if (showingSlot3) setCurrent(notifId3, notifTag3, notifKey3, notifPackage3);
        else if (showingSlot4) setCurrent(notifId4, notifTag4, notifKey4, notifPackage4);
        else if (showingSlot5) setCurrent(notifId5, notifTag5, notifKey5, notifPackage5);
        // Slots are emptied before "cancel", so the redraw the receiver triggers shows only what
        // it refills.
        emptySlots();
        sendCommand("cancel");

        lockLayout.setVisibility(View.VISIBLE);
        notifLayout.setVisibility(View.GONE);
        updateClockAndBattery();
        resetScreenTimeout();
    }

    void setCurrent(int id, String tag, String key, String packageName) {
        currentId = id;
        currentTag = tag;
        currentKey = key;
        currentPackage = packageName;
    }

    void updateClockAndBattery() {
        clock.setText(DateFormat.getTimeFormat(this).format(new Date()));
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Level is scaled to a percentage. Level 45 on scale 50 gives 45 * 100 / 50 = 90%, and
        // multiplying first keeps integer division from dropping to 0. The default scale of 100
        // avoids dividing by zero when the extra is missing.
        battery.setText(batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%");
    }

    /**
     * Closes the screen 10 s after the last touch. After a long press the timeout waits for the
     * next touch.
     */
    void resetScreenTimeout() {
        // Removing the task first leaves at most one close task pending, so each call restarts the
        // 10 s count.
        handler.removeCallbacks(screenUpdateTask);
        if (skipNextReset) {
            skipNextReset = false;
        } else {
            handler.postDelayed(screenUpdateTask, 10000);
        }
    }

    void finishLockScreen() {
        finish();
    }

    void cancelAlarms() {
        handler.removeCallbacks(screenUpdateTask);
        handler.removeCallbacks(clearKeepScreenOnTask);
    }

    /**
     * The isFinishing check keeps finish from being called again when two close paths meet.
     */
    void finishIfAllowed() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Timers are dropped first so that a pending task cannot fire after finish.
     */
    void cancelAlarmAndFinish() {
        cancelAlarms();
        finishIfAllowed();
    }

}
