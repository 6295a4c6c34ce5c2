package com.zallevex.piggery_manager.ui.reminders;

import android.content.Intent;
import android.view.View;

/**
 * The reminder list's add button: opens the reminder form for a new reminder.
 */
class CreateFabClickListener implements View.OnClickListener {
    private final ReminderListActivity activity;

    CreateFabClickListener(ReminderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, CreateReminderActivity.class));
    }
}
