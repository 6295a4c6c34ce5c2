/*
 * Carries one mass event between the app and the farm server as plain fields with getters and
 * setters, with no checks or conversions.
 */
package farm.model;

/**
 * A mass event as the farm server sends and receives it.
 */
public class VaccinationRecord {

    private String uid;
    private String name;
    /**
     * Plain text rather than an EventType2 value, so any string passes through unchecked.
     */
    private String type;
    /**
     * A plain string, not parsed here.
     */
    private String date;
    private String notes;
    private String vaccination;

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
}
