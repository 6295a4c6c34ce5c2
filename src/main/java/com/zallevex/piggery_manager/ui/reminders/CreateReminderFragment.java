/*
 * Holds one reminder's form state in fields: the date and time share one Calendar, while the
 * repeat flag, count and unit are strings. When a uid is given, onCreateView fills these fields
 * from the stored record. The picker and dialog handlers then change them and refresh the text
 * views. validateAndSave updates or inserts the record with these values and sets a one-shot or
 * repeating alarm keyed by the record's numeric id, then finishes the host activity.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import model.ReminderModel;

import app.util.Utils2;

import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.ReminderAdapter;
import com.zallevex.piggery_manager.ui.reminders.utils.AlarmReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Form for one reminder: title, message, date, time and repeat. A non-null reminderUid edits that
 * reminder, null creates a new one. Saving sets the reminder's alarm (replacing the old one).
 */
public class CreateReminderFragment extends Fragment {
    /**
     * Unit names shown in the picker and stored in repeat_type. Each index matches
     * REPEAT_TYPE_MILLIS, so the two arrays must change together.
     */
    static final String[] REPEAT_TYPES = {"Minute", "Hour", "Day", "Week", "Month"};
    /**
     * Milliseconds per unit: 60000 is one minute, 3600000 one hour, 86400000 one day and 604800000
     * seven days. 2592000000 is thirty days, so a month is a fixed 30 days.
     */
    private static final long[] REPEAT_TYPE_MILLIS = {60000L, 3600000L, 86400000L, 604800000L, 2592000000L};

    /**
     * Uid of the reminder being edited, from the "reminderUid" argument; null for a new one.
     */
    String reminderUid;

    EditText mTitleText;
    EditText message;
    TextView mDateText;
    TextView mTimeText;
    TextView mRepeatText;
    TextView mRepeatNoText;
    TextView mRepeatTypeText;
    RelativeLayout repeatType;
    RelativeLayout repeatNo;
    SwitchCompat mRepeatSwitch;

    private final ReminderAdapter reminderAdapter = ReminderAdapter.getInstance();
    /**
     * Locale.US keeps digits and separators the same on every device, so stored strings parse back
     * with these same formats.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Stored as the strings 'true' or 'false' and compared with equals everywhere.
     */
    private String mRepeat = "false";
    /**
     * Text of a positive whole number, which repeatInterval parses.
     */
    private String mRepeatNo = "1";
    private String mRepeatType = "Day";

