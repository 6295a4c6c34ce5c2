/*
 * Carries one expense between the app and the farm server as plain fields with getters and
 * setters, with no checks or conversions.
 */
package farm.model;

/**
 * An expense as the farm server sends and receives it.
 */
public class ExpenseRecord {

    private String uid;
    private String name;
    private String type;
    /**
     * A double, so it reads 0 when never set, and amounts such as 0.1 are held in binary floating
     * point rather than as exact decimals.
     */
    private double amount;
    private String notes;
    /**
     * A plain string, not parsed here.
     */
    private String date;
    private String receiptNo;
    /**
     * The category and the feed are referred to by id strings, and either may stay null, since
     * nothing here requires them.
     */
    private String expenseCategoryId;
    private String feedId;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getExpenseCategoryId() {
        return expenseCategoryId;
    }

    public void setExpenseCategoryId(String expenseCategoryId) {
        this.expenseCategoryId = expenseCategoryId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
