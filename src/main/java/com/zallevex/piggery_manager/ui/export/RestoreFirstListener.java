package com.zallevex.piggery_manager.ui.export;

import android.content.DialogInterface;

/**
 * Negative button of the backup warning: nothing is backed up; the restore warning is shown
 * instead.
 */
class RestoreFirstListener implements DialogInterface.OnClickListener {
    private final DriveExportActivity activity;

    RestoreFirstListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.showRestoreWarning();
    }
}
