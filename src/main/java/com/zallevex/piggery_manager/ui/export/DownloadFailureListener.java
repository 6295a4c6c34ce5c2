/*
 * Shows a failed restore download in the result text with the exception's message; no restart
 * dialog follows.
 */
package com.zallevex.piggery_manager.ui.export;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * The backup could not be downloaded from Drive.
 */
class DownloadFailureListener implements OnFailureListener {
    private final DriveExportActivity activity;

    DownloadFailureListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        activity.tvDriveResult.setText("Restore failed: " + e.getMessage());
    }
}
