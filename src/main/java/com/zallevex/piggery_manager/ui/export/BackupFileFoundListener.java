package com.zallevex.piggery_manager.ui.export;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.List;

/**
 * Carries out the action once the backup file has been looked up: a backup creates the file or
 * updates the one found, a restore downloads the one found; without an action only whether a
 * backup exists is shown.
 */
class BackupFileFoundListener implements OnSuccessListener<FileList> {
    private final DriveExportActivity activity;
    private final int action;

    BackupFileFoundListener(DriveExportActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onSuccess(FileList fileList) {
        List<File> files = fileList.getFiles();
        String fileId = files == null || files.isEmpty() ? null : files.get(0).getId();
        if (action == activity.backupAction) {
            if (fileId == null) {
                activity.createBackupFile();
            } else {
                activity.updateBackupFile(fileId);
            }
        } else if (action == activity.restoreAction) {
            if (fileId == null) {
                activity.tvDriveResult.setText("No backup found on Drive.");
            } else {
                activity.downloadBackup(fileId);
            }
        } else {
            activity.tvDriveResult.setText(fileId == null ? "No backup on Drive yet." : "A backup is on Drive.");
        }
    }
}
