/*
 * Holds one feed purchase: date, description, price, quantity and the FeedNameModel it buys, with
 * a generated uid and a sync state that starts at NOT_SYNCED.
 */
package model;

import enums.SyncStatus;
import java.util.UUID;

/**
 * A feed purchase, a row of the feeds table.
 */
public class Feed {

    private String uid = UUID.randomUUID().toString().replaceAll("-", "");
    private String date;
    private String description;
    /**
     * price is a double while quantity is a float, so quantities keep only about seven significant
     * digits. Both read 0 until they are set.
     */
    private double price;
    private float quantity;
    private FeedNameModel feedName;
    private String farmId;
    private String syncStatus = SyncStatus.NOT_SYNCED.name();

    public String getUid() {
        return uid;
    }

    /**
     * Replacing the uid lets an instance take the identity of an existing record instead of the
     * random value generated at construction.
     */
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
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
