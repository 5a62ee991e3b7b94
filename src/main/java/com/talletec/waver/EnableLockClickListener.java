/*
 * Positive button of the dialog shown when notifications are turned on without the lock: it turns
 * the lock on in the switch, the stored "isLock" flag and the field, then starts TurnScreenOn.
 */
package com.talletec.waver;

import android.content.DialogInterface;
import android.content.Intent;

class EnableLockClickListener implements DialogInterface.OnClickListener{

    final WaverSettings settings;

    EnableLockClickListener(WaverSettings settings){
        this.settings=settings;
    }

    public void onClick(DialogInterface dialog, int button) {

        settings.lockSwitch.setChecked(true);
        settings.editor.putBoolean("isLock", true);
        settings.editor.commit();
        settings.lockOn=true;
        settings.startService(new Intent(settings, TurnScreenOn.class));

    }

}
