/*
 * Holds one reduction of feed stock: the date, description, who fed it, a remark, the quantity
 * taken and the FeedNameModel it came from. It has a generated uid and a sync state that starts at
 * NOT_SYNCED.
 */
package model;

import enums.SyncStatus;
import java.util.UUID;

/**
 * A feed reduction (consumption or loss), a row of the reduced_feeds table. remark holds a DisposalStatus name.
 */
public class ReducedFeedModel {

    private String uid = UUID.randomUUID().toString().replaceAll("-", "");
    private String date;
    private String description;
    private String fedBy;
    /**
     * Because remark is plain text, this class does not check that the stored name is a valid
     * DisposalStatus constant.
     */
    private String remark;
    /**
     * quantity is a float that defaults to 0. Unlike Feed, a reduction has no price field.
     */
    private float quantity;
    private FeedNameModel feedName;
    private String farmId;
    private String syncStatus = SyncStatus.NOT_SYNCED.name();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFedBy() {
        return fedBy;
    }

    public void setFedBy(String fedBy) {
        this.fedBy = fedBy;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public FeedNameModel getFeedName() {
        return feedName;
    }

    public void setFeedName(FeedNameModel feedName) {
        this.feedName = feedName;
    }

    public void setFarmId(String farmId) {
        this.farmId = farmId;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }
}
