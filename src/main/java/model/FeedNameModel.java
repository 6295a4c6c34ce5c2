/*
 * Holds one feed name with a generated uid, the farm link and a sync state that defaults to
 * NOT_SYNCED. Unlike Group or Breed it has no constructor, so the name comes only through setName.
 */
package model;

import enums.SyncStatus;
import java.util.UUID;

/**
 * A row of the feed_names table.
 */
public class FeedNameModel {

    private String uid = UUID.randomUUID().toString().replaceAll("-", "");
    private String name;
    private String farmId;
    private String syncStatus = SyncStatus.NOT_SYNCED.name();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFarmId(String farmId) {
        this.farmId = farmId;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }
}
