/*
 * Immutable pair tying a tag string to a work spec id, read back through its two getters.
 */
package app.work.data;

public final class TagWorkSpecId {
    private final String tag;
    private final String workSpecId;

    public TagWorkSpecId(String tag, String workSpecId) {
        this.tag = tag;
        this.workSpecId = workSpecId;
    }

    public final String getTag() {
        return tag;
    }

    public final String getWorkSpecId() {
        return workSpecId;
    }
}
