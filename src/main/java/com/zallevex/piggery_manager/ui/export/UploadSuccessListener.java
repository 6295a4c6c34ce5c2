/*
 * On a successful Drive update, takes the current local time, stores it through
 * saveLastBackupDate, then shows it in the last-backup view and a success message in the result
 * view.
 */
package com.zallevex.piggery_manager.ui.export;

import com.google.android.gms.tasks.OnSuccessListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The backup file on Drive was updated: records and shows the backup time.
 */
class UploadSuccessListener implements OnSuccessListener<Void> {
    private final DriveExportActivity activity;

    UploadSuccessListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void unused) {
        // Minute precision on a 24-hour clock, using the device's default locale and time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        activity.saveLastBackupDate(date);
        activity.lastBackup.setText(date);
        activity.tvDriveResult.setText("Backup updated on your Drive.");
    }
}
