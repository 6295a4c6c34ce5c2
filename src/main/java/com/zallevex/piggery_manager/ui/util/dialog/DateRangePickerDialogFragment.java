/*
 * The bounds travel in the fragment's arguments, so they survive recreation. The listener is a
 * plain field set by newInstance and is lost when the fragment is recreated, so deliverRange falls
 * back to a parent fragment or to the activity if either implements DateRangeListener.
 * onCreateDialog builds two pickers with the same bounds and starting day, and OK reads both,
 * orders them and delivers the range.
 */
package com.zallevex.piggery_manager.ui.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog that lets the user pick a start and an end day between a minimum and a maximum date.
 * The listener receives the start day at 00:00 and the day after the end day at 00:00 (the end is
 * exclusive; callers step it back one day).
 */
public class DateRangePickerDialogFragment extends DialogFragment {

    private static final String ARG_MIN_DATE = "min_date";
    private static final String ARG_MAX_DATE = "max_date";

    public interface DateRangeListener {
        void onDateRangeSelected(Date startDate, Date endDate);
    }

    /**
     * Not kept in the arguments, so it is null after recreation; deliverRange then looks for
     * another target.
     */
    private DateRangeListener listener;

    DatePicker startPicker;
    DatePicker endPicker;

    /**
     * Both bounds are epoch milliseconds and apply to both pickers alike.
     */
    public static DateRangePickerDialogFragment newInstance(long minMillis, long maxMillis, DateRangeListener listener) {
        DateRangePickerDialogFragment fragment = new DateRangePickerDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_MIN_DATE, minMillis);
        args.putLong(ARG_MAX_DATE, maxMillis);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();
        long min = args.getLong(ARG_MIN_DATE);
        long max = args.getLong(ARG_MAX_DATE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: pad is 32 at density 2.0 and 48 at density 3.0; the bottom padding is
        // 0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);

        TextView fromLabel = new TextView(context);
        fromLabel.setText("From");
        layout.addView(fromLabel);
        startPicker = newPicker(context, min, max);
        layout.addView(startPicker);

        TextView toLabel = new TextView(context);
        toLabel.setText("To");
        layout.addView(toLabel);
        endPicker = newPicker(context, min, max);
        layout.addView(endPicker);

        // The scroll view lets the two stacked pickers be reached when they are taller than the
        // dialog.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);

        // OK calls deliverRange; cancel only dismisses, so the listener hears nothing on cancel.
        return new AlertDialog.Builder(context)
                .setTitle("Select date range")
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deliverRange())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    private DatePicker newPicker(Context context, long min, long max) {
        DatePicker picker = new DatePicker(context);
        // Spinner pickers without the calendar view, so the two fit one above the other.
        picker.setCalendarViewShown(false);
        picker.setMinDate(min);
        picker.setMaxDate(max);
        Calendar today = Calendar.getInstance();
        // Today clamped into the range from min to max; if max lies ten days in the past, for
        // example, both pickers open on the max day.
        long now = Math.max(min, Math.min(max, today.getTimeInMillis()));
        today.setTimeInMillis(now);
        // Calendar.MONTH is zero-based, as updateDate expects.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    void deliverRange() {
        Calendar start = dayStart(startPicker);
        Calendar end = dayStart(endPicker);
        // Reversed choices are swapped instead of rejected, so an end picked before the start
        // still gives a valid range.
        if (end.before(start)) {
            Calendar swap = start;
            start = end;
            end = swap;
        }
        // Picking the same day twice gives the span from that midnight to the next. Adding a
        // calendar day keeps local midnight, so the span lasts 23 or 25 hours across a daylight
        // saving change.
        end.add(Calendar.DAY_OF_MONTH, 1);
        DateRangeListener target = listener;
        // The parent fragment is tried before the activity; if neither implements the interface,
        // the choice is dropped without a callback.
        if (target == null && getParentFragment() instanceof DateRangeListener) {
            target = (DateRangeListener) getParentFragment();
        } else if (target == null && getActivity() instanceof DateRangeListener) {
            target = (DateRangeListener) getActivity();
        }
        if (target != null) {
            target.onDateRangeSelected(start.getTime(), end.getTime());
        }
    }

    private static Calendar dayStart(DatePicker picker) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, which the set call below does not
        // touch; without it the current milliseconds would stay in the result.
        c.clear();
        // Uses the default time zone, so 00:00 is local midnight.
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
        return c;
    }
}
