/*
 * Toggles a tapped row in the app list: a position already in selectedPositions is unchecked, any
 * other is checked, both through the adapter, which holds that same list and redraws.
 */
package com.talletec.waver;

import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener implements AdapterView.OnItemClickListener {

    final LoadAppsTask loadTask;

    AppItemClickListener(LoadAppsTask task){

        this.loadTask=task;

    }

    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {

        if(loadTask.list.selectedPositions.contains(position)){

            loadTask.list.appAdapter.uncheckItem(position);

        }else{

            loadTask.list.appAdapter.checkItem(position);

        }

    }

}
