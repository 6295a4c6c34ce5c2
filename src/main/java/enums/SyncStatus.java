package enums;

/**
 * Sync state of a local row, stored by name in each table's sync_status column.
 */
public enum SyncStatus {
    NOT_SYNCED,
    SYNCED,
    /** Changed here after the server got it: uploaded again like NOT_SYNCED, but not new. */
    MODIFIED
}
