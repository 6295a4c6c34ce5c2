package com.zallevex.piggery_manager.ui.export;

import android.content.Context;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The Drive files calls of the backup screen. Each call runs on a background thread and its task
 * reports on the main thread. The Drive server's address is the setting "drive_root_url" (shared
 * preferences, else the system property of that name), by default the Drive server on this machine.
 */
public class DriveService {
    public static final String ROOT_URL_KEY = "drive_root_url";
    public static final String DEFAULT_ROOT_URL = "http://127.0.0.1:8766/";

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveService(Drive driveService) {
        mDriveService = driveService;
    }

    public static String getRootUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(ROOT_URL_KEY, System.getProperty(ROOT_URL_KEY, DEFAULT_ROOT_URL));
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Files named exactly name.
     */
    public Task<FileList> queryFiles(String name) {
        String quoted = name.replace("\\", "\\\\").replace("'", "\\'");
        return Tasks.call(mExecutor, () -> mDriveService.files().list()
                .setQ("name = '" + quoted + "'")
                .setSpaces("drive")
                .execute());
    }

    /**
     * Creates a file with the metadata and content, sent as one multipart upload; gives its id.
     */
    public Task<String> createFile(File metadata, FileContent content) {
        return Tasks.call(mExecutor, () -> {
            Drive.Files.Create request = mDriveService.files().create(metadata, content);
            request.getMediaHttpUploader().setDirectUploadEnabled(true);
            File file = request.execute();
            if (file == null || file.getId() == null) {
                throw new IOException("Null result when requesting file creation.");
            }
            return file.getId();
        });
    }

    /**
     * Replaces the content of the file (and the metadata fields set), as one multipart upload.
     */
    public Task<Void> updateFile(String fileId, File metadata, FileContent content) {
        return Tasks.call(mExecutor, () -> {
            Drive.Files.Update request = mDriveService.files().update(fileId, metadata, content);
            request.getMediaHttpUploader().setDirectUploadEnabled(true);
            request.execute();
            return null;
        });
    }

    /**
     * The file's name and a stream of its content; the caller reads and closes the stream.
     */
    public Task<Pair<String, InputStream>> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            File metadata = mDriveService.files().get(fileId).execute();
            InputStream content = mDriveService.files().get(fileId).executeMediaAsInputStream();
            return Pair.create(metadata.getName(), content);
        });
    }
}
