/*
 * Backs up the app's SQLite database file to Google Drive and restores it from there. An action
 * goes through signInAndRun, which either reuses the last signed-in account that already holds the
 * Drive file scope or launches sign-in with request code 0, after which onActivityResult continues
 * with pendingAction. Both paths reach initDriveService, which builds the Drive client, keeps it
 * in driveService and searches Drive for the backup by name, leaving the choice between create,
 * update and download to BackupFileFoundListener. Progress is reported in tvDriveResult, and the
 * account and last backup date persist in default shared preferences.
 */
package com.zallevex.piggery_manager.ui.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;

import butterknife.BindView;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.common.BaseDrawerActivity;
import com.zallevex.piggery_manager.ui.home.HomeActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.util.Utils2;
import googlesignin.GoogleSignInStandIn;

public class DriveExportActivity extends BaseDrawerActivity {

    @BindView(R.id.fab_create_email)
    ExtendedFloatingActionButton fabEmail;
    @BindView(R.id.driveMessage)
    TextView tvDriveResult;
    @BindView(R.id.driveEmail)
    TextView driveEmail;
    @BindView(R.id.lastBackup)
    TextView lastBackup;
    @BindView(R.id.button_backup)
    TextView btnBackup;
    @BindView(R.id.button_restore)
    TextView btnRestore;

    /**
     * Null until initDriveService runs; the lookup, create, update and download steps all do
     * nothing with Drive while it is still null.
     */
    private DriveService driveService;

    /**
     * Set in onCreate to the path of the live database; downloadBackup writes to its own separate
     * file.
     */
    File databaseFile;

    /**
     * Action codes carried from signInAndRun through initDriveService and findBackupFile to
     * BackupFileFoundListener.
     */
    int noAction = 0; int restoreAction = 1; int backupAction = 2;

    /**
     * The action resumed after an interactive sign-in, since the action passed to signInAndRun is
     * not kept when the sign-in screen is launched.
     */
    int pendingAction = noAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets disk and network work on this thread run without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        databaseFile = this.getDatabasePath("piggery_manager_db");

        // Both labels show "N/A" until a backup account or date has been saved in preferences.
        driveEmail.setText(getBackupEmail() != null ? getBackupEmail() : "N/A");
        lastBackup.setText(getLastBackupDate() != null ? getLastBackupDate() : "N/A");

