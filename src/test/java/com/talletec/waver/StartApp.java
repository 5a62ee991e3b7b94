/*
 * Finds the launcher activity through the package manager instead of naming it, builds it fully
 * and walks its decor view tree depth first. It prints one indented line for each visible label or
 * switch.
 */
package com.talletec.waver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric hosts the app, starts the launcher activity that the manifest names and
 * prints its screen as text. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.talletec.waver");
        // Takes the first match. With no launcher activity, get(0) throws
        // IndexOutOfBoundsException and the run fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(activity).setup().get().getWindow().getDecorView();
        System.out.println("Started " + launcher.activityInfo.name + ":");
        print(screen);
    }

    private static void print(View view) {
        // Views that are not VISIBLE, whether INVISIBLE or GONE, are skipped together with all
        // their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before TextView because CompoundButton extends it; in the other order, switches
        // would print without their on or off state.
        if (view instanceof CompoundButton) {
            System.out.println("  " + ((TextView) view).getText() + ": " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A TextView with empty text prints nothing and has no children to visit.
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
