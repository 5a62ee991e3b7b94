/*
 * Robolectric tests of AppList. setUp installs three packages in the shadow package manager. Each
 * test opens the activity, reads rows through its adapter and checks what onPause stores. open
 * runs setup and then idles the main looper, so app loading posted by the activity is done before
 * any assertion. row and tap look up a label's position in allApps, so they work only after
 * loading.
 */
package com.talletec.waver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("UserFile", 0);
        install("com.b", "Beta");
        install("com.a", "Alpha");
        // com.c has no label, and the tests expect it to be left out of the list.
        install("com.c", null);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(0));
        // AsyncTasks run inline on the calling thread, so any loading done through one completes
        // during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Each icon's colour is the package's hashCode, which lets a test tell which app a row's
        // icon belongs to.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(packageName.hashCode()));
    }

    ActivityController<AppList> open(int appType) {
        ActivityController<AppList> controller = Robolectric.buildActivity(AppList.class, new Intent(app, AppList.class).putExtra("AppType", appType)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    View row(AppList list, String label) {
        return list.appAdapter.getView(list.allApps.indexOf(label), null, list.appListView);
    }

    boolean checked(AppList list, String label) {
        return ((CheckBox) row(list, label).findViewById(R.id.checkBox1)).isChecked();
    }

    void tap(AppList list, String label) {
        // The click passes a null view and id 0, so AppList's click handling must work from the
        // position alone.
        list.appListView.performItemClick(null, list.allApps.indexOf(label), 0);
    }

    @Test
    public void listsTheInstalledAppsByLabelWithTheStoredOnesChecked() {
        prefs.edit().putString("AppList", "com.b").commit();
        AppList list = open(0).get();

        // Alpha comes before Beta although com.b was installed first, so the list is sorted by
        // label.
        assertTrue(list.allApps.indexOf("Alpha") < list.allApps.indexOf("Beta"));
        assertFalse(list.allApps.contains("com.c"));
        assertEquals("com.a", list.appNames.get(list.allApps.indexOf("Alpha")));
        // Alpha's row shows com.a's icon, so labels, packages and icons stay aligned by index.
        assertEquals("com.a".hashCode(), ((ColorDrawable) ((ImageView) row(list, "Alpha").findViewById(R.id.imageView1)).getDrawable()).getColor());
        assertTrue(checked(list, "Beta"));
        assertFalse(checked(list, "Alpha"));
    }

    @Test
    public void checkedAppsAreStoredOnLeavingAndCheckedAgainOnReturn() {
        prefs.edit().putString("AppList", "com.b").commit();
        ActivityController<AppList> controller = open(0);
        AppList list = controller.get();
        // Taps toggle: Alpha becomes checked, and the stored Beta becomes unchecked.
        tap(list, "Alpha");
        tap(list, "Beta");
        assertTrue(checked(list, "Alpha"));
        assertFalse(checked(list, "Beta"));
        controller.pause();
        // Only Alpha is left, stored with the trailing separator that onPause always appends.
        assertEquals("com.a;", prefs.getString("AppList", null));

        // A second activity reads the stored value back, which checks the full round trip.
        list = open(0).get();
        assertTrue(checked(list, "Alpha"));
        assertFalse(checked(list, "Beta"));
    }

    @Test
    public void hiddenAppsAreKeptApartFromSelectedApps() {
        prefs.edit().putString("AppList", "com.b").commit();
        ActivityController<AppList> controller = open(1);
        AppList list = controller.get();
        // AppType 1 reads HideList, so Beta's AppList entry does not check it here.
        assertFalse(checked(list, "Beta"));
        tap(list, "Alpha");
        controller.pause();
        assertEquals("com.a;", prefs.getString("HideList", null));
        // Editing HideList leaves AppList untouched.
        assertEquals("com.b", prefs.getString("AppList", null));
    }
}
