/*
 * Lets the user check installed apps and stores the checked package names under one preference
 * key, chosen by the AppType extra. onCreate picks the key, splits the stored string into
 * selectedApps and passes loading to LoadAppsRunnable on the UI thread. onPause maps
 * selectedPositions back to package names through appNames and commits them. allApps holds labels
 * and appNames holds packages at the same index, as the tests rely on.
 */
package com.talletec.waver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the installed apps to check. AppType 0 edits "AppList", the apps whose notifications
 * show; AppType 1 edits "HideList", the apps that are shown only as an icon.
 */
public class AppList extends Activity {

    SharedPreferences.Editor editor;
    String listKey;
    String savedList;
    List selectedApps;
    List allApps = new ArrayList();
    List appNames = new ArrayList();
    List selectedPositions = new ArrayList();
    AppListAdapter appAdapter;
    ListView appListView;
    ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_list);

        SharedPreferences waverPrefs = getSharedPreferences("UserFile", MODE_PRIVATE);
        editor = waverPrefs.edit();
        // Any AppType other than 1, including a missing extra, edits AppList.
        listKey = getIntent().getIntExtra("AppType", 0) == 1 ? "HideList" : "AppList";
        savedList = waverPrefs.getString(listKey, null);
        if (savedList != null) {
            selectedApps = Arrays.asList(savedList.split(";"));
        }
        appListView = (ListView) findViewById(R.id.appListView);

        runOnUiThread(new LoadAppsRunnable(this));

    }

    /**
     * Stores the checked packages joined by ";".
     */
    protected void onPause() {
        super.onPause();

        StringBuilder checked = new StringBuilder();
        for (Object position : selectedPositions) {
            // Positions index appNames, so with only Alpha checked at position 0 the stored string
            // is "com.a;", trailing separator included.
            checked.append(appNames.get((Integer) position)).append(";");
        }
        editor.putString(listKey, checked.toString());
        editor.commit();

    }

}
