/*
 * Reports a failed Drive backup update by writing the exception's message, after a fixed prefix,
 * into the activity's result text view.
 */
package com.zallevex.piggery_manager.ui.export;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * The backup file on Drive could not be updated.
 */
class UploadFailureListener implements OnFailureListener {
    private final DriveExportActivity activity;

    UploadFailureListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        activity.tvDriveResult.setText("Backup update failed: " + e.getMessage());
    }
}
