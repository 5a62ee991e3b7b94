/*
 * Opens WaverLockScreen over a NotificationService that holds three posted notifications. It
 * checks what the screen shows and how touches, long presses and time close or change it. setUp
 * fills the preferences the screen reads, a sticky battery broadcast and icons for each package.
 * open() then builds the activity and runs its posted startup work. The main looper is paused, so
 * timeouts fire only when idle() advances its clock by the given duration.
 */
package com.talletec.waver;

import static com.talletec.waver.NotificationServiceTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WaverLockScreenTest {

    Application app;
    NotificationService service;
    ShadowNotificationListenerService listener;
    ActivityController<WaverLockScreen> controller;
    WaverLockScreen screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppList and HideList are ';' separated. com.h is in both lists, so it is the one app the
        // screen must treat as hidden.
        app.getSharedPreferences("UserFile", 0).edit().putBoolean("isNotificationOn", true)
                .putString("AppList", "com.a;com.b;com.h;com.google.android.music").putString("HideList", "com.h").commit();
        // Sticky, so the screen can read it on start without a receiver having been registered.
        // Level 42 of scale 100 must show as "42%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        for (String packageName : new String[] {"com.a", "com.b", "com.h", "com.google.android.music"}) {
            // Each icon's colour is its package's hashCode, so a slot's drawable tells which
            // package landed there.
            shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(packageName.hashCode()));
        }
        // Created but not started; its shadow lets tests add and read active notifications.
        service = Robolectric.buildService(NotificationService.class).create().get();
        listener = shadowOf(service);
        // The tests rely on post order a, b, h: slot1 holds com.a and slot2 holds com.b.
        post(listener, "com.a", 1);
        post(listener, "com.b", 2);
        post(listener, "com.h", 3);
    }

    void open() {
        controller = Robolectric.buildActivity(WaverLockScreen.class).setup();
        screen = controller.get();
        // A zero duration runs only tasks already due and does not move the clock, so no timeout
        // fires here.
        idle(Duration.ZERO);
    }

    void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    View view(int id) {
        return screen.findViewById(id);
    }

    static void touch(View view, float fromX, float fromY, float toX, float toY) {
        // A bare down at 0 ms and an up at 50 ms, with no moves between, so only the start and end
        // points count.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void showsTheTimeBatteryAndAnIconForEachNotification() {
        Notification music = new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher)
                .setContent(new RemoteViews("android", android.R.layout.simple_list_item_1)).build();
        // Added after setUp, so this is the only test with a notification carrying a custom
        // RemoteViews; it must become the single child of musicFrame.
        listener.addActiveNotification("com.google.android.music", 4, music);
        open();

        // Masks out the flag that lets the window show over the keyguard.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertFalse(((TextView) view(R.id.clock)).getText().toString().isEmpty());
        assertEquals("42%", ((TextView) view(R.id.battery)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.slot1).getVisibility());
        assertEquals("com.a".hashCode(), ((ColorDrawable) ((ImageView) view(R.id.slot1)).getDrawable()).getColor());
        assertEquals(View.VISIBLE, view(R.id.slot2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.slot3).getVisibility());
        // Three slots are filled and the fourth is empty.
        assertEquals(View.GONE, view(R.id.slot4).getVisibility());
        // The hidden app shows as an icon only.
        assertEquals(View.VISIBLE, view(R.id.protected1).getVisibility());
        assertEquals(View.GONE, view(R.id.protected2).getVisibility());
        assertEquals(1, ((ViewGroup) view(R.id.musicFrame)).getChildCount());
        assertEquals(View.GONE, view(R.id.notifLayout).getVisibility());
    }

    @Test
    public void aLongPressOnASlotShowsItsNotification() {
        open();
        // slot2 holds com.b, so its long press must show com.b's title and text in place of the
        // clock.
        view(R.id.slot2).performLongClick();
        assertEquals(View.VISIBLE, view(R.id.notifLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.lockLayout).getVisibility());
        assertEquals("Title com.b", ((TextView) view(R.id.notifTitle)).getText().toString());
        assertEquals("Text com.b", ((TextView) view(R.id.notifText)).getText().toString());
        assertFalse(((TextView) view(R.id.notifTime)).getText().toString().isEmpty());

        // A short touch goes back to the clock.
        touch(view(R.id.notifLayout), 100, 100, 110, 100);
        assertEquals(View.VISIBLE, view(R.id.lockLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.notifLayout).getVisibility());
    }

    @Test
    public void aSideSwipeDismissesTheNotificationShowing() {
        open();
        view(R.id.slot1).performLongClick();
        // A 350 px leftward move with 20 px drift dismisses com.a, the notification held by slot1.
        touch(view(R.id.notifLayout), 400, 100, 50, 120);
        // Runs the work the removal posted, such as refreshing the slots.
        idle(Duration.ZERO);

        // Three were posted and one dismissed; music was not added in this test.
        assertEquals(2, service.getActiveNotifications().length);
        // The remaining icons shift down: com.b moves into slot1. com.h is hidden and takes no
        // slot, so slot2 empties.
        assertEquals("com.b", WaverLockScreen.notifPackage1);
        assertEquals(View.VISIBLE, view(R.id.slot1).getVisibility());
        assertEquals(View.GONE, view(R.id.slot2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.lockLayout).getVisibility());
    }

    @Test
    public void emptiedSlotsShowNoIconWhenTheScreenComesBack() {
        open();
        for (android.service.notification.StatusBarNotification n : service.getActiveNotifications()) {
            // getActiveNotifications returns an array, so cancelling inside the loop does not
            // disturb the iteration.
            service.cancelNotification(n.getKey());
        }
        // The screen must rebuild its slots on resume; icons left from the first open would fail
        // here.
        controller.pause().resume();
        idle(Duration.ZERO);
        assertEquals(View.GONE, view(R.id.slot1).getVisibility());
        assertEquals(View.GONE, view(R.id.protected1).getVisibility());
    }

    @Test
    public void aLongUpwardSwipeClosesTheScreen() {
        open();
        // Downward swipes of 600 px on either view must not close the screen.
        touch(view(R.id.lockRoot), 5, 100, 5, 700);
        touch(view(R.id.lockLayout), 5, 100, 5, 700);
        assertFalse(screen.isFinishing());
        // The same distance upward on lockRoot closes it.
        touch(view(R.id.lockRoot), 5, 700, 5, 100);
        assertTrue(screen.isFinishing());
        // A fresh activity, since the last one is finishing; the upward swipe must also work on
        // lockLayout.
        open();
        touch(view(R.id.lockLayout), 5, 700, 5, 100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theScreenClosesTenSecondsAfterTheLastTouch() {
        open();
        // Six seconds in, the touch restarts the countdown.
        idle(Duration.ofSeconds(6));
        touch(view(R.id.lockLayout), 10, 10, 10, 20);
        idle(Duration.ofSeconds(6));
        // Twelve seconds after opening but six after the touch, the screen is still open, so the
        // timeout counts from the last touch.
        assertFalse(screen.isFinishing());
        idle(Duration.ofSeconds(4));
        // Ten seconds after the touch, it finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLongPressOnTheClockHoldsTheScreenUntilTheNextTouch() {
        open();
        view(R.id.lockLayout).performLongClick();
        // Thirty seconds, three times the timeout, pass without closing.
        idle(Duration.ofSeconds(30));
        assertFalse(screen.isFinishing());
        touch(view(R.id.lockLayout), 10, 10, 10, 20);
        // The next touch restarts the ordinary ten-second timeout.
        idle(Duration.ofSeconds(10));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theScreenGoingOffStopsTheTimeout() {
        open();
        // Delivered by the idle below, which also advances 30 s, far past the 10 s timeout.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(Duration.ofSeconds(30));
        assertFalse(screen.isFinishing());
    }
}
