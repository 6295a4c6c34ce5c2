package com.zallevex.piggery_manager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import model.PigModel;

/**
 * The daily stage update: the app registers it with WorkManager at start, and a run moves a piglet
 * older than 21 days on to weaner. Under Robolectric WorkManager never runs the job by itself (its
 * in-process scheduler is off outside the app's default process), so only this test runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StageTrackingJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dailyJobMovesOldPigletToWeaner() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("pig_status_worker").get();
        assertEquals(1, work.size());

        String dob = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000));
        PigModel piglet = new PigModel();
        piglet.setTagNo("P-7");
        piglet.setName("");
        piglet.setGender("FEMALE");
        piglet.setDateOfBirth(dob);
        piglet.setFarmEntryDate(dob);
        piglet.setAddCase("BORN");
        piglet.setStatus("active");
        piglet.setStage("piglet");
        piglet.setNotes("");
        piglet.setLitterNo("");
        PigAdapter.getInstance().addRecord(piglet, DatabaseAdapter.UpdateMethod.insert);
        PigAdapter.getInstance().updateSynced("'default'");

        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null);
        ListenableWorker.Result result = new StageTrackingJob(app, params).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        Cursor cursor = PigAdapter.getInstance().getPig(piglet.getUid());
        assertEquals("weaner", cursor.getString(cursor.getColumnIndexOrThrow("stage")));
        cursor.close();
        // no farm account (no stored email): every pig is marked for upload again
        assertFalse(PigAdapter.getInstance().isSynced("default"));
    }
}
