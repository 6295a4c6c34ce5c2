/*
 * After an upload succeeds, stores the current local time as the last backup and shows it.
 */
package com.zallevex.piggery_manager.ui.export;

import com.google.android.gms.tasks.OnSuccessListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The backup file was created on Drive: records and shows the backup time.
 */
class CreateSuccessListener implements OnSuccessListener<String> {
    private final DriveExportActivity activity;

    CreateSuccessListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String fileId) {
        // Minute precision in the device's time zone and locale; the same text is both saved and
        // displayed, so the two always match.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        activity.saveLastBackupDate(date);
        activity.lastBackup.setText(date);
        activity.tvDriveResult.setText("Backup created on your Drive.");
    }
}
