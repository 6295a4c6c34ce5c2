package com.zallevex.piggery_manager.ui.export;

import android.content.DialogInterface;

/**
 * Positive button of the restore warning: signs in if needed and restores. The action is kept in
 * pendingAction for the case that sign-in has to be shown first.
 */
class RestoreConfirmListener implements DialogInterface.OnClickListener {
    private final DriveExportActivity activity;

    RestoreConfirmListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.pendingAction = activity.restoreAction;
        activity.signInAndRun(activity.restoreAction);
    }
}
