/*
 * Holds one income record: a generated uid, the amount, date, receipt and notes. It links to
 * either an IncomeCategoryRecord or the PigModel sold, depending on type. Only uid and syncStatus
 * start with values; the rest stay null or 0 until their setters are called.
 */
package model;

import b2.IncomeCategoryRecord;
import enums.SyncStatus;
import java.util.UUID;

/**
 * A row of the incomes table. type is PIG, CATEGORY or OTHER; OTHER incomes are described by name.
 */
public class IncomeModel {

    /**
     * There is no setUid, so an income keeps the 32-character value produced here from a random
     * UUID with its hyphens stripped.
     */
    private String uid = UUID.randomUUID().toString().replaceAll("-", "");
    private String name;
    private String type;
    /**
     * amount is a double and reads 0 until setAmount is called.
     */
    private double amount;
    private String notes;
    private String date;
    private String receiptNo;
    /**
     * incomeCategory and pig are set independently. Nothing in this class ties either of them to
     * type, so callers decide which one applies.
     */
    private IncomeCategoryRecord incomeCategory;
    private PigModel pig;
    private String farmId;
    /**
     * New incomes start with the text "NOT_SYNCED", and the value is compared and stored as a
     * string.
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

    public IncomeCategoryRecord getIncomeCategory() {
        return incomeCategory;
    }

    public void setIncomeCategory(IncomeCategoryRecord incomeCategory) {
        this.incomeCategory = incomeCategory;
    }

    public PigModel getPig() {
        return pig;
    }

    public void setPig(PigModel pig) {
        this.pig = pig;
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
