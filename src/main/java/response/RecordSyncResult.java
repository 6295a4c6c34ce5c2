package response;

/**
 * The server's answer for one uploaded record. Only synced records are marked SYNCED locally;
 * status "Exists" means a pig tag the farm already has under another uid.
 */
public class RecordSyncResult {
    private String uid;
    private boolean synced;
    private String status;
    private String tag;
    private String name;

    public String getUid() {
        return uid;
    }

    public boolean isSynced() {
        return synced;
    }

    public String getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }
}
