/*
 * Static helpers shared by the app's screens: date arithmetic and range presets over yyyy-MM-dd
 * strings, age and duration text, display labels for stored codes, spinner filling and validation,
 * currency and number formatting, toasts, dialogs and bitmap and logo file handling. The spinner
 * helpers fill a caller-supplied LinkedHashMap from uid to label and a parallel label list in the
 * same cursor loop. getSelectedKey and getKeyForItem rely on that shared order to turn a spinner
 * position or a label back into a uid. Several date helpers read day counts and the age display
 * mode from WalletApplication, and the currency helpers read the currency code from shared
 * preferences. Parse failures are mostly printed and turned into a fallback value; getStageForSex
 * is the one method that lets ParseException reach its caller.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputLayout;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;

import app.adapter.ListSpinnerAdapter;
import item.SelectableItem;
import enums.DisposalStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * All members are static and the class has no fields; each call builds its own SimpleDateFormat,
 * so no formatter is shared between calls or threads.
 */
public class Utils2 {

    /**
     * Maps a stored stage code to display text; an unknown code gives an empty string, and a null
     * code throws NullPointerException because a string switch hashes its argument.
     */
    public static String getLactationLabel(String lactationStage) {
        String lactationLabel = "";
        switch (lactationStage) {
            case "non_lactating":
                lactationLabel = "Non Lactating";
                break;
            case "pregnant":
                lactationLabel = "Pregnant";
                break;
            case "lactating":
                lactationLabel = "Lactating";
                break;
        }
        return lactationLabel;
    }

    /**
     * Parses with the default locale; when parsing throws ParseException the variable keeps its
     * initial value, so a bad input yields the current moment instead of null.
     */
    public static Date parseDate(String sdate) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = sdf.parse(sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Turns the spinner's selected position into a uid by indexing the map's keys in insertion
     * order. This matches the label order because the populate methods add each uid and its label
     * in the same loop pass. An empty map, or a position outside the key list such as -1 when
     * nothing is selected, gives null.
     */
    public static String getSelectedKey(LinkedHashMap<String, String> items, CustomSearchableSpinner spinner) {
        String selectedKey = null;
        if (items.size() == 0)
            return selectedKey;

        try {
            selectedKey = new ArrayList<>(items.keySet()).get(spinner.getSelectedItemPosition());
        } catch (Exception ignored) {

        }
        return selectedKey;
    }

    /**
     * Looks up the item's name in labels and returns the key at that same index; with duplicate
     * labels the first match wins, and a missing name gives index -1, the get throws and null is
     * returned.
     */
    public static String getKeyForItem(LinkedHashMap<String, String> items, List<String> labels, SelectableItem item) {
        String selectedKey = null;
        if (items.size() == 0)
            return selectedKey;

        try {
            selectedKey = new ArrayList<>(items.keySet()).get(labels.indexOf(item.getName()));
        } catch (Exception ignored) {

        }
        return selectedKey;
    }

    /**
     * Whole days from the local midnight of a yyyy-MM-dd date to now, truncated toward zero: today
     * gives 0, yesterday gives 1, and a future date gives zero or a negative count.
     */
    public static long daysSince(String fromDate) {
        if (!isBlank(fromDate)) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            try {
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(Objects.requireNonNull(format.parse(fromDate)));
                long timeBetween = new Date().getTime() - cal1.getTime().getTime();
                return TimeUnit.MILLISECONDS.toDays(timeBetween);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Blank input and an unparseable date both reach this line and get one more than the
        // getGestationPeriod setting; a non-numeric setting throws NumberFormatException, which
        // nothing here catches.
        return Integer.parseInt(WalletApplication.getGestationPeriod()) + 1;
    }

    /**
     * Whole days from now until the due date's local midnight, truncated toward zero: at 10:00 a
     * due date of tomorrow leaves 14 hours and gives 0, while a date two days ago is 58 hours back
     * and gives -2. A parse failure returns 0.
     */
    public static long daysUntil(String dueDate) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(Objects.requireNonNull(format.parse(dueDate)));
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            long timeBetween = cal1.getTime().getTime() - today.getTime().getTime();
            return TimeUnit.MILLISECONDS.toDays(timeBetween);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * With isGestation false this matches daysUntil. With it true the date is first moved forward
     * by getGestationPeriod days: a period of 10 and a date 4 days ago puts the end 6 days after
     * today's midnight, so at 10:00 that is 5 days 14 hours and the result is 5.
     */
    public static long daysUntilOptional(String dueDate, boolean isGestation) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (!isGestation) {
            try {
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(Objects.requireNonNull(format.parse(dueDate)));
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());
                long timeBetween = cal1.getTime().getTime() - today.getTime().getTime();
                return TimeUnit.MILLISECONDS.toDays(timeBetween);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(Objects.requireNonNull(format.parse(dueDate)));
                cal1.add(Calendar.DATE, Integer.parseInt(WalletApplication.getGestationPeriod()));
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());
                long timeBetween = cal1.getTime().getTime() - today.getTime().getTime();
                return TimeUnit.MILLISECONDS.toDays(timeBetween);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // Reached only after a ParseException in either branch.
        return 0;
    }

    /**
     * Appends one label per cursor row to listLabels and maps the row's uid to that label in
     * listItems, then binds the whole label list, including any entries the caller added
     * beforehand, to the spinner. The cursor needs tag_no, name and uid columns or
     * getColumnIndexOrThrow throws. A repeated uid adds a second label but only overwrites the
     * existing key, so later positions no longer line up with the keys.
     */
    public static void populatePigSpinnerOptional(final LinkedHashMap<String, String> listItems, List<String> listLabels, CustomSearchableSpinner spinner, Cursor cursor, String promptLabel, Context context, boolean withDefault) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String tagNo = cursor.getString(cursor.getColumnIndexOrThrow("tag_no"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                String value;
                // With withDefault a row tagged DEFAULT reads All Pigs; without it every row, that
                // one included, reads as its tag plus the bracketed name.
                if (withDefault)
                    value = formatPigLabelOptional(tagNo, name, true);
                else
                    value = formatWithDetail(tagNo, name);
                listLabels.add(value);
                listItems.put(uid, value);
            }
            // The cursor is closed here, so the caller must not read it afterwards; a null cursor
            // leaves the lists and the spinner untouched.
            closeCursor(cursor);

            ArrayAdapter<String> spinnerAdapter = new ListSpinnerAdapter(context, R.layout.spinner_dropdown_item, listLabels);
            spinner.setAdapter(spinnerAdapter);
            spinner.setTitle(promptLabel);
        }

    }

