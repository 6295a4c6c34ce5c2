/*
 * Background WorkManager job that recomputes each pig's growth stage from its date of birth and
 * sex. It writes back only the stages that changed. doWork returns success once updateStages
 * finishes, including when tracking is off or a date fails to parse. The cursor from
 * getRecordsForStageUpdate is closed in the finally block whatever happens in the loop.
 */
package com.zallevex.piggery_manager.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.Utils2;

import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;

import java.text.ParseException;

public class StageTrackingJob extends Worker {
    PigAdapter pigAdapter = PigAdapter.getInstance();
    Context context;


    public StageTrackingJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        updateStages();
        return Result.success();
    }

    public void updateStages() {
        // Returning here happens before any cursor is opened, so nothing needs closing.
        if (pigAdapter == null || !WalletApplication.isStageTrackingEnabled()) return;
        Cursor c = pigAdapter.getRecordsForStageUpdate();
        try {
        // No user email: mark all pigs as not synced
        if (Utils2
                .isBlank(WalletApplication.getUserEmail()))
            pigAdapter.updateNotSynced();
        String uid, syncStatus, stage, gender, dob;
        while (c.moveToNext()) {
            uid = c.getString(c.getColumnIndexOrThrow("uid"));
            syncStatus = c.getString(c.getColumnIndexOrThrow("sync_status"));
            gender = c.getString(c.getColumnIndexOrThrow("gender"));
            dob = c.getString(c.getColumnIndexOrThrow("dob"));
            stage = c.getString(c.getColumnIndexOrThrow("stage"));
            try {
                String newStage = Utils2
                        .getStageForSex(dob, gender);
                // A row is updated by uid only when its stored stage differs, so an unchanged pig
                // causes no write.
                if (!stage.equals(newStage)) {
                    ContentValues values = new ContentValues();
                    values.put("stage", newStage);
                    pigAdapter.updateRecord(uid, values);
                }
            } catch (ParseException e) {
                // A parse failure skips only this pig, and the loop carries on with the next row.
                e.printStackTrace();
            }
        }
        } finally {
            Utils2.closeCursor(c);
        }
    }
}
