/*
 * When the Drive lookup of the backup file fails, shows a fixed prefix followed by the exception's
 * message in the result text.
 */
package com.zallevex.piggery_manager.ui.export;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * The backup file could not be looked up on Drive.
 */
class BackupQueryFailureListener implements OnFailureListener {
    private final DriveExportActivity activity;

    BackupQueryFailureListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        activity.tvDriveResult.setText("Could not reach your Drive: " + e.getMessage());
    }
}
