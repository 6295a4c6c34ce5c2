package com.zallevex.piggery_manager.ui.export;

import android.util.Pair;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the downloaded backup into the file the stream was opened on, puts that file in place of
 * the database, then asks for a restart so that the app opens the restored database.
 */
class DownloadSuccessListener implements OnSuccessListener<Pair<String, InputStream>> {
    private final DriveExportActivity activity;
    private final FileOutputStream fileOutputStream;

    DownloadSuccessListener(DriveExportActivity activity, FileOutputStream fileOutputStream) {
        this.activity = activity;
        this.fileOutputStream = fileOutputStream;
    }

    @Override
    public void onSuccess(Pair<String, InputStream> file) {
        try (InputStream inputStream = file.second; FileOutputStream outputStream = fileOutputStream) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            activity.tvDriveResult.setText("Restore failed: " + e.getMessage());
            return;
        }
        File database = activity.getDatabasePath("piggery_manager_db");
        if (!activity.getDatabasePath("piggery_manager_db.restore").renameTo(database)) {
            activity.tvDriveResult.setText("Restore failed: the backup could not replace the app data.");
            return;
        }
        activity.tvDriveResult.setText("Restored from " + file.first);
        activity.showRestartDialog();
    }
}
