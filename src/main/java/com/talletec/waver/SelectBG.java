/*
 * Lets the user pick a screen background from a grid: plain black, saved images numbered 1 to
 * nextValue-1, or a new gallery picture. A tapped entry or picked image goes to FullBG for
 * preview. Its reply, keyed by request code 22 for a new image or 45 for an existing one, updates
 * the grid and, for 45, the stored "setValue" and "setBG".
 */
package com.talletec.waver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectBG extends Activity {

    SharedPreferences.Editor editor;
    int savedValue;
    int nextValue;
    List backgroundList;
    GridView gridView;
    ThumbnailAdapter adapter;
    int selectedIndex;
    int pickRequestCode=1;




    public void pickPicture(){

        // Ensures the app's folder on external storage exists; showBackground builds its numbered
        // .jpg paths there.
        File file=new File(Environment.getExternalStorageDirectory() + "/Android/data/com.talletec.waver");
        if(!file.exists()){ file.mkdir(); }

        Intent intent = new Intent();
        intent.setType("image/*"); //allows any image
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);

    }

    public void showBackground(int position){

        selectedIndex=position;
        Intent intent = new Intent(this, FullBG.class);
        Bundle extras = new Bundle();
        // Grid index i maps to file nextValue-i; with nextValue 4, index 1 is 3.jpg and index 3 is
        // 1.jpg.
        extras.putString("path",Environment.getExternalStorageDirectory() + "/Android/data/com.talletec.waver/"+(nextValue-position)+".jpg");
        extras.putInt("result",45);
        extras.putInt("filename",(nextValue-position));
        intent.putExtras(extras);
        startActivityForResult(intent, 45);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==pickRequestCode && data!=null && data.getData()!=null){

            Uri uri = data.getData();
            // Reads the picked image's file path from the MediaStore DATA column of the first row.
            Cursor cursor = getContentResolver().query(uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
            cursor.moveToFirst();
            String imageFilePath = cursor.getString(0);
            cursor.close();

            Intent intent = new Intent(this, FullBG.class);
            Bundle extras = new Bundle();
            extras.putInt("result",22);
            extras.putString("path",imageFilePath);
            // A new image is offered under the next unused number, nextValue.
            extras.putInt("filename",nextValue);
            intent.putExtras(extras);
            startActivityForResult(intent, 22);

        }else if(requestCode==22 && data!=null && data.getStringExtra("set").equals("yes")){

            // The new entry goes at index 1, just after black, keeping the newest-first order
            // built in onCreate; nextValue then advances so each index still maps to
            // nextValue-index.
            backgroundList.add(1, nextValue+"");
            nextValue+=1;
            selectedIndex=1;
            adapter.setSelectedPosition(selectedIndex);

        }else if(requestCode==45 && data!=null){

            if(data.getStringExtra("set").equals("yes")){

                adapter.setSelectedPosition(selectedIndex);
                // Stores the file number by undoing the index mapping: nextValue 4 and index 2
                // store 2.
                editor.putInt("setValue", nextValue-selectedIndex);
                editor.putBoolean("setBG", true);
                editor.commit();

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.selectbg);

        SharedPreferences waverPrefs = getSharedPreferences("UserFile", MODE_PRIVATE);
        editor = waverPrefs.edit();
        savedValue=waverPrefs.getInt("setValue", 0);
        nextValue=waverPrefs.getInt("nextValue", 1);

        backgroundList=new ArrayList();
        backgroundList.add("black");
        // Builds black, then numbers from nextValue-1 down to 1, then the chooser: nextValue 4
        // gives black, 3, 2, 1, chooser.
        for (int look = (nextValue-1); look > 0; look--) {
            backgroundList.add(look+"");
        }
        backgroundList.add("chooser");

        // A saved value of 0 selects black; otherwise the index is nextValue-savedValue, so saved
        // 3 with nextValue 4 selects index 1.
        if(savedValue==0){selectedIndex=0;}else{selectedIndex=nextValue-savedValue;}

        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new ThumbnailAdapter(this,backgroundList,selectedIndex);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new SelectBgItemClickListener(this));


    }

}
