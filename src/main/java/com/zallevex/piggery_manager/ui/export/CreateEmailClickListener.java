package com.zallevex.piggery_manager.ui.export;

import android.view.View;

/**
 * The Google account button: signs in (or reuses the signed-in account) with no backup or restore
 * to follow; the backup lookup then only reports whether a backup exists.
 */
class CreateEmailClickListener implements View.OnClickListener {
    private final DriveExportActivity activity;

    CreateEmailClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.pendingAction = activity.noAction;
        activity.signInAndRun(activity.noAction);
    }
}
