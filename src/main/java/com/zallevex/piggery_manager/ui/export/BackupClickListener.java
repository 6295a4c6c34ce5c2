/*
 * Tapping the backup button only opens the backup warning; the backup itself starts from that
 * dialog's confirm button.
 */
package com.zallevex.piggery_manager.ui.export;

import android.view.View;

/**
 * The backup button: asks for confirmation first.
 */
class BackupClickListener implements View.OnClickListener {
    private final DriveExportActivity activity;

    BackupClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showBackupWarning();
    }
}
