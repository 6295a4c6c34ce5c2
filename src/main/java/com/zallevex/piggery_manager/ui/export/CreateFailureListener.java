/*
 * Reports a failed backup upload in the result text, followed by the exception's message; the
 * last-backup time is not changed.
 */
package com.zallevex.piggery_manager.ui.export;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * The backup file could not be created on Drive.
 */
class CreateFailureListener implements OnFailureListener {
    private final DriveExportActivity activity;

    CreateFailureListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        activity.tvDriveResult.setText("Backup failed: " + e.getMessage());
    }
}
