package app.work.data;

public final class WorkSpecsKt {
    /**
     * Pairs the spec's id with its current generation, so ids taken before and after a generation
     * change differ.
     */
    public static final WorkGenerationalId toGenerationalId(WorkSpec workSpec) {
        return new WorkGenerationalId(workSpec.id, workSpec.getGeneration());
    }
}
