package com.zallevex.piggery_manager.ui.reminders;

import android.content.DialogInterface;

/**
 * Negative button of the delete dialog: closes it and keeps the reminder.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    private final ReminderRecyclerAdapter adapter;

    DeleteCancelListener(ReminderRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
