package dates;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds a date starting from now: days are added or taken away, then the
 * result is read as a Date or a Calendar.
 */
public class DateBuilder {
    private final Calendar calendar;

    public DateBuilder() {
        calendar = Calendar.getInstance();
    }

    /** Moves the date by the given number of days (negative moves back). */
    public DateBuilder plus(int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return this;
    }

    public Date toDate() {
        return calendar.getTime();
    }

    /** A copy of the built date as a Calendar. */
    public Calendar toCalendar() {
        return (Calendar) calendar.clone();
    }
}
