package com.zallevex.piggery_manager.ui.export;

import android.content.DialogInterface;

/**
 * Negative button of the restore warning: closes it and restores nothing.
 */
class CancelRestoreListener implements DialogInterface.OnClickListener {
    private final DriveExportActivity activity;

    CancelRestoreListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
