/*
 * Robolectric tests of choosing a lock screen background with SelectBG and FullBG. Pictures are
 * real 40 by 30 JPEGs written into the folder that both activities use on external storage.
 * Preferences are seeded with nextValue, setValue and setBG before the grid opens. preview replays
 * SelectBG's request into a real FullBG, presses a button and feeds FullBG's result back to
 * SelectBG, so each test covers the whole round trip.
 */
package com.talletec.waver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    Application app;
    SharedPreferences prefs;
    File folder;
    SelectBG selectBG;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("UserFile", 0);
        // This must match the folder that FullBG writes to and WaverLockScreen reads from.
        folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.talletec.waver");
        folder.mkdirs();
    }

    static File picture(File file) throws Exception {
        // A black image is enough, since the tests check only that the file exists and how large
        // it is.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    void openGrid() {
        selectBG = Robolectric.setupActivity(SelectBG.class);
    }

    View cell(int position) {
        GridView grid = (GridView) selectBG.findViewById(R.id.gridView);
        // Builds a fresh cell from SelectBG's adapter. Position 0 is black and the last position
        // is the chooser, as the asserted list order shows.
        return selectBG.adapter.getView(position, null, grid);
    }

    boolean ticked(int position) {
        // imageView2 is the tick drawn on the chosen background.
        return cell(position).findViewById(R.id.imageView2).getVisibility() == View.VISIBLE;
    }

    void clickCell(int position) {
        GridView grid = (GridView) selectBG.findViewById(R.id.gridView);
        grid.performItemClick(null, position, position);
    }

    /** Opens the preview that SelectBG asked for, presses a button and hands its answer back. */
    FullBG preview(String button) {
        // request.intent carries the path, result and filename extras that FullBG reads in
        // onCreate and setBackground.
        ShadowActivity.IntentForResult request = shadowOf(selectBG).getNextStartedActivityForResult();
        FullBG fullBG = Robolectric.buildActivity(FullBG.class, request.intent).setup().get();
        // Buttons are found by their label through WaverSettingsTest.clickRow.
        WaverSettingsTest.clickRow(fullBG, button);
        // FullBG must finish after either button, as answer does.
        assertTrue(fullBG.isFinishing());
        // SelectBG gets back FullBG's result code and the Intent holding "set".
        shadowOf(selectBG).receiveResult(request.intent, shadowOf(fullBG).getResultCode(), shadowOf(fullBG).getResultIntent());
        return fullBG;
    }

    @Test
    public void theGridListsBlackTheSavedPicturesNewestFirstAndAdd() throws Exception {
        picture(new File(folder, "1.jpg"));
        picture(new File(folder, "2.jpg"));
        // setValue 2 marks 2.jpg as chosen, so its cell at position 1 should be ticked.
        prefs.edit().putInt("nextValue", 3).putInt("setValue", 2).putBoolean("setBG", true).commit();
        openGrid();

        // Black comes first, then the saved files from nextValue - 1 down to 1, then the chooser
        // entry.
        assertEquals("[black, 2, 1, chooser]", selectBG.backgroundList.toString());
        assertTrue(ticked(1));
        assertFalse(ticked(0));
        BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) cell(2).findViewById(R.id.imageView1)).getDrawable();
        // The 40-pixel-wide picture keeps its width in the thumbnail.
        assertEquals(40, thumbnail.getBitmap().getWidth());
        // The chooser cell is centred rather than scaled.
        assertEquals(ImageView.ScaleType.CENTER, ((ImageView) cell(3).findViewById(R.id.imageView1)).getScaleType());
    }

    @Test
    public void aPickedPictureIsPreviewedSavedAndChosen() throws Exception {
        File picked = picture(new File(app.getCacheDir(), "picked.jpg"));
        Uri uri = Uri.parse("content://gallery/images/7");
        // The content resolver answers the picked URI with a cursor that returns the cached file's
        // path for any column.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return picked.getPath(); }
            @Override public void close() { }
        });
        openGrid();

        // With no saved pictures, position 1 is the chooser.
        clickCell(1);
        ShadowActivity.IntentForResult chooser = shadowOf(selectBG).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // RESULT_OK with the URI as data is the shape of a gallery pick result.
        shadowOf(selectBG).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // With nextValue unset, the picture is written as 1.jpg, and FullBG then stores nextValue
        // 2 and setValue 1.
        preview("Set");
        assertTrue(new File(folder, "1.jpg").length() > 0);
        assertEquals(2, prefs.getInt("nextValue", 0));
        assertEquals(1, prefs.getInt("setValue", 0));
        assertTrue(prefs.getBoolean("setBG", false));
        // The grid now lists the saved file and ticks it at position 1.
        assertEquals("[black, 1, chooser]", selectBG.backgroundList.toString());
        assertTrue(ticked(1));

        // Because setBG is now true, the lock screen loads 1.jpg as its root background during
        // create.
        WaverLockScreen screen = Robolectric.buildActivity(WaverLockScreen.class).create().get();
        assertTrue(screen.findViewById(R.id.lockRoot).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aSavedPictureIsPreviewedAndChosen() throws Exception {
        picture(new File(folder, "1.jpg"));
        picture(new File(folder, "2.jpg"));
        prefs.edit().putInt("nextValue", 3).commit();
        openGrid();

        // Position 2 is 1.jpg, since black and 2.jpg come before it.
        clickCell(2);
        FullBG fullBG = preview("Set");
        // A saved picture is previewed from its own file path.
        assertEquals(new File(folder, "1.jpg").getPath(), fullBG.getIntent().getStringExtra("path"));
        // FullBG stores nothing for a saved picture, so setValue and setBG come from SelectBG's
        // handling of the "yes" answer.
        assertEquals(1, prefs.getInt("setValue", 0));
        assertTrue(prefs.getBoolean("setBG", false));
        assertTrue(ticked(2));
    }

    @Test
    public void cancelStoresNothing() throws Exception {
        picture(new File(folder, "1.jpg"));
        prefs.edit().putInt("nextValue", 2).commit();
        openGrid();

        clickCell(1);
        // Cancel answers "no", so nothing is stored and black stays ticked.
        preview("Cancel");
        assertFalse(prefs.contains("setValue"));
        assertFalse(prefs.contains("setBG"));
        assertTrue(ticked(0));

        // A newly picked picture that is cancelled is neither saved nor listed.
        selectBG.onActivityResult(22, Activity.RESULT_OK, new Intent().putExtra("set", "no"));
        assertEquals("[black, 1, chooser]", selectBG.backgroundList.toString());
        assertEquals(2, prefs.getInt("nextValue", 0));
    }

    @Test
    public void blackAsksOnlyWhenAnotherBackgroundIsChosen() throws Exception {
        prefs.edit().putInt("nextValue", 2).commit();
        openGrid();
        // With no background chosen, black is already selected, so no confirmation is shown.
        clickCell(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs.edit().putInt("setValue", 1).putBoolean("setBG", true).commit();
        // The grid is reopened so it rereads the changed preferences.
        openGrid();
        clickCell(0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler run before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("setBG", true));
        // Choosing black stores setValue 0 and setBG false.
        assertEquals(0, prefs.getInt("setValue", -1));
        assertTrue(ticked(0));
    }
}
