/*
 * Holds one row of the local events table with a getter and setter for each field. Every new
 * instance generates its own uid and starts as NOT_SYNCED, so a freshly made event counts as new
 * and not yet uploaded. The pig is held as a PigModel object rather than an id string, and no
 * setter checks its value.
 */
package model;

import enums.SyncStatus;
import java.util.UUID;

/**
 * A row of the events table. For OTHER events the free-text type is kept in name.
 */
public class EventModel {

    /**
     * A random UUID with its dashes removed, leaving 32 hex characters; for example,
     * "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000". A new one
     * is drawn for each instance, so code that rebuilds an existing row must call setUid to keep
     * that row's id.
     */
    private String uid = UUID.randomUUID().toString().replaceAll("-", "");
    private String name;
    /**
     * Plain text rather than an EventType value; nothing here checks that it names a constant.
     */
    private String type;
    /**
     * Dates are plain strings and none of them is parsed in this class.
     */
    private String date;
    private String notes;
    private String semen;
    private String technicianName;
    private String serviceDate;
    private String deliveryDate;
    private String returnDate;
    private String symptoms;
    private String diagnosis;
    private String treatedBy;
    private String vaccination;
    private String calfTagNo;
    private String fatherTag;
    private String litterNo;
    /**
     * A primitive that reads 0 when never set, the same as a real count of zero.
     */
    private int kidsTotal;
    /**
     * Likewise reads 0.0 when never set.
     */
    private float weighedResult;
    /**
     * Stays null until setPig runs.
     */
    private PigModel pig;
    /**
     * Has no default and stays null until setFarmId runs.
     */
    private String farmId;
    /**
     * Stored as the enum's name string rather than the enum itself, matching how the sync_status
     * column holds it.
     */
    private String syncStatus = SyncStatus.NOT_SYNCED.name();

    public String getUid() {
        return uid;
    }

    /**
     * Replaces the generated id, for example with the id of a row read back from storage.
     */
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSemen() {
        return semen;
    }

    public void setSemen(String semen) {
        this.semen = semen;
    }

    public String getTechnicianName() {
        return technicianName;
    }

    public void setTechnicianName(String technicianName) {
        this.technicianName = technicianName;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getTreatedBy() {
        return treatedBy;
    }

    public void setTreatedBy(String treatedBy) {
        this.treatedBy = treatedBy;
    }

    public String getVaccination() {
        return vaccination;
    }

    public void setVaccination(String vaccination) {
        this.vaccination = vaccination;
    }

    public String getCalfTagNo() {
        return calfTagNo;
    }

    public void setCalfTagNo(String calfTagNo) {
        this.calfTagNo = calfTagNo;
    }

    public String getFatherTag() {
        return fatherTag;
    }

    public void setFatherTag(String fatherTag) {
        this.fatherTag = fatherTag;
    }

    public String getLitterNo() {
        return litterNo;
    }

    public void setLitterNo(String litterNo) {
        this.litterNo = litterNo;
    }

    public int getKidsTotal() {
        return kidsTotal;
    }

    public void setKidsTotal(int kidsTotal) {
        this.kidsTotal = kidsTotal;
    }

    public float getWeighedResult() {
        return weighedResult;
    }

    public void setWeighedResult(float weighedResult) {
        this.weighedResult = weighedResult;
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

    /**
     * Accepts any string; the column holds SyncStatus names, such as MODIFIED for a synced event
     * changed afterwards, and no check is made here.
     */
    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }
}
