/*
 * Declares data-access operations on stored WorkSpec records: insert, update and delete by id;
 * state, schedule, generation, stop-reason and output changes; and queries by state, time, count
 * or id that return specs, outputs, tags, counts and WorkInfo rows.
 */
package app.work.data;

import android.annotation.SuppressLint;

import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;

import java.util.List;

/**
 * Silences lint's unknown-nullness warnings, since no parameter or result here carries a nullness
 * annotation.
 */
@SuppressLint({"UnknownNullness"})
public interface WorkSpecDao {
    void deleteWorkSpec(String id);

    void insertWorkSpec(WorkSpec workSpec);

    int updateState(WorkInfo.State newState, String id);

    void resetScheduledState(String id);

    int updateNextScheduleTime(String id, long periodStartTime);

    List<WorkSpec> getScheduledWorkSpecs();

    List<WorkSpec> getRunningWorkSpecs();

    List<WorkSpec> getAllWorkSpecs();

    List<WorkSpec> getRecentWorkSpecs(int count);

    List<WorkSpec> getEligibleWorkSpecs(int limit);

    boolean hasUnfinishedWork();

    WorkInfo.State getStateForId(String id);

    WorkSpec getWorkSpec(String id);

    List<androidx.work.Data> getOutputsForId(String id);

    List<WorkSpec.WorkInfoPojo> getWorkInfoForWork(String id);

    int getScheduledCount();

    void setStopReason(String id, int stopReason);

    void updateGeneration(String id, int generation);

    void setLastEnqueueTime(String id, long lastEnqueueTime);

    List<WorkSpec> getScheduledWorkSpecsBefore(long currentTimeMillis);

    int countUnfinished();

    int getRunAttemptCount(String id);

    List<String> getTagsForId(String id);

    int getStateCountForId(String id);

    int getWorkCountForId(String id);

    void setOutput(String id, androidx.work.Data output);

    void updateWorkSpec(WorkSpec workSpec);
}
