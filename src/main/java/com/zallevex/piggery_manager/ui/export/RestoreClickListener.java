/*
 * Forwards each tap on the restore button to the host activity's showRestoreWarning; the restore
 * itself starts only from that warning's positive button.
 */
package com.zallevex.piggery_manager.ui.export;

import android.view.View;

/**
 * The restore button: asks for confirmation first.
 */
class RestoreClickListener implements View.OnClickListener {
    private final DriveExportActivity activity;

    RestoreClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showRestoreWarning();
    }
}
