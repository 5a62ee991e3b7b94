/*
 * Shows a full-screen preview of the image at the "path" extra and returns the user's yes or no to
 * the caller. onCreate decodes the image to the display size and keeps the bitmap. For a newly
 * picked image, setBackground writes that bitmap as a JPEG under the number in the "filename"
 * extra and records it in the preferences before answering. Both buttons end in answer.
 */
package com.talletec.waver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

/**
 * Previews a background. Result 22 is a newly picked image, saved as the next numbered file when
 * set; result 45 is a saved one, which SelectBG marks as chosen.
 */
public class FullBG extends Activity {

    Bundle extras;
    Bitmap picture;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fullbg);

        extras = getIntent().getExtras();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        picture = ThumbnailAdapter.decodeSampledBitmap(extras.getString("path"), metrics.widthPixels, metrics.heightPixels);
        ((ImageView) findViewById(R.id.fullImage)).setImageBitmap(picture);

    }

    public void setBackground(View view) {

        if (extras.getInt("result") == 22) {

            int filename = extras.getInt("filename");
            try {
                FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Android/data/com.talletec.waver/" + filename + ".jpg");
                picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = getSharedPreferences("UserFile", MODE_PRIVATE).edit();
            // nextValue moves one past the file just written, so after 1.jpg the next pick is
            // saved as 2.jpg. setValue and setBG make WaverLockScreen load this file as its
            // background.
            editor.putInt("nextValue", filename + 1);
            editor.putInt("setValue", filename);
            editor.putBoolean("setBG", true);
            editor.commit();

        }

        answer("yes");

    }

    public void cancel(View view) {

        answer("no");

    }

    void answer(String set) {

        Intent data = new Intent();
        data.putExtra("set", set);
        // RESULT_OK is returned for cancel too, so the caller must read "set" to tell the two
        // buttons apart.
        setResult(RESULT_OK, data);
        finish();

    }

}
