/*
 * Carries one feed reduction between the app and the farm server as plain fields with getters and
 * setters, with no checks or conversions.
 */
package farm.model;

/**
 * A feed reduction as the farm server sends and receives it.
 */
public class FeedingRecord {

    private String uid;
    private String feedNameId;
    private String date;
    private String description;
    /**
     * Text rather than a DisposalStatus value, so a DisposalStatus name or any other string passes
     * through unchecked.
     */
    private String remark;
    private String fedBy;
    /**
     * A float that reads 0 when never set, the same as a real zero quantity.
     */
    private float quantity;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFeedNameId() {
        return feedNameId;
    }

    public void setFeedNameId(String feedNameId) {
        this.feedNameId = feedNameId;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFedBy() {
        return fedBy;
    }

    public void setFedBy(String fedBy) {
        this.fedBy = fedBy;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
}
