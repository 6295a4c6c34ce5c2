package enums;

/**
 * Sync state of a local row, stored by name in each table's sync_status column.
 */
public enum SyncStatus {
    NOT_SYNCED,
    SYNCED
}
