/*
 * Draws each app as a row with its icon, label and a checkbox, and tracks which rows are checked.
 * labels and packageNames are parallel lists, so index i in both names one app, and
 * checkedPositions holds row indexes. The constructor keeps the caller's list objects, so
 * checkItem and uncheckItem change the caller's checked list directly, and each calls
 * notifyDataSetChanged to redraw the boxes.
 */
package com.talletec.waver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AppListAdapter extends ArrayAdapter{
    private final Context context;
    List labels;
    List packageNames;
    List checkedPositions;

    public AppListAdapter(Context context,List packageNames,List labels,List checked){

        // labels is handed to ArrayAdapter, so the row count is the number of labels.
        super(context, R.layout.listview_item_row , labels);
        this.context=context;
        this.labels=labels;
        this.packageNames=packageNames;
        this.checkedPositions=checked;

    }

    public void checkItem(int position){

        checkedPositions.add(position);
        notifyDataSetChanged();

    }

    public void uncheckItem(int position){

        // The raw List's remove(int) removes by index, so the position's index in the list is
        // found first; passing position directly would drop whatever entry sits at that index.
        int indexInList=checkedPositions.indexOf(position);
        checkedPositions.remove(indexInList);
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row=inflater.inflate(R.layout.listview_item_row, null);
        TextView textView=(TextView)row.findViewById(R.id.textView1);
        ImageView imageView=(ImageView)row.findViewById(R.id.imageView1);
        CheckBox check=(CheckBox)row.findViewById(R.id.checkBox1);
        try {

            Drawable icon= context.getPackageManager().getApplicationIcon((String)packageNames.get(position));
            imageView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        textView.setText((CharSequence)labels.get(position));
        if(checkedPositions.contains(position)){
            check.setChecked(true);
        }else{
            check.setChecked(false);
        }
        return row;
    }

}
