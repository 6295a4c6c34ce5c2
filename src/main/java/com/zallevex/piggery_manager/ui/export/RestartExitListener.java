package com.zallevex.piggery_manager.ui.export;

import android.content.DialogInterface;
import android.os.Process;

/**
 * Exit button of the restart dialog: closes every screen and ends the process, so that the next
 * start opens the restored database.
 */
class RestartExitListener implements DialogInterface.OnClickListener {
    private final DriveExportActivity activity;

    RestartExitListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
