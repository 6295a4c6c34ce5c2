/*
 * Converts a WorkSpec to a WorkGenerationalId built from its id and generation.
 */
package app.work.data;

import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;

public final class WorkSpecsKt {
    public static final WorkGenerationalId toGenerationalId(WorkSpec workSpec) {
        return new WorkGenerationalId(workSpec.id, workSpec.getGeneration());
    }
}
