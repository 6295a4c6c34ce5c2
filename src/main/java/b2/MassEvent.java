/*
 * Holds one mass event as plain strings. Each new object starts with its own uid and NOT_SYNCED
 * status, and the setters overwrite these when a stored row is loaded.
 */
package b2;

import enums.SyncStatus;
import java.util.UUID;

/**
 * A row of the mass_events table. type holds an EventType2 name; for OTHER the free-text type is kept in name.
 */
public class MassEvent {

    /**
     * Each object gets a different id: a random UUID with its four dashes stripped, which turns 36
     * characters into 32 hex characters.
     */
    private String uid = UUID.randomUUID().toString().replaceAll("-", "");
    private String name;
    private String type;
    private String date;
    private String notes;
    private String vaccination;
    /**
     * The status is kept as the enum's name string. Comparisons should therefore use
     * SyncStatus.X.name(), or parse the string with SyncStatus.valueOf.
     */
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

    public String getVaccination() {
        return vaccination;
    }

    public void setVaccination(String vaccination) {
        this.vaccination = vaccination;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }
}
