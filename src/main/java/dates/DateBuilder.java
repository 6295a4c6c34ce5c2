package dates;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds a date starting from now: days and years are added or taken away in order, then the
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

    public DateBuilder minusYears(int years) {
        calendar.add(Calendar.YEAR, -years);
        return this;
    }

    public Date toDate() {
        return calendar.getTime();
    }

    /** The last millisecond (23:59:59.999) of the built day. */
    public Date endOfDay() {
        Calendar end = toCalendar();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        return end.getTime();
    }

    /** A copy of the built date as a Calendar. */
    public Calendar toCalendar() {
        return (Calendar) calendar.clone();
    }
}