    /**
     * Null-tolerant close, called by each populate method once its row loop ends.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Same fill-and-bind flow as populatePigSpinnerOptional, but every label goes through
     * formatPigLabel, so a DEFAULT tag row always reads All Pigs.
     */
    public static void populatePigSpinner(final LinkedHashMap<String, String> listItems, List<String> listLabels, CustomSearchableSpinner spinner, Cursor cursor, String promptLabel, Context context, int showLabel) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String tagNo = cursor.getString(cursor.getColumnIndexOrThrow("tag_no"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                String value = formatPigLabel(tagNo, name, 1);
                listLabels.add(value);
                listItems.put(uid, value);
            }
            closeCursor(cursor);

            ArrayAdapter<String> spinnerAdapter = new ListSpinnerAdapter(context, R.layout.spinner_dropdown_item, listLabels);
            spinner.setAdapter(spinnerAdapter);
            spinner.setTitle(promptLabel);
        }

    }

    /**
     * Shows the amount with the preferred currency symbol and colours it: negative in debit_red,
     * positive in theme_primary, and exactly zero in black, which overrides the colour picked on
     * the line before.
     */
    public static void setCurrencyAmountColor(TextView textView, Double value) {
        textView.setText(formatCurrency(value));
        Context context = WalletApplication.getAppContext();
        int color = context.getResources().getColor(value < 0 ? R.color.debit_red : R.color.theme_primary);
        textView.setTextColor(value == 0 ? context.getResources().getColor(android.R.color.black) : color);
    }

    /**
     * Saturation 0 removes all colour, and alpha 128 draws the image at about half opacity.
     */
    public static void setGrayscale(ImageView image) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        image.setColorFilter(filter);
        image.setImageAlpha(128);
    }

    /**
     * Removing the filter and restoring alpha 255 undoes setGrayscale, returning the view to full
     * colour and opacity.
     */
    public static void clearImageFilter(ImageView image) {
        image.setColorFilter(null);
        image.setImageAlpha(255);
    }

    /**
     * Encodes the whole bitmap as PNG bytes; PNG is lossless, so the quality value 100 has no
     * effect on the output.
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Bands by age in days: under 21 is piglet, 21 to 211 weaner, 212 and over gilt, and a
     * negative count falls in the first band. For example 100 days gives weaner.
     */
    public static String getFemaleAgeStage(int days) {
        String ageStageStr = "piglet";
        if (days < 21)
            ageStageStr = "piglet";
        else if (days < 212)
            ageStageStr = "weaner";
        else
            ageStageStr = "gilt";
        return ageStageStr;
    }

    /**
     * Uses Double.toString formatting, so 2 becomes 2.0 and ten million becomes 1.0E7, with no
     * locale or rounding applied.
     */
    public static String doubleToString(double value) {
        return "" + value;
    }

    /**
     * Fills the lists like the pig spinners but from the name and uid columns, choosing the label
     * function by spinnerType; GROUPS, BREEDS and FEED_NAMES map special rows to resource strings,
     * any other type keeps the raw name, and a null type throws NullPointerException at the
     * switch.
     */
    public static void populateSpinnerByType(final LinkedHashMap<String, String> listItems, List<String> listLabels, CustomSearchableSpinner spinner, Cursor cursor, String promptLabel, Context context, String spinnerType, boolean withDefault) {

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String text = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

                String value;
                switch (spinnerType) {
                    case "GROUPS":
                        value = getGroupLabel(uid, text, withDefault, context);
                        break;
                    case "BREEDS":
                        value = getBreedLabel(uid, text, withDefault, context);
                        break;
                    case "FEED_NAMES":
                        value = getFeedLabel(uid, text, withDefault, context);
                        break;
                    default:
                        value = passThrough(text);
                }

                listLabels.add(value);
                listItems.put(uid, value);
            }
            closeCursor(cursor);
            ArrayAdapter<String> spinnerAdapter = new ListSpinnerAdapter(context, R.layout.spinner_dropdown_item, listLabels);
            spinner.setAdapter(spinnerAdapter);
            spinner.setTitle(promptLabel);
        }

    }

    /**
     * Identity mapping, so the default branch of the switch still yields a label.
     */
    public static String passThrough(String text) {
        return text;
    }

    /**
     * With withDefault the row whose uid is default reads as the all_feed_names string; without it
     * that row keeps its stored name like every other row.
     */
    public static String getFeedLabel(String uid, String text, boolean withDefault, Context context) {
        String value;
        if (withDefault && "default".equals(uid))
            value = context.getString(R.string.all_feed_names);
        else
            value = text;
        return value;
    }

    /**
     * Checks run in order and the first hit wins: the default row (only with withDefault), then
     * the stored name ZZZZZ, then a name equal to the no_breed_selected string; anything else
     * passes through. text must be non-null unless the first check already matched.
     */
    public static String getBreedLabel(String uid, String text, boolean withDefault, Context context) {
        String value;
        if (withDefault && "default".equals(uid))
            value = context.getString(R.string.all_breeds);
        else if (text.equals("ZZZZZ"))
            value = context.getString(R.string.other_specify_breed);
        else if (text.equals(context.getString(R.string.no_breed_selected)))
            value = context.getString(R.string.select_breed);
        else
            value = text;

        return value;
    }

    /**
     * Same ordered checks as getBreedLabel with the group strings: the default row, then the
     * stored name ZZZZZZZZZZZZZZZ, then a name equal to the pig_group string.
     */
    public static String getGroupLabel(String uid, String text, boolean withDefault, Context context) {
        String value;
        if (withDefault && "default".equals(uid))
            value = context.getString(R.string.all_groups);
        else if (text.equals("ZZZZZZZZZZZZZZZ"))
            value = context.getString(R.string.specify_group);
        else if (text.equals(context.getString(R.string.pig_group)))
            value = context.getString(R.string.select_group);
        else
            value = text;

        return value;
    }

    /**
     * Joins with bare commas and no spaces: a, b and c give a,b,c, a single item gives itself and
     * an empty list gives an empty string.
     */
    public static String joinList(List<String> list) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            str.append(list.get(i));
            if (i < list.size() - 1) {
                str.append(",");
            }
        }
        return str.toString();
    }

    /**
     * Wraps each item in single quotes and separates them with commas: a and it's give
     * 'a','it''s'. A null item is appended by StringBuilder as the text null inside quotes.
     */
    public static String quoteAndJoin(List<String> list) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            str.append("'");
            // single quotes are doubled so a value cannot end the quoted literal
            str.append(value != null ? value.replace("'", "''") : value);
            str.append("'");
            if (i < list.size() - 1) {
                str.append(",");
            }
        }
        return str.toString();
    }

    /**
     * Same day bands as getFemaleAgeStage, with boar for 212 days and over.
     */
    public static String getMaleAgeStage(int days) {
        String ageStageStr = "piglet";
        if (days < 21)
            ageStageStr = "piglet";
        else if (days < 212)
            ageStageStr = "weaner";
        else
            ageStageStr = "boar";

        return ageStageStr;
    }

    /**
     * Maps a stored disposal code to display text, with SOLD reading Sold off; an unknown code
     * gives an empty string and a null one throws at the switch.
     */
    public static String getDisposalReasonLabel(String status) {
        String statusLabel = "";
        switch (status) {
            case "EXPIRED":
                statusLabel = "Expired";
                break;
            case "LOST":
                statusLabel = "Lost";
                break;
            case "SOLD":
                statusLabel = "Sold off";
                break;
            case "OTHER":
                statusLabel = "Other";
                break;
            case "CONSUMED":
                statusLabel = "Consumed";
                break;
        }
        return statusLabel;
    }

    /**
     * Describes the age of a yyyy-MM-dd date up to now in the mode returned by
     * getDefaultAgeDisplay; blank input gives a dash and an unparseable date gives an empty
     * string.
     */
    public static String describeAgeSince(String date) {
        String duration = "";
        if (isBlank(date)) {
            return "-";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            String defaultDisplay = WalletApplication.getDefaultAgeDisplay();
            Calendar calendar = Calendar.getInstance();
            Date startDate = sdf.parse(date);
            Date endDate = new Date();
            // The difference is loaded into a Calendar as a time since the epoch, so its year
            // minus 1970, its month index and its day of month minus 1 read as elapsed years,
            // months and days. With the device in UTC, 400 days lands on the 5th of February 1971,
            // giving 1 year, 1 month and 4 days; another time zone's offset is applied too.
            long diff = endDate.getTime() - startDate.getTime();
            calendar.setTimeInMillis(diff);
            // Truncated whole days, used only by the weeks, months and years modes with fixed
            // units of 7, 30 and 365 days.
            long daysBetween = (diff / (1000 * 60 * 60 * 24));
            int years = calendar.get(Calendar.YEAR) - 1970;
            int months = calendar.get(Calendar.MONTH);
            int days = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            String yr;
            String mn;
            String dy;
            switch (defaultDisplay) {
                // Weeks mode: 400 days gives 57 weeks and 1 day, and the day part is empty when
                // the remainder is 0.
                case "weeks":
                    int weeks = (int) daysBetween / 7;
                    int d1 = (int) daysBetween % 7;
                    dy = d1 > 0 ? d1 > 1 ? d1 + " days" : " 1 day" : "";
                    yr = weeks > 0 ? weeks > 1 ? weeks + " weeks, " : "1 week, " : "";
                    duration = yr + dy;
                    break;
                // Months mode counts every month as 30 days, so 400 days gives 13 months, 10 days.
                case "months":
                    int m = (int) daysBetween / 30;
                    int d = (int) daysBetween % 30;
                    mn = m > 0 ? m > 1 ? m + " months, " : "1 month, " : "";
                    dy = d > 0 ? d > 1 ? d + " days" : " 1 day" : "";
                    duration = mn + dy;
                    break;
                // Years mode overwrites the calendar-based years and days with a 365-day year: 400
                // days gives 1 year, 35 days.
                case "years":
                    years = (int) daysBetween / 365;
                    days = (int) daysBetween % 365;
                    yr = years > 0 ? years > 1 ? years + " years, " : "1 year, " : "";
                    dy = days > 0 ? days > 1 ? days + " days" : " 1 day" : "";
                    duration = yr + dy;
                    break;
                // Any other mode uses the calendar decomposition, joining the non-zero parts with
                // commas.
                default:
                    if (years != 0) {
                        String yy = "";
                        if (years > 0)
                            yy = years > 1 ? years + " years" : "1 year";
                        mn = duration + yy;
                        if (months == 0) {
                            if (days != 0) {
                                dy = days > 1 ? ", " + days + " days" : ", 1 day";
                                duration = mn + dy;
                            } else
                                duration = mn;
                        } else {
                            mn = mn + (months > 1 ? ", " + months + " months " : ", 1 month");
                            if (days == 0)
                                duration = mn;
                            else {
                                dy = days > 1 ? ", " + days + " days" : ", 1 day";
                                duration = mn + dy;
                            }
                        }
                    } else {// no years
                        // With no years and no months a span under one day still reads 1 day, so a
                        // date of today never produces empty text in this mode.
                        if (months == 0) {// no months, maybe days
                            if (days != 0) {
                                dy = days > 1 ? days + " days" : "1 day";
                                duration = duration + dy;
                            } else
                                duration += "1 day";
                        } else {// there are months
                            mn = months > 1 ? months + " months" : "1 month";
                            duration += mn;
                            if (days == 0)
                                duration = duration;
                            else {
                                dy = days > 1 ? ", " + days + " days" : ", 1 day";
                                duration += dy;
                            }
                        }
                    }

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return duration;
    }

    /**
     * Always uses the calendar decomposition, whatever getDefaultAgeDisplay returns: the calendar
     * is moved back daysAgo days and the gap to now is read from the epoch. In UTC, 45 gives 1
     * month, 14 days and 0 gives 1 day.
     */
    public static String describeDaysAgo(long daysAgo) {
        String duration = "";

        Calendar calendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DATE, -(int) daysAgo);
        Date endDate = endCalendar.getTime();
        Date startDate = new Date();
        // endCalendar was read slightly before startDate, so diff is daysAgo days plus the few
        // milliseconds between the two reads, which the decomposition ignores.
        long diff = startDate.getTime() - endDate.getTime();
        calendar.setTimeInMillis(diff);
        int years = calendar.get(Calendar.YEAR) - 1970;
        int months = calendar.get(Calendar.MONTH);
        int days = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        String yy = duration;
        if (years != 0) {
            yy = "";
            if (years > 0)
                yy = years > 1 ? years + " years" : "1 year";
            yy = duration + yy;
            if (months == 0) {
                if (days != 0) {
                    String dy = days > 1 ? ", " + days + " days" : ", 1 day";
                    duration = yy + dy;
                } else
                    duration = yy;
            } else {
                yy = yy + (months > 1 ? ", " + months + " months " : ", 1 month");
                if (days == 0)
                    duration = yy;
                else {
                    String dy = days > 1 ? ", " + days + " days" : ", 1 day";
                    duration = yy + dy;
                }
            }
        } else {// no years
            String dy;
            if (months == 0) {// no months, maybe days
                if (days != 0) {
                    dy = days > 1 ? days + " days" : "1 day";
                    duration = duration + dy;
                } else
                    duration += "1 day";
            } else {// there are months
                yy = months > 1 ? months + " months" : "1 month";
                yy += duration;
                if (days == 0)
                    duration = yy;
                else {
                    dy = days > 1 ? ", " + days + " days" : ", 1 day";
                    duration = yy + dy;
                }
            }
        }

        return duration;
    }

    /**
     * Like describeAgeSince but measured from birthDate to toDate instead of to now. Only null is
     * checked up front, so an empty birthDate fails to parse and gives an empty string, while an
     * end before the start gives a dash.
     */
    public static String describeAgeBetween(String birthDate, String toDate) {
        String duration = "";
        if (birthDate == null) {
            return "-";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            String defaultDisplay = WalletApplication.getDefaultAgeDisplay();
            Calendar calendar = Calendar.getInstance();
            Date startDate = sdf.parse(birthDate);
            Date endDate = sdf.parse(toDate);
            long diff = endDate.getTime() - startDate.getTime();
            calendar.setTimeInMillis(diff);
            // The check runs before any part is read, so a reversed pair never reaches the
            // decomposition.
            if (diff < 0)
                return "-";
            long daysBetween = (diff / (1000 * 60 * 60 * 24));
            int years = calendar.get(Calendar.YEAR) - 1970;
            int months = calendar.get(Calendar.MONTH);
            int days = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            String yr;
            String mn;
            String dy;
            // The modes work as in describeAgeSince: dates 400 days apart give 57 weeks and 1 day,
            // 13 months, 10 days, or 1 year, 35 days, and in the default mode equal dates read 1
            // day.
            switch (defaultDisplay) {
                case "weeks":
                    int weeks = (int) daysBetween / 7;
                    int d1 = (int) daysBetween % 7;
                    dy = d1 > 0 ? d1 > 1 ? d1 + " days" : " 1 day" : "";
                    yr = weeks > 0 ? weeks > 1 ? weeks + " weeks, " : "1 week, " : "";
                    duration = yr + dy;
                    break;
                case "months":
                    int m = (int) daysBetween / 30;
                    int d = (int) daysBetween % 30;
                    mn = m > 0 ? m > 1 ? m + " months, " : "1 month, " : "";
                    dy = d > 0 ? d > 1 ? d + " days" : " 1 day" : "";
                    duration = mn + dy;
                    break;
                case "years":
                    years = (int) daysBetween / 365;
                    days = (int) daysBetween % 365;
                    yr = years > 0 ? years > 1 ? years + " years, " : "1 year, " : "";
                    dy = days > 0 ? days > 1 ? days + " days" : " 1 day" : "";
                    duration = yr + dy;
                    break;
                default:
                    if (years != 0) {
                        String yy = "";
                        if (years > 0)
                            yy = years > 1 ? years + " years" : "1 year";
                        mn = duration + yy;
                        if (months == 0) {
                            if (days != 0) {
                                dy = days > 1 ? ", " + days + " days" : ", 1 day";
                                duration = mn + dy;
                            } else
                                duration = mn;
                        } else {
                            mn = mn + (months > 1 ? ", " + months + " months " : ", 1 month");
                            if (days == 0)
                                duration = mn;
                            else {
                                dy = days > 1 ? ", " + days + " days" : ", 1 day";
                                duration = mn + dy;
                            }
                        }
                    } else {// no years
                        if (months == 0) {// no months, maybe days
                            if (days != 0) {
                                dy = days > 1 ? days + " days" : "1 day";
                                duration = duration + dy;
                            } else
                                duration += "1 day";
                        } else {// there are months
                            mn = months > 1 ? months + " months" : "1 month";
                            duration += mn;
                            if (days == 0)
                                duration = duration;
                            else {
                                dy = days > 1 ? ", " + days + " days" : ", 1 day";
                                duration += dy;
                            }
                        }
                    }

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return duration;
    }

    /**
     * Signed whole days from date1 to date2: the next day gives 1 and the reverse order gives -1.
     * A parse failure returns 0, the same as two equal dates.
     */
    public static long daysBetween(String date1, String date2) {
        long days = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(Objects.requireNonNull(formatter.parse(date1)));
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(Objects.requireNonNull(formatter.parse(date2)));
            long timeBetween = cal2.getTime().getTime() - cal1.getTime().getTime();
            return TimeUnit.MILLISECONDS.toDays(timeBetween);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Days from an epoch-millisecond time to now, truncated and cast to int; a future time gives
     * zero or a negative number.
     */
    public static int daysSinceMillis(long createdMillis) {
        Calendar calendar = Calendar.getInstance();
        Date lastTime = calendar.getTime();

        Date createdDate = new Date(createdMillis);

        long difference = lastTime.getTime() - createdDate.getTime();
        return (int) (difference / (1000 * 60 * 60 * 24));
    }

    /**
     * Null, empty, whitespace-only and a lone dot after trimming all count as blank, so a space, a
     * dot and a space is blank too.
     */
    public static boolean isBlank(String string) {
        if (string == null)
            return true;

        return (TextUtils.isEmpty(string.trim())) || ".".equals(string.trim());
    }


    /**
     * When value equals defaultString the spinner gets the error background and the selected view
     * gets the required message; any other value restores the normal background, clears the error
     * and passes. The selected view is cast to TextView, so the item layout must be one, and it is
     * null-checked because getSelectedView can return null.
     */
    public static boolean validateSpinnerSelection(String value, String defaultString, Spinner spinner) {
        Context context = WalletApplication.getAppContext();
        TextView selectedTextView = (TextView) spinner.getSelectedView();
        boolean passed = false;

        if (value.equals(defaultString)) {
            spinner.setBackgroundResource(R.drawable.error_bg_spinner);
            if (selectedTextView != null)
                selectedTextView.setError(context.getString(R.string.required_message), null);
        } else {
            spinner.setBackgroundResource
                    (R.drawable.spinner_background);
            if (selectedTextView != null)
                selectedTextView.setError(null);
            passed = true;
        }
        return passed;
    }

    /**
     * Decodes the content behind the Uri; null comes back when the resolver gives no stream, when
     * the data is not a decodable image, or when opening fails with an IOException such as
     * FileNotFoundException.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri imageUri) {
        Bitmap bitmap = null;
        try {
            InputStream stream = context.getContentResolver().openInputStream(imageUri);
            if (stream != null) {
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Both branches parse with legacy behaviour; the overload taking a mode exists only from API
     * 24 (N), so older devices use the single-argument form.
     */
    public static Spanned fromHtmlCompat(String htmlText) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(htmlText);
        }
        return result;
    }

    /**
     * Decodes the file whose path is stored under key_logo_path; a missing file throws
     * FileNotFoundException, which the IOException catch covers, and undecodable contents come
     * back as null from BitmapFactory.
     */
    public static Bitmap loadLogoBitmap(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String logoPath = prefs.getString(context.getString(R.string.key_logo_path), null);

        if (logoPath != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(logoPath);
                Bitmap logoBitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                return logoBitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null; // no stored logo, or it could not be read
    }

    /**
     * Trimmed, so leading and trailing spaces never count as content.
     */
    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Only the exact string MALE selects the male icons; any other sex, lowercase male included,
     * selects the female set, and unlisted stages fall to boar or sow. A null sex or stage throws
     * inside the try, the message is printed and the previous image stays.
     */
    public static void setAnimalIcon(String sex, String ageStage, ImageView imageView, String status) {
        try {
            if (sex.equals("MALE")) {
                switch (ageStage) {
                    case "piglet":
                        imageView.setImageResource(R.drawable.male_piglet);
                        break;
                    case "weaner":
                        imageView.setImageResource(R.drawable.male_weaner);
                        break;
                    case "barrow/stag":
                        imageView.setImageResource(R.drawable.barrow);
                        break;
                    default:
                        imageView.setImageResource(R.drawable.boar);
                }
            } else {
                switch (ageStage) {
                    case "piglet":
                        imageView.setImageResource(R.drawable.female_piglet);
                        break;
                    case "weaner":
                    case "gilt":
                        imageView.setImageResource(R.drawable.female_weaner);
                        break;
                    default:
                        imageView.setImageResource(R.drawable.sow);
                }
            }
            // The filter is set or cleared on every call because it stays on the ImageView, so a
            // view reused for an active animal after an archived one would otherwise stay grey.
            if ("archived".equals(status))
                setGrayscale(imageView);
            else
                clearImageFilter(imageView);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Returns start and end as yyyy-MM-dd for a preset code: 2 to 12 go back that many months from
     * today; 14 runs from the first of January to today; 15 is the whole previous year; 16 goes
     * back three years; 13 and any other value above 12 go back six years.
     */
    public static String[] presetDateRange(int days) {
        String[] rangeArray = new String[2];
        Calendar myCalendar = Calendar.getInstance();
        Date currentDate = myCalendar.getTime();
        Date previousDate = currentDate;

        Calendar calendar = Calendar.getInstance();
        if (days > 1) {
            if (days > 12)
                switch (days) {
                    case 14:
                        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                        // Day of year 1 moves the calendar to the first of January of the current
                        // year.
                        calendar.set(Calendar.DAY_OF_YEAR, 1);
                        previousDate = calendar.getTime();
                        currentDate = Calendar.getInstance().getTime();
                        break;
                    case 15:
                        calendar.add(Calendar.YEAR, -1);
                        calendar.set(Calendar.DAY_OF_YEAR, 1);
                        previousDate = calendar.getTime();

                        // The calendar is already on the first of January last year; month 11 is
                        // December and its maximum day is 31, so the range covers that whole year.
                        calendar.set(Calendar.MONTH, 11);
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                        currentDate = calendar.getTime();
                        break;
                    case 16:
                        currentDate = calendar.getTime();
                        calendar.add(Calendar.YEAR, -3);
                        previousDate = calendar.getTime();
                        break;
                    default:
                        currentDate = calendar.getTime();
                        calendar.add(Calendar.YEAR, -6);
                        previousDate = calendar.getTime();
                }

            else {
                currentDate = calendar.getTime();
                // Codes 2 to 12 keep today's day of month when moving back; if the target month is
                // shorter the day is clamped to its last day, so 3 gives the same day three months
                // ago where it exists.
                calendar.add(Calendar.MONTH, -days);
                previousDate = calendar.getTime();
            }
        } else if (days == 1) {
            // Code 1: from the first of the current month to today.
            currentDate = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            previousDate = calendar.getTime();
        } else if (days == 0) {
            // Code 0: stepping back a month before pinning the day gives the previous month, and
            // getActualMaximum then finds its last day, anywhere from 28 to 31.
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            previousDate = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            currentDate = calendar.getTime();
        } else if (days == -1) {// this week
            currentDate = calendar.getTime();
            // Six days back, so today plus the six days before make a seven-day window.
            calendar.add(Calendar.DATE, -6);
            previousDate = calendar.getTime();//Once again get the new value of calendar object
        } else if (days == -2) {// yesterday
            currentDate = calendar.getTime();
            calendar.add(Calendar.DATE, -1);
            previousDate = calendar.getTime();
        } else if (days == -3) {// last two weeks
            currentDate = calendar.getTime();
            // Thirteen days back gives a fourteen-day window that includes today.
            calendar.add(Calendar.DATE, -13);
            previousDate = calendar.getTime();
        } else if (days == -4) {// today
            currentDate = Calendar.getInstance().getTime();
            previousDate = currentDate;
        } else if (days == -5) {// +2 days
            // Codes -5 to -7 start today and end 2, 7 or 14 days ahead.
            previousDate = calendar.getTime();
            calendar.add(Calendar.DATE, 2);
            currentDate = calendar.getTime();//Once again get the new value of calendar object
        } else if (days == -6) {// +1 week
            previousDate = calendar.getTime();
            calendar.add(Calendar.DATE, 7);
            currentDate = calendar.getTime();//Once again get the new value of calendar object
        } else if (days == -7) {// +2 weeks
            previousDate = calendar.getTime();
            calendar.add(Calendar.DATE, 14);
            currentDate = calendar.getTime();//Once again get the new value of calendar object
        } else {// +3 weeks
            // Every code below -7 lands here, giving today to 21 days ahead.
            previousDate = calendar.getTime();
            calendar.add(Calendar.DATE, 21);
            currentDate = calendar.getTime();//Once again get the new value of calendar object
        }

        // Both ends go through formatDate, so they carry no time of day and compare as plain
        // dates.
        String pastDateStr = formatDate(previousDate);
        String currentDateStr = formatDate(currentDate);

        rangeArray[0] = pastDateStr;
        rangeArray[1] = currentDateStr;

        return rangeArray;
    }


    /**
     * Goes back the given number of days from today: 7 gives a start seven days ago, so the
     * inclusive range spans eight calendar days, and a negative count moves the start forward.
     */
    public static String[] lastDaysRange(int days) {
        String[] rangeArray = new String[2];
        Calendar myCalendar = Calendar.getInstance();//Get Calendar Instance
        Date currentDate = myCalendar.getTime();//Get current date of Calendar instance
        myCalendar.add(Calendar.DATE, -days);//Go back the given number of days

        Date previousDate = myCalendar.getTime();//Once again get the new value of calendar object

        String pastDateStr = formatDate(previousDate);
        String currentDateStr = formatDate(currentDate);

        rangeArray[0] = pastDateStr;
        rangeArray[1] = currentDateStr;

        return rangeArray;
    }

    /**
     * Same codes as presetDateRange, except that month-based starts are pinned to the first of the
     * month and the three- and six-year starts to the first of January, so each range begins on a
     * period boundary.
     */
    public static String[] presetMonthStartRange(
            int days) {
        String[] rangeArray = new String[2];
        Calendar myCalendar = Calendar.getInstance();
        Date currentDate = myCalendar.getTime();
        Date previousDate = currentDate;

        Calendar calendar = Calendar.getInstance();
        if (days > 1) {
            if (days > 12)
                switch (days) {
                    case 14:
                        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                        calendar.set(Calendar.DAY_OF_YEAR, 1);
                        previousDate = calendar.getTime();
                        currentDate = Calendar.getInstance().getTime();
                        break;
                    case 15:
                        calendar.add(Calendar.YEAR, -1);
                        calendar.set(Calendar.DAY_OF_YEAR, 1);
                        previousDate = calendar.getTime();

                        calendar.set(Calendar.MONTH, 11);
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                        currentDate = calendar.getTime();
                        break;
                    case 16:
                        currentDate = calendar.getTime();
                        calendar.add(Calendar.YEAR, -3);
                        calendar.set(Calendar.DAY_OF_YEAR, 1);
                        previousDate = calendar.getTime();
                        break;
                    default:
                        currentDate = calendar.getTime();
                        calendar.add(Calendar.YEAR, -6);
                        calendar.set(Calendar.DAY_OF_YEAR, 1);
                        previousDate = calendar.getTime();
                }

            else {
                currentDate = calendar.getTime();
                calendar.add(Calendar.MONTH, -days);
                // Pinned after the month move: with code 3 the start is the first of the month
                // three months back.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                previousDate = calendar.getTime();
            }
        } else if (days == 1) {
            currentDate = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            previousDate = calendar.getTime();
        } else if (days == 0) {
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            previousDate = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            currentDate = calendar.getTime();
        } else if (days == -1) {// this week
            currentDate = calendar.getTime();
            calendar.add(Calendar.DATE, -6);
            previousDate = calendar.getTime();//Once again get the new value of calendar object
        } else if (days == -2) {// yesterday
            currentDate = calendar.getTime();
            calendar.add(Calendar.DATE, -1);
            previousDate = calendar.getTime();
        } else if (days == -3) {// last two weeks
            currentDate = calendar.getTime();
            calendar.add(Calendar.DATE, -13);
            previousDate = calendar.getTime();
        } else if (days == -4) {// today
            currentDate = Calendar.getInstance().getTime();
            previousDate = currentDate;
        } else if (days == -5) {// +2 days
            previousDate = calendar.getTime();
            calendar.add(Calendar.DATE, 2);
            currentDate = calendar.getTime();//Once again get the new value of calendar object
        } else if (days == -6) {// +1 week
            previousDate = calendar.getTime();
            calendar.add(Calendar.DATE, 7);
            currentDate = calendar.getTime();//Once again get the calendar object
        } else if (days == -7) {// +2 weeks
            previousDate = calendar.getTime();
            calendar.add(Calendar.DATE, 14);
            currentDate = calendar.getTime();//Once again get the calendar object
        } else {// +3 weeks
            previousDate = calendar.getTime();
            calendar.add(Calendar.DATE, 21);
            currentDate = calendar.getTime();//Once again get the calendar object
        }

        String pastDateStr = formatDate(previousDate);
        String currentDateStr = formatDate(currentDate);

        rangeArray[0] = pastDateStr;
        rangeArray[1] = currentDateStr;

        return rangeArray;
    }

    /**
     * The yyyy-MM-dd, US-locale form the date parsers here read, so dates stored with it
     * round-trip through them.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(date);
    }

    /**
     * Rewrites yyyy-MM-dd as the full English month name, a two-digit day and the year. Blank
     * input gives a dash and text that fails to parse comes back unchanged; parsing is lenient, so
     * an out-of-range month or day rolls over instead of failing.
     */
    public static String formatDateLong(String date) {
        if (isBlank(date))
            return "-";

        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String formatedDate = date;
        try {
            Date dt1 = sdf1.parse(date);
            formatedDate = sdf2.format(dt1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatedDate;
    }

    /**
     * Same as formatDateLong but with the three-letter English month.
     */
    public static String formatDateShort(String date) {
        if (isBlank(date))
            return "-";

        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String formatedDate = date;
        try {
            Date dt1 = sdf1.parse(date);
            formatedDate = sdf2.format(dt1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatedDate;
    }

    /**
     * Fails only for the literal default, marking the spinner as validateSpinnerSelection does; a
     * null value passes, since the literal's equals is the one called.
     */
    public static boolean validateSpinnerDefault(String value, Spinner spinner) {
        Context context = WalletApplication.getAppContext();
        TextView selectedTextView = (TextView) spinner.getSelectedView();
        boolean passed = true;
        if ("default".equals(value)) {
            spinner.setBackgroundResource(R.drawable.error_bg_spinner);
            if (selectedTextView != null)
                selectedTextView.setError(context.getString(R.string.required_message), null);
            passed = false;
        } else {
            spinner.setBackgroundResource
                    (R.drawable.spinner_background);
            if (selectedTextView != null)
                selectedTextView.setError(null);
        }
        return passed;
    }

    /**
     * True only when endDate is strictly later, so equal dates give false; if either date fails to
     * parse the result stays true.
     */
    public static boolean isEndAfterStart(String startDate, String endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        boolean valid = true;
        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(Objects.requireNonNull(format.parse(startDate)));
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(Objects.requireNonNull(format.parse(endDate)));
            long timeBetween = cal2.getTime().getTime() - cal1.getTime().getTime();
            valid = timeBetween > 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * A field that is not VISIBLE always fails, even with text in it. Non-blank text clears the
     * EditText's own error and passes; blank text puts the required message on the
     * TextInputLayout.
     */
    public static boolean validateRequiredText(EditText editText, TextInputLayout textInputLayout) {
        if (editText.getVisibility() != View.VISIBLE)
            return false;
        String value = editText.getText().toString();
        if (!isBlank(value)) {
            editText.setError(null);
            return true;
        }

        textInputLayout.setError(WalletApplication.getAppContext().getString(R.string.required_message));
        return false;
    }

    /**
     * API 29 (Q) and below show the styled success toast; newer versions show a plain long Toast
     * from the application context.
     */
    public static void showToast(String message) {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q)
            showSuccessToast(message);
        else
            Toast.makeText(WalletApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * A whole value prints as an integer, so 3.0 gives 3. Otherwise Float.toString decides: more
     * than two decimals round to two with the locale's decimal mark (1.2345 gives 1.23), and fewer
     * print as they are through %s (2.5 gives 2.5). Scientific forms count too: 1.0E-5 splits into
     * 1 and 0E-5, so it prints as two zero decimals.
     */
    public static String formatNumber(float value) {
        long i = (long) value;
        if (value == i) {
            return String.format(WalletApplication.getLocale(), "%d", i);
        } else {
            String val = String.valueOf(value);
            String[] parts = val.split("\\.");
            if (parts.length > 1) {
                int decimalCount = parts[1].length();
                if (decimalCount > 2) {
                    return String.format(WalletApplication.getLocale(), "%.2f", value);
                }
            }

            return String.format(WalletApplication.getLocale(), "%s", value);
        }
    }

    /**
     * Shows the message through Toaster with the toast_warn layout; any exception is printed and
     * no toast appears.
     */
    public static void showWarningToast(String message) {
        try {
            ToastParams builder = new ToastParams();
            builder.text = message;
            builder.style = new CustomToastStyle(R.layout.toast_warn);
            Toaster.show(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showWarningToast but with the toast_success layout.
     */
    public static void showSuccessToast(String message) {
        try {
            ToastParams builder = new ToastParams();
            builder.text = message;
            builder.style = new CustomToastStyle(R.layout.toast_success);
            Toaster.show(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like setCurrencyAmountColor but without the currency symbol and with account_red for
     * negatives; zero is still black.
     */
    public static void setAccountAmount(TextView textView, Double value, boolean negate) {
        textView.setText(formatCurrencyNoSymbol(value));
        Context context = WalletApplication.getAppContext();
        int color = context.getResources().getColor(value < 0 ? R.color.account_red : R.color.theme_primary);
        textView.setTextColor(value == 0 ? context.getResources().getColor(android.R.color.black) : color);
    }

    /**
     * Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK, since
     * there is no calling activity's task to join. When no app handles the view intent the warning
     * toast is shown instead.
     */
    public static void openUrl(String url) {
        Context context = WalletApplication.getAppContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            showWarningToast("You don't have any browser to open the web page!");
        }
    }

    /**
     * Configures and shows the dialog only if it exists and is not already showing, so a repeated
     * call leaves the current message. The dialog can't be dismissed by touching outside and keeps
     * the screen on while shown.
     */
    public static void showProgressDialog(String message, ProgressDialog progressDialog) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.show();
        }
    }

    /**
     * Null-safe, and dismisses only a dialog that is showing.
     */
    public static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Current moment as English month name, day, year and 24-hour time.
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "MMMM dd, yyyy HH:mm", Locale.ENGLISH);
        Date date = new Date();
        return inputFormat.format(date);
    }

    /**
     * Adds getHeatCycle days to a yyyy-MM-dd date and returns it in the same format, with
     * Calendar.add rolling months and years as needed. An unparseable input gives an empty string;
     * a non-numeric setting throws NumberFormatException, which nothing here catches.
     */
    public static String getDateAfterDefaultDays(String input) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(Objects.requireNonNull(format.parse(input)));
            cal1.add(Calendar.DATE, Integer.parseInt(WalletApplication.getHeatCycle()));
            return format.format(cal1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds getGestationPeriod days; here a parse failure gives a dash rather than an empty string.
     */
    public static String getDateAfterConfiguredDays(String input) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(Objects.requireNonNull(format.parse(input)));
            cal1.add(Calendar.DATE, Integer.parseInt(WalletApplication.getGestationPeriod()));
            // DateFormat.format accepts a Number as epoch milliseconds, so passing getTimeInMillis
            // formats the same date getTime would.
            return format.format(cal1.getTimeInMillis());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "-";
    }

    /**
     * getWeanAge is read as weeks and turned into days: a setting of 4 adds 28 days.
     */
    public static String getDateAfterWeeks(String input) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(Objects.requireNonNull(format.parse(input)));
            int days = Integer.parseInt(WalletApplication.getWeanAge()) * 7;
            cal1.add(Calendar.DATE, days);
            return format.format(cal1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * One label per year from start to end inclusive, both given as yyyy: a start three years
     * before the end gives four labels and a start after the end gives none. The inputs and each
     * label are printed to standard output.
     */
    public static List<String> listYearLabels(String start, String end) {
        System.out.println("Start: " + start + ", End: " + end);
        List<String> list = new ArrayList<>();
        DateFormat format = new SimpleDateFormat("yyyy");
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        try {
            cal1.setTime(format.parse(start));
            cal2.setTime(format.parse(end));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // equals compares the full Calendar state, which matches here because both were parsed to
        // midnight on the first of January in the same zone.
        while (cal1.before(cal2) || cal1.equals(cal2)) {
            String day = format.format(cal1.getTime()).toUpperCase();
            System.out.println("Modified Date: " + day);
            list.add(day);
            cal1.add(Calendar.YEAR, 1);
        }
        return list;
    }

    /**
     * One yyyy-MM label per month from start up to but excluding end: a start on the first of a
     * month and an end on the first three months later give three labels, and equal dates give
     * none.
     */
    public static List<String> listMonthLabels(String start, String end) {
        List<String> list = new ArrayList<>();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        try {
            cal1.setTime(format.parse(start));
            cal2.setTime(format.parse(end));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        while (cal1.before(cal2)) {
            String day = format.format(cal1.getTime()).toUpperCase();
            String[] parts = day.split("-");
            String modifiedDate = parts[0] + "-" + parts[1];
            System.out.println("Modified Date: " + modifiedDate);
            list.add(modifiedDate);
            cal1.add(Calendar.MONTH, 1);
        }
        return list;
    }

    /**
     * MM-dd labels for every day from start to end inclusive: a span of three days gives four
     * labels and equal dates give one. If start is after end only the start's label comes back.
     */
    public static List<String> listDayLabels(String start, String end) {
        System.out.println("Start: " + start + ", End: " + end);
        List<String> list = new ArrayList<>();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        try {
            cal1.setTime(format.parse(start));
            cal2.setTime(format.parse(end));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        while (cal1.before(cal2)) {
            String moddDate = format.format(cal1.getTime()).toUpperCase();
            String[] date = moddDate.split("-");
            moddDate = date[1] + "-" + date[2];
            list.add(moddDate);
            cal1.add(Calendar.DATE, 1);
        }

        // After the loop cal1 equals end whenever start was not after it, so this adds the end day
        // itself.
        String moddDate = format.format(cal1.getTime()).toUpperCase();
        String[] date = moddDate.split("-");
        moddDate = date[1] + "-" + date[2];
        list.add(moddDate);
        return list;
    }

    /**
     * Returns the index of the last item whose toString equals value, or 0 when none matches, the
     * same result as a match on the first item.
     */
    public static int findSpinnerPosition(Spinner spinner, String value) {
        int position = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                position = i;
            }
        }
        return position;
    }

    public static void hideLayout(TextInputLayout textInputLayout) {
        textInputLayout.setVisibility(View.GONE);
    }

    public static void hideView(ViewGroup view) {
        view.setVisibility(View.GONE);
    }

    public static void showLayout(TextInputLayout textInputLayout) {
        textInputLayout.setVisibility(View.VISIBLE);
    }

    public static void showView(ViewGroup view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    public static boolean isLayoutVisible(TextInputLayout textInputLayout) {
        return textInputLayout.getVisibility() == View.VISIBLE;
    }

    public static boolean isViewVisible(ViewGroup view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Adds a watcher that re-checks the trimmed text on every change: blank text puts the required
     * message on the layout and any content clears it by passing null. Each call adds another
     * watcher, so a field is bound once.
     */
    public static void bindRequiredError(EditText editText, TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new FieldTextWatcher(editText) {
            @Override
            public void onTextChanged(EditText editText, String value) {
                String error = null;
                if (isBlank(getTrimmedText(editText))) {
                    error = WalletApplication.getAppContext().getString(R.string.required_message);
                }
                textInputLayout.setError(error);
            }
        });
    }

    /**
     * A DEFAULT tag gives All Pigs; otherwise the tag, followed by the name in brackets unless the
     * name is blank, so tag A7 with name Spot gives A7 (Spot).
     */
    public static String formatPigLabel(String tagNo, String pigName, int showTag) {
        String label;
        if ("DEFAULT".equals(tagNo))
            label = "All Pigs";
        else
            label = tagNo + (isBlank(pigName) ? ""
                    : " (" + pigName + ")");
        return label;
    }

    /**
     * Same as formatPigLabel, but the DEFAULT tag only becomes All Pigs when withDefault is true;
     * otherwise it is labelled like any other tag.
     */
    public static String formatPigLabelOptional(String tagNo, String pigName, boolean withDefault) {
        String label;
        if (withDefault && "DEFAULT".equals(tagNo))
            label = "All Pigs";
        else
            label = tagNo + (isBlank(pigName) ? ""
                    : " (" + pigName + ")");
        return label;
    }

    /**
     * The detail is dropped whenever isBlank says so, a lone dot included.
     */
    public static String formatWithDetail(String primary, String detail) {
        return primary + (isBlank(detail) ? ""
                : " (" + detail + ")");
    }

    /**
     * Formats with the device locale's currency pattern but the currency code stored under
     * key_default_currency, USD when unset. Fraction digits are capped at that currency's default,
     * two for USD and none for JPY, and lowering the maximum below the pattern's minimum lowers
     * the minimum too. An unknown code makes Currency.getInstance throw IllegalArgumentException.
     */
    @SuppressLint("StringFormatInvalid")
    public static String formatCurrency(Double amount) {
        Context context = WalletApplication.getAppContext();
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
        String currencyCode = PreferenceManager.getDefaultSharedPreferences(
                context).getString(context.getString(R.string.key_default_currency), "USD");
        Currency currency = Currency.getInstance(currencyCode);
        nf.setCurrency(currency);
        nf.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        return nf.format(amount);
    }

    /**
     * Same currency and fraction handling as formatCurrency with an empty symbol, keeping the
     * locale's grouping, decimal mark and any spacing from the pattern.
     */
    @SuppressLint("StringFormatInvalid")
    public static String formatCurrencyNoSymbol(Double amount) {
        Context context = WalletApplication.getAppContext();
        DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.getDefault());
        // getDecimalFormatSymbols returns a copy, so the blank symbol applies only once the copy
        // is set back at the end, after setCurrency has run.
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        symbols.setCurrencySymbol("");

        String currencyCode = PreferenceManager.getDefaultSharedPreferences(
                context).getString(context.getString(R.string.key_default_currency), "USD");
        Currency currency = Currency.getInstance(currencyCode);
        df.setCurrency(currency);
        df.setMaximumFractionDigits(currency.getDefaultFractionDigits());

        df.setDecimalFormatSymbols(symbols);
        return df.format(amount);
    }

    /**
     * Today's yyyy-MM-dd, an underscore, then the epoch-millisecond digits from index 5 up to but
     * not including the last: for 1234567890123 that is 6789012. Dropping the last digit means
     * names made within the same ten milliseconds share a suffix.
     */
    public static String buildTimestampName() {
        Date date = new Date();
        long timestamp = date.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date) + "_" + String.valueOf(timestamp).substring(5, String.valueOf(timestamp).length() - 1);
    }

    /**
     * Upper-cases the first character and lower-cases the rest with the default locale, so hELLO
     * gives Hello; null and empty strings come back unchanged.
     */
    public static String capitalize(String text) {
        if (text != null && text.length() > 0) {
            return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
        } else {
            return text;
        }
    }

    /**
     * Scales to exactly maxWidth, enlarging smaller images too, with height kept in proportion:
     * 800 by 400 with maxWidth 200 becomes 200 by 100. The PNG is written as farm_logo.png in the
     * app's files directory, replacing any earlier file, and its absolute path is returned, or
     * null if writing fails.
     */
    public static String saveScaledLogo(Context context, Bitmap logoBitmap, int maxWidth) {
        // Calculate new width and height to maintain aspect ratio
        int originalWidth = logoBitmap.getWidth();
        int originalHeight = logoBitmap.getHeight();

        int newWidth = maxWidth;
        // The float division keeps the ratio before truncation; integer division would give 0
        // whenever maxWidth is smaller than the original width.
        int newHeight = (int) (originalHeight * ((float) maxWidth / originalWidth));

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(logoBitmap, newWidth, newHeight, true);

        File directory = context.getFilesDir();
        File file = new File(directory, "farm_logo.png");

        try (FileOutputStream os = new FileOutputStream(file)) {
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The scaled bitmap is recycled once the PNG is written or the write fails, releasing
            // its pixel memory.
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }
    }

    /**
     * Picks a DisposalStatus by its position in values(), so reordering the enum's constants
     * changes these results. DEFAULT and any unlisted code give the constant at index 0, and a
     * null status throws NullPointerException.
     */
    public static DisposalStatus parseDisposalStatus(String status) {
        DisposalStatus disposalStatus = DisposalStatus.values()[0];
        switch (status) {
            case "DEFAULT":
                disposalStatus = DisposalStatus.values()[0];
                break;
            case "CONSUMED":
                disposalStatus = DisposalStatus.values()[1];
                break;
            case "LOST":
                disposalStatus = DisposalStatus.values()[3];
                break;
            case "OTHER":
                disposalStatus = DisposalStatus.values()[4];
                break;
            case "EXPIRED":
                disposalStatus = DisposalStatus.values()[2];
                break;
        }
        return disposalStatus;
    }

    /**
     * Compares each spinner item with the enum constant for value, so the spinner must hold
     * DisposalStatus items; the last match wins and no match gives 0.
     */
    public static int findDisposalPosition(Spinner spinner, String value) {
        int position = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseDisposalStatus(value))) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Age in whole days from the local midnight of dob to now picks the band: exactly MALE uses
     * getMaleAgeStage and any other value, null included, uses getFemaleAgeStage. ParseException
     * from a bad dob reaches the caller.
     */
    public static String getStageForSex(String dob, String sex) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String stage;

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(format.parse(dob));
        long timeBetween = cal2.getTimeInMillis() - cal1.getTimeInMillis();
        int days = (int) TimeUnit.MILLISECONDS.toDays(timeBetween);
        if ("MALE".equals(sex))
            stage = getMaleAgeStage(days);
        else
            stage = getFemaleAgeStage(days);

        return stage;
    }

    /**
     * Outcome 0 picks advice by failedServices: below 2 suggests a pregnancy check or breeding
     * again, 2 or more points at the semen or the pig's fertility. Any non-zero outcome returns
     * Needs investigation whatever the count.
     */
    public static String getBreedingAdvice(int failedServices, int outcome) {
        if (failedServices < 2) {
            if (outcome == 0)
                return "Check for pregnancy or breed again.";
            return "Needs investigation.";
        }
        if (outcome == 0)
            return "Check semen used or pig's fertility.";
        return "Needs investigation.";
    }
}
