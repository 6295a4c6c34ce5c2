/*
 * Captures everything the confirm action needs when the dialog is built, then on the positive
 * click deletes, cancels the alarm and rebuilds the screen through the adapter's shared fields.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Positive button of the delete dialog: deletes the reminder, cancels its alarm and reloads the
 * list.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final ReminderRecyclerAdapter adapter;
    private final String uid;
    private final Context context;
    private final long reminderId;

    DeleteConfirmListener(ReminderRecyclerAdapter adapter, String uid, Context context, long reminderId) {
        this.adapter = adapter;
        this.uid = uid;
        this.context = context;
        this.reminderId = reminderId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The row is deleted by uid, but its alarm is cancelled by the numeric row id, because
        // AlarmReceiver keys its pending intents by that id.
        adapter.reminderAdapter.deleteRecord(uid);
        adapter.alarmReceiver.cancelAlarm(context, reminderId);
        adapter.activity.recreate();
        dialog.cancel();
    }
}
