/*
 * Holds a pig group named at construction, with no name setter. It has a random 32-character uid
 * that setUid can replace, the farm link, and a sync state that starts as NOT_SYNCED.
 */
package model;

import enums.SyncStatus;
import java.util.UUID;

/**
 * A row of the groups table.
 */
public class Group {

    private String uid = UUID.randomUUID().toString().replaceAll("-", "");
    private String name;
    private String farmId;
    private String syncStatus = SyncStatus.NOT_SYNCED.name();

    public Group(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setFarmId(String farmId) {
        this.farmId = farmId;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }
}
