/*
 * Holds one expense record in memory: a generated uid, the amount and its text details, and a link
 * to either an ExpenseCategory or a Feed depending on type. Only uid and syncStatus start with
 * values, so every other field stays null or 0 until its setter is called.
 */
package model;

import enums.SyncStatus;
import java.util.UUID;

/**
 * A row of the expenses table. type is CATEGORY, FEEDS or OTHER; OTHER expenses are described by name.
 */
public class Expense {

    /**
     * Each new instance gets a random UUID with its four hyphens removed, which leaves 32 hex
     * characters. There is no setUid, so an expense keeps the uid it was created with.
     */
    private String uid = UUID.randomUUID().toString().replaceAll("-", "");
    private String name;
    private String type;
    private double amount;
    private String notes;
    private String date;
    private String receiptNo;
    private ExpenseCategory expenseCategory;
    private Feed feed;
    private String farmId;
    /**
     * Stored as the enum constant's name string rather than the enum itself, so a new expense
     * starts as "NOT_SYNCED" until setSyncStatus replaces it.
     */
    private String syncStatus = SyncStatus.NOT_SYNCED.name();

    public String getUid() {
        return uid;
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

    public ExpenseCategory getExpenseCategory() {
        return expenseCategory;
    }

    public void setExpenseCategory(ExpenseCategory expenseCategory) {
        this.expenseCategory = expenseCategory;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public void setFarmId(String farmId) {
        this.farmId = farmId;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }
}