        // Button Click Listeners
        fabEmail.setOnClickListener(new CreateEmailClickListener(this));
        btnBackup.setOnClickListener(new BackupClickListener(this));
        btnRestore.setOnClickListener(new RestoreClickListener(this));

    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_export_to_drive;
    }

    @Override
    public int getTitleResource() {
        return R.string.title_export_to_drive;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one signInAndRun uses for the sign-in screen; any other code falls
        // through with no action.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    tvDriveResult.setText("Signed-in successfully");
                    Task<GoogleSignInAccount> accountTask =
                            GoogleSignIn.getSignedInAccountFromIntent(data);
                    // The task built from the result intent is already complete, so it is checked
                    // synchronously instead of through listeners.
                    if (accountTask.isSuccessful()) {
                        GoogleSignInAccount account = accountTask.getResult();
                        // Reading the email straight back works because apply updates the
                        // in-memory preferences at once, before the disk write finishes.
                        saveBackupEmail(account.getEmail());
                        driveEmail.setText(getBackupEmail());
                        initDriveService(account, pendingAction);
                        tvDriveResult.setText("Signed-in successfully");
                    } else {
                        tvDriveResult.setText("Sign-in failed");
                    }
                }
                else {
                    tvDriveResult.setText("Sign-in failed");
                }
                break;
            default:

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDriveService(GoogleSignInAccount googleSignInAccount, int action) {

        // The credential is restricted to the Drive file scope and then bound to the chosen
        // account before the client is built.
        GoogleAccountCredential credential = GoogleSignInStandIn.usingOAuth2(
                this, Collections.singleton(DriveScopes.DRIVE_FILE));

        credential.setSelectedAccount(googleSignInAccount.getAccount());
        Drive googleDriveService = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(), credential)
                .setRootUrl(DriveService.getRootUrl(this))
                .setApplicationName("Farmer's Wallet")
                .build();

        driveService = new DriveService(googleDriveService);

        // Looking up the backup file is the first Drive call once the client exists, and its
        // result decides what the action does.
        findBackupFile(action);

    }

    private void findBackupFile(int action) {

        if (driveService != null) {

            tvDriveResult.setText("Preparing backup ...");

            // Drive is searched by the fixed backup name, the same name createBackupFile gives a
            // new file.
            Task<FileList> fileListTask = driveService.
                            queryFiles("piggery_manager_backup.db");
            fileListTask.addOnSuccessListener(new BackupFileFoundListener(this, action));
            fileListTask.addOnFailureListener(new BackupQueryFailureListener(this));
        }
    }

    final void createBackupFile() {
        tvDriveResult.setText("Creating Drive back-up file...");
        java.io.File database = getDatabasePath("piggery_manager_db");
        // Without a local database there is nothing to upload, so no Drive file is created.
        if (!database.exists()) return;
        if (driveService != null) {
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                    .setMimeType("application/x-sqlite3")
                    .setName("piggery_manager_backup.db");

            // The whole database file is uploaded as SQLite content under the fixed backup name.
            FileContent fileContent = new FileContent("application/x-sqlite3", database);

            Task<String> fileTask =
                    driveService.createFile(metadata, fileContent);
            fileTask.addOnSuccessListener(new CreateSuccessListener(this));
            fileTask.addOnFailureListener(new CreateFailureListener(this));
        }
    }

    final void updateBackupFile(String fileId) {

        java.io.File database = getDatabasePath("piggery_manager_db");
        // A missing local database returns here before the status text changes.
        if (!database.exists()) return;

        tvDriveResult.setText("Updating your backup file ...");

        if (driveService != null) {

            // Only the MIME type is sent as metadata, so the Drive file keeps its name while its
            // content is replaced.
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                    .setMimeType("application/x-sqlite3");
            FileContent fileContent = new FileContent("application/x-sqlite3", database);
            Task<Void> fileTask =
                    driveService.updateFile(fileId, metadata, fileContent);
            fileTask.addOnSuccessListener(new UploadSuccessListener(this));
            fileTask.addOnFailureListener(new UploadFailureListener(this));
        }
    }

    final void downloadBackup(String fileId) {

        tvDriveResult.setText("Restoring from backup ...");

        // The backup is downloaded beside the local database, which it replaces only once the
        // download has succeeded, so a failed restore keeps the old data.
        File databaseFile = getDatabasePath("piggery_manager_db.restore");
        FileOutputStream fileOutputStream = null;
        try {
            // Opening the stream creates an empty download file. The stream is handed to the
            // download listener.
            fileOutputStream = new FileOutputStream(databaseFile);
        } catch (FileNotFoundException e) {
            tvDriveResult.setText( "Could not read app data.");
            return;
        }

        if (driveService != null) {
            Log.d("DriveExportActivity","Reading file " + fileId);

            Task<Pair<String, InputStream>> fileTask =
                    driveService.readFile(fileId);
            // On success the open stream is handed to DownloadSuccessListener, which then owns it.
            fileTask.addOnSuccessListener(new DownloadSuccessListener(this, fileOutputStream));
            fileTask.addOnFailureListener(new DownloadFailureListener(this));
            // The stream is copied into a final local so the anonymous failure listener can close
            // it when the download fails.
            final FileOutputStream outputStream = fileOutputStream;
            fileTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    closeQuietly(outputStream);
                }
            });
        } else {
            // With no Drive client the stream is closed at once, leaving the empty download file
            // on disk.
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Closes the stream and logs any IOException instead of throwing it, so the cleanup paths need
     * no try block.
     */
    private static void closeQuietly(FileOutputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            Log.w("DriveExportActivity", "Could not close database stream", e);
        }
    }

    /**
     * Asks before a restore: the positive button goes to RestoreConfirmListener, the negative to
     * CancelRestoreListener, and the dialog can also be cancelled.
     */
    final void showRestoreWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_attention_restore));
        builder.setMessage(Utils2.fromHtmlCompat(getString(R.string.message_attention_restore)));
        builder.setCancelable(true);

        builder.setPositiveButton(
                R.string.confirm_backup, new RestoreConfirmListener(this)
        );
        builder.setNegativeButton(
                R.string.cancel_add, new CancelRestoreListener(this)
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new RestoreDialogShowListener(this));
        alertDialog.show();
    }

    /**
     * Asks before a backup, offering a restore first as the negative choice through
     * RestoreFirstListener.
     */
    final void showBackupWarning(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_attention));
        builder.setMessage(Utils2.fromHtmlCompat(getString(R.string.message_attention_backup)));
        builder.setCancelable(true);

        builder.setPositiveButton(
                R.string.confirm_backup, new BackupConfirmListener(this)
        );
        builder.setNegativeButton(
                R.string.restore_first, new RestoreFirstListener(this)
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new BackupDialogShowListener(this));
        alertDialog.show();
    }

    final void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_restart));
        builder.setMessage(Utils2.fromHtmlCompat(getString(R.string.message_restart)));
        // Not cancelable, so the only way out is the exit button handled by RestartExitListener.
        builder.setCancelable(false);

        builder.setPositiveButton(
                R.string.confirm_exit_app, new RestartExitListener(this)
        );
        AlertDialog alertDialog1 = builder.create();
        alertDialog1.show();
    }

    /**
     * Written through android.preference while the getters read through androidx.preference; both
     * address the same default preferences file.
     */
    private void saveBackupEmail(String email) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(getString(R.string.key_backup_email), email);
        editor.apply();
    }

    /**
     * Takes the date as a ready-made string, which is stored and later shown unchanged.
     */
    final void saveLastBackupDate(String date) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(getString(R.string.key_last_backup_date), date);
        editor.apply();
    }

    /**
     * Returns null when no account has been saved, which onCreate shows as "N/A".
     */
    private String getBackupEmail() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.key_backup_email), null);
    }

    private String getLastBackupDate() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.key_last_backup_date), null);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, HomeActivity is started explicitly and this activity is
        // finished.
        super.onBackPressed();
        Activity mainActivity = DriveExportActivity.this;
        Intent intent = new Intent(mainActivity, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    final void signInAndRun(int action) {
        // The set holds only the Drive file scope, and a cached account is reused only if that
        // scope has been granted.
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(com.google.android.gms.drive.Drive.SCOPE_FILE);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null && account.getGrantedScopes().containsAll(requiredScopes)) {
            saveBackupEmail(account.getEmail());
            driveEmail.setText(getBackupEmail());
            initDriveService(account, action);
        } else {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(com.google.android.gms.drive.Drive.SCOPE_FILE)
                            .requestEmail()
                            .build();
            GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

            // Request code 0 sends the result to the case in onActivityResult, which continues
            // with pendingAction rather than action.
            startActivityForResult(client.getSignInIntent(), 0);
        }
    }
}