    public static CreateReminderFragment newInstance(String reminderUid) {
        CreateReminderFragment fragment = new CreateReminderFragment();
        Bundle args = new Bundle();
        args.putString("reminderUid", reminderUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read once here from the arguments, which survive recreation, so after a restart the
        // fragment still knows whether it edits or creates.
        reminderUid = requireArguments().getString("reminderUid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_reminder, container, false);
        ButterKnife.bind(this, view);
        // Seconds and milliseconds are zeroed so the alarm falls on the whole minute the form
        // shows.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (reminderUid != null) {
            Cursor cursor = reminderAdapter.getReminder(reminderUid);
            if (cursor != null) {
                ReminderModel model = reminderAdapter.buildModelInstance(cursor);
                Utils2.closeCursor(cursor);
                mTitleText.setText(model.getTitle());
                message.setText(model.getMessage());
                mRepeat = model.getRepeat();
                mRepeatNo = model.getRepeatNo();
                mRepeatType = model.getRepeatType();
                try {
                    Calendar saved = Calendar.getInstance();
                    // Date and time are stored as separate strings, parsed separately and merged
                    // into calendar; for example '08:30' gives hour 8 and minute 30 on the saved
                    // day.
                    saved.setTime(Objects.requireNonNull(dateFormat.parse(model.getDate())));
                    Calendar savedTime = Calendar.getInstance();
                    savedTime.setTime(Objects.requireNonNull(timeFormat.parse(model.getTime())));
                    calendar.set(saved.get(Calendar.YEAR), saved.get(Calendar.MONTH), saved.get(Calendar.DAY_OF_MONTH),
                            savedTime.get(Calendar.HOUR_OF_DAY), savedTime.get(Calendar.MINUTE));
                } catch (ParseException e) {
                    // On a parse error the calendar keeps the current time, already cut to the
                    // minute.
                    e.printStackTrace();
                }
            } else {
                // When the record is gone, the form keeps its defaults; a later save then finds no
                // row to update and closes the screen.
                Utils2.showWarningToast(getString(R.string.nolonger_exists));
            }
        }
        mRepeatSwitch.setChecked("true".equals(mRepeat));
        showDateTime();
        showRepeat();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(reminderUid != null
                ? R.string.title_activity_edit_reminder : R.string.title_activity_create_reminder);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            validateAndSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDateTime() {
        mDateText.setText(dateFormat.format(calendar.getTime()));
        mTimeText.setText(timeFormat.format(calendar.getTime()));
    }

    private void showRepeat() {
        mRepeatNoText.setText(mRepeatNo);
        mRepeatTypeText.setText(mRepeatType);
        if ("true".equals(mRepeat)) {
            // For example, count '2' and unit 'Week' read 'Every 2 Week(s)'.
            mRepeatText.setText("Every " + mRepeatNo + " " + mRepeatType + "(s)");
        } else {
            mRepeatText.setText("No Repeat");
        }
    }

    public void setDate(View view) {
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            // Only the date changes; the hour and minute already in calendar stay. The picker's
            // month is zero-based like Calendar's, so it passes through unchanged.
            calendar.set(year, month, day);
            showDateTime();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void setTime(View view) {
        new TimePickerDialog(requireContext(), (picker, hour, minute) -> {
            // Only the hour and minute change and the date stays; the dialog uses a 24-hour clock.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            showDateTime();
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    public void onSwitchRepeat(View view) {
        // Reads the switch after it has toggled, so the stored flag follows what the user now
        // sees.
        mRepeat = mRepeatSwitch.isChecked() ? "true" : "false";
        showRepeat();
    }

    /**
     * Asks for the number of repeat units; an empty or zero entry leaves it unchanged.
     */
    public void setRepeatNo(View view) {
        final EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(mRepeatNo);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_repeat_interval)
                .setView(input)
                .setPositiveButton(R.string.okay, (dialog, which) -> {
                    String number = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(number) && Integer.parseInt(number) > 0) {
                        // Re-formatting the parsed value drops leading zeros, so '007' is stored
                        // as '7'.
                        mRepeatNo = String.valueOf(Integer.parseInt(number));
                        showRepeat();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

    public void selectRepeatType(View view) {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_repeat_type)
                .setItems(REPEAT_TYPES, (dialog, which) -> {
                    // which is the tapped row's index in REPEAT_TYPES.
                    mRepeatType = REPEAT_TYPES[which];
                    showRepeat();
                })
                .show();
    }

    /**
     * Milliseconds between two alarms of a repeating reminder.
     */
    static long repeatInterval(String repeatNo, String repeatType) {
        // Finds the unit's index and multiplies the count by that unit's length; '2' and 'Week'
        // give 2 × 604800000 = 1209600000. An unknown unit falls back to index 2, one day. A count
        // that is not a whole number makes parseLong throw.
        for (int i = 0; i < REPEAT_TYPES.length; i++) {
            if (REPEAT_TYPES[i].equals(repeatType)) {
                return Long.parseLong(repeatNo) * REPEAT_TYPE_MILLIS[i];
            }
        }
        return Long.parseLong(repeatNo) * REPEAT_TYPE_MILLIS[2];
    }

    private void validateAndSave() {
        String title = mTitleText.getText().toString().trim();
        // The title is the only required field; the message may be empty.
        if (TextUtils.isEmpty(title)) {
            mTitleText.setError(getString(R.string.required_message));
            Utils2.showWarningToast(getString(R.string.title_fill_required));
            return;
        }
        mTitleText.setError(null);
        String text = message.getText().toString().trim();
        String date = dateFormat.format(calendar.getTime());
        String time = timeFormat.format(calendar.getTime());
        // The stored date, time and next_fire_time all come from the same calendar value, so they
        // cannot disagree.
        long fireTime = calendar.getTimeInMillis();
        Context context = requireContext();
        AlarmReceiver alarmReceiver = new AlarmReceiver();

        long reminderId;
        if (reminderUid != null) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("message", text);
            values.put("date", date);
            values.put("time", time);
            values.put("repeat", mRepeat);
            values.put("repeat_no", mRepeatNo);
            values.put("repeat_type", mRepeatType);
            values.put("next_fire_time", fireTime);
            // The update returns the number of rows changed; zero means no row has this uid.
            if (reminderAdapter.updateRecord(reminderUid, values) == 0) {
                // Deleted since its notification was shown.
                Utils2.showWarningToast(getString(R.string.nolonger_exists));
                ((Activity) context).finish();
                return;
            }
            // The alarm is keyed by the numeric row id, not the uid. The old alarm is cancelled
            // before the new one is set below.
            reminderId = reminderAdapter.getID(reminderUid);
            alarmReceiver.cancelAlarm(context, reminderId);
        } else {
            ReminderModel model = new ReminderModel();
            model.setTitle(title);
            model.setMessage(text);
            model.setDate(date);
            model.setTime(time);
            model.setRepeat(mRepeat);
            model.setRepeatNo(mRepeatNo);
            model.setRepeatType(mRepeatType);
            model.setActive("true");
            model.setNextFireTime(fireTime);
            reminderAdapter.addRecord(model, DatabaseAdapter.UpdateMethod.insert);
            // The numeric id is looked up by the uid the model holds after addRecord, then used to
            // key the new alarm.
            reminderId = reminderAdapter.getID(model.getUid());
        }

        if ("true".equals(mRepeat)) {
            // A repeating reminder passes the interval from repeatInterval along with the first
            // fire time; a one-shot reminder goes to setAlarm with the fire time only.
            alarmReceiver.setRepeatAlarm(context, fireTime, reminderId, repeatInterval(mRepeatNo, mRepeatType));
        } else {
            alarmReceiver.setAlarm(context, fireTime, reminderId);
        }
        // The toast says updated or created according to whether a uid was given; the host
        // activity, which requireContext returned here, is then closed.
        Utils2.showSuccessToast(getString(reminderUid != null ? R.string.title_updated : R.string.title_created));
        ((Activity) context).finish();
    }
}
