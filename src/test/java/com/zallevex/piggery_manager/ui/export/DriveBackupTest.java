/*
 * Exercises Drive backup and restore end to end through DriveExportActivity's buttons and
 * confirmation dialogs, against a DriveServer that listens on a local port and keeps its files in
 * a temporary folder. Setup points the app's Drive root URL preference at that server and signs
 * out, so each test starts with no account. Each test seeds pigs through PigAdapter, clicks a
 * button, confirms the latest dialog, then polls the main looper until the result text appears.
 * backupTags reads the server folder directly: a .json metadata file gives each stored file's name
 * and id, and the id names the content file beside it.
 */
package com.zallevex.piggery_manager.ui.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.drive.Drive;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import driveserver.DriveServer;
import googlesignin.GoogleSignInStandIn;
import model.PigModel;

/**
 * Drive backup and restore from DriveExportActivity against the Drive server stand-in started on a
 * free local port, signed in through the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    /**
     * TemporaryFolder gives each test a fresh folder, so Drive contents from one test never reach
     * the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private DriveServer server;
    private File driveFolder;

    @Before
    public void startServer() throws Exception {
        driveFolder = folder.newFolder();
        // Port 0 lets the server pick a free port, which getPort then reads back to build the root
        // URL.
        server = DriveServer.start(0, driveFolder);
        // commit writes synchronously, so the URL is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DriveService.ROOT_URL_KEY, "http://127.0.0.1:" + server.getPort() + "/").commit();
        // Signing out here makes the first backup in a test go through the sign-in request.
        GoogleSignInStandIn.signOut(context);
    }

    @After
    public void stopServer() {
        // Signing out again before stopping the server keeps the account from carrying into the
        // next test.
        GoogleSignInStandIn.signOut(context);
        server.stop();
    }

    @Test
    public void backupIsCreatedThenUpdatedAndRestoreBringsItBack() throws Exception {
        PigAdapter.getInstance().addRecord(pig("pig-1", "T-001"), DatabaseAdapter.UpdateMethod.insert);
        DriveExportActivity activity = Robolectric.buildActivity(DriveExportActivity.class).setup().get();

        // first backup: not signed in yet, so the sign-in screen is asked for and answers
        activity.btnBackup.performClick();
        // This accepts the backup confirmation; with no account signed in, the activity then
        // starts the sign-in screen for a result.
        confirmLatestDialog();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result intent from GoogleSignInStandIn.signIn carries the account with the Drive
        // file scope, as if the user had picked it.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                GoogleSignInStandIn.signIn(context, "ann@farm.example", Drive.SCOPE_FILE));
        // The first upload makes a new file, so the text says created; the next says updated, and
        // backupTags fails if more than one file exists.
        waitForText(activity.tvDriveResult, "Backup created on your Drive.");
        assertEquals("ann@farm.example", text(activity.driveEmail));
        assertTrue(backupTags().contains("T-001"));

        // second backup: the signed-in account is reused and the same file is updated
        PigAdapter.getInstance().addRecord(pig("pig-2", "T-002"), DatabaseAdapter.UpdateMethod.insert);
        activity.btnBackup.performClick();
        confirmLatestDialog();
        waitForText(activity.tvDriveResult, "Backup updated on your Drive.");
        assertTrue(backupTags().contains("T-002"));

        // local change, then restore and exit; the next start opens the restored database
        PigAdapter.getInstance().deleteRecord("pig-1");
        // pig-3 exists only locally, so after restoring a backup that lacks it, it must be gone,
        // while the deleted pig-1 comes back.
        PigAdapter.getInstance().addRecord(pig("pig-3", "T-003"), DatabaseAdapter.UpdateMethod.insert);
        activity.btnRestore.performClick();
        confirmLatestDialog();
        waitForText(activity.tvDriveResult, "Restored from piggery_manager_backup.db");
        // The second confirmation accepts the dialog shown after the restore, which ends the
        // process so the app reopens on the restored file.
        confirmLatestDialog();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // initDatabase reopens the database as a new start would, so the checks read the restored
        // file.
        WalletApplication.initDatabase();
        assertTrue(hasPig("T-001"));
        assertTrue(hasPig("T-002"));
        assertFalse(hasPig("T-003"));
    }

    @Test
    public void restoreWithoutBackupOnDriveSaysSoAndKeepsTheRecords() throws Exception {
        PigAdapter.getInstance().addRecord(pig("pig-1", "T-001"), DatabaseAdapter.UpdateMethod.insert);
        // Signing in before the activity is built means no sign-in screen is requested, and the
        // confirmation leads straight to the Drive lookup.
        GoogleSignInStandIn.signIn(context, "bob@farm.example", Drive.SCOPE_FILE);
        DriveExportActivity activity = Robolectric.buildActivity(DriveExportActivity.class).setup().get();

        activity.btnRestore.performClick();
        confirmLatestDialog();
        waitForText(activity.tvDriveResult, "No backup found on Drive.");

        assertTrue(hasPig("T-001"));
    }

    @Test
    public void failedRestoreDownloadKeepsTheRecords() throws Exception {
        PigAdapter.getInstance().addRecord(pig("pig-1", "T-001"), DatabaseAdapter.UpdateMethod.insert);
        GoogleSignInStandIn.signIn(context, "cy@farm.example", Drive.SCOPE_FILE);
        DriveExportActivity activity = Robolectric.buildActivity(DriveExportActivity.class).setup().get();
        activity.btnBackup.performClick();
        confirmLatestDialog();
        waitForText(activity.tvDriveResult, "Backup created on your Drive.");

        // the backup is still listed, but its content can no longer be read
        for (File content : driveFolder.listFiles((dir, name) -> !name.endsWith(".json"))) {
            // Deleting every file not ending in .json keeps the metadata, so the backup is still
            // listed but its download fails.
            assertTrue(content.delete());
        }
        activity.btnRestore.performClick();
        confirmLatestDialog();
        // Only the prefix is checked because the text after it comes from the failed download.
        waitForText(activity.tvDriveResult, "Restore failed: ", true);

        // Reopening shows the local database was left in place by the failed restore.
        WalletApplication.initDatabase();
        assertTrue(hasPig("T-001"));
    }

    /** The tags of the pigs in the one backup file the Drive server holds. */
    private List<String> backupTags() throws Exception {
        File backup = null;
        for (File metadataFile : driveFolder.listFiles((dir, name) -> name.endsWith(".json"))) {
            JsonObject metadata = JsonParser.parseString(Files.readString(metadataFile.toPath())).getAsJsonObject();
            assertEquals("piggery_manager_backup.db", metadata.get("name").getAsString());
            // Asserting null before each assignment fails the test if a second metadata file
            // exists.
            assertNull("one backup file", backup);
            backup = new File(driveFolder, metadata.get("id").getAsString());
        }
        List<String> tags = new ArrayList<>();
        // Opened read-only straight from the server folder; if no metadata file was found, backup
        // is null and getPath throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT tag_no FROM pigs", null)) {
            while (cursor.moveToNext()) tags.add(cursor.getString(0));
        } finally {
            db.close();
        }
        return tags;
    }

    private static boolean hasPig(String tag) {
        Cursor cursor = PigAdapter.getInstance().getCattleByTag(tag);
        // A null cursor means no match; any non-null cursor counts as found and is closed at once.
        if (cursor == null) return false;
        cursor.close();
        return true;
    }

    private static void confirmLatestDialog() {
        // Idling first lets the clicked button's dialog be shown; idling after lets the positive
        // button's work run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static PigModel pig(String uid, String tag) {
        // Every field gets a fixed value except uid and tag, which tell the records apart.
        PigModel pig = new PigModel();
        pig.setUid(uid);
        pig.setTagNo(tag);
        pig.setName("Pig " + tag);
        pig.setLitterNo("1");
        pig.setDateOfBirth("2024-01-10");
        pig.setGender("FEMALE");
        pig.setAddCase("BORN");
        pig.setStatus("active");
        pig.setStage("gilt");
        pig.setFarmEntryDate("2024-01-10");
        pig.setNotes("");
        return pig;
    }

    /** Runs the main looper (where the Drive answers arrive) until the view shows the text, or begins with it. */
    private static void waitForText(TextView view, String expected) {
        waitForText(view, expected, false);
    }

    private static void waitForText(TextView view, String expected, boolean prefixOnly) {
        // Gives up after 20 seconds; the assertEquals then fails and reports the expected and
        // actual text.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (prefixOnly ? text(view).startsWith(expected) : text(view).equals(expected)) return;
            if (System.currentTimeMillis() > end) assertEquals(expected, text(view));
            try {
                // The short sleep lets worker threads post their results before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
