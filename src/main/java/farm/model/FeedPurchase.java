/*
 * Carries one feed purchase between the app and the farm server as plain fields with getters and
 * setters, with no checks or conversions.
 */
package farm.model;

/**
 * A feed purchase as the farm server sends and receives it.
 */
public class FeedPurchase {

    private String uid;
    /**
     * The feed is referred to by an id string rather than a FeedName object.
     */
    private String feedNameId;
    private String date;
    private String description;
    /**
     * Price and quantity are separate floats; no total is worked out here, and both read 0 when
     * never set.
     */
    private float price;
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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
}
