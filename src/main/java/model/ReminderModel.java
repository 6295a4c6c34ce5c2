/*
 * Holds one reminder's wording and schedule, with its repeat settings and an active flag. Unlike
 * the farm records beside it, it has no farmId or syncStatus field, so nothing in it tracks upload
 * state.
 */
package model;

import java.util.UUID;

/**
 * A row of the reminders table. All values are text except nextFireTime (epoch millis).
 */
public class ReminderModel {

    /**
     * The uid comes from a random UUID with its hyphens removed, giving 32 hex characters, and
     * setUid can overwrite it.
     */
    private String uid = UUID.randomUUID().toString().replaceAll("-", "");
    private String title;
    private String message;
    private String date;
    private String time;
    private String repeat;
    /**
     * repeatNo and active are strings rather than an int and a boolean, so any numeric or on/off
     * meaning is left to whatever code parses them.
     */
    private String repeatNo;
    private String repeatType;
    private String active;
    /**
     * nextFireTime defaults to 0, the epoch itself, until it is set.
     */
    private long nextFireTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getRepeatNo() {
        return repeatNo;
    }

    public void setRepeatNo(String repeatNo) {
        this.repeatNo = repeatNo;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public long getNextFireTime() {
        return nextFireTime;
    }

    public void setNextFireTime(long nextFireTime) {
        this.nextFireTime = nextFireTime;
    }
}
