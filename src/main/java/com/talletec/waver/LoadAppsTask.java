/*
 * Loads installed apps for an AppList off the UI thread and shows them. onPreExecute puts up a
 * non-cancelable progress dialog. doInBackground fills the list's parallel allApps and appNames
 * lists and its selectedPositions. onPostExecute dismisses the dialog and binds an AppListAdapter
 * over those same lists, with AppItemClickListener toggling rows.
 */
package com.talletec.waver;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

class LoadAppsTask extends AsyncTask{

    final AppList list;

    LoadAppsTask(AppList list){

        this.list=list;
    }

    protected String loadInstalledApps(String... params){

        PackageManager pm=list.getPackageManager();
        List<ApplicationInfo> installedApps=pm.getInstalledApplications(PackageManager.GET_META_DATA);
        Collections.sort(installedApps,new ApplicationInfo.DisplayNameComparator(pm));
        int count = 0;

        for(ApplicationInfo applicationInformation : installedApps){

            // Apps whose label starts with "com." are skipped; count only advances for kept apps,
            // so it stays equal to the row index in allApps and appNames.
            if(!String.valueOf(pm.getApplicationLabel(applicationInformation)).startsWith("com.")){
                list.allApps.add(String.valueOf(pm.getApplicationLabel(applicationInformation)));
                list.appNames.add(applicationInformation.packageName);
                if(list.savedList!=null){
                    // A kept app is preselected when its package name is in selectedApps, checked
                    // only when savedList is non-null.
                    if(list.selectedApps.indexOf(applicationInformation.packageName)!=-1){
                        list.selectedPositions.add(count);
                    }
                }
                count++;

            }

        }

        return null;

    }

    protected void showApps(String report){

        list.progressDialog.dismiss();
        list.appAdapter=new AppListAdapter(list, list.appNames,list.allApps,list.selectedPositions);
        list.appListView.setAdapter(list.appAdapter);
        list.appListView.setOnItemClickListener(new AppItemClickListener(this));

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadInstalledApps((String[])params);
    }

    @Override
    protected void onPostExecute(Object report) {

        showApps((String)report);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        list.progressDialog = new ProgressDialog(list);
        list.progressDialog.setMessage("Loading...");
        list.progressDialog.setIndeterminate(false);
        list.progressDialog.setCancelable(false);
        list.progressDialog.show();

    }
}
