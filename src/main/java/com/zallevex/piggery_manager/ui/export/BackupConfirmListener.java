package com.zallevex.piggery_manager.ui.export;

import android.content.DialogInterface;

/**
 * Positive button of the backup warning: signs in if needed and backs up. The action is kept in
 * pendingAction for the case that sign-in has to be shown first.
 */
class BackupConfirmListener implements DialogInterface.OnClickListener {
    private final DriveExportActivity activity;

    BackupConfirmListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.pendingAction = activity.backupAction;
        activity.signInAndRun(activity.backupAction);
    }
}
