/*
 * Keeps only the target fragment. ButterKnife's DebouncingOnClickListener drops clicks that follow
 * one another too quickly and calls doClick for the rest, which passes the clicked view to
 * setDate.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler bound by CreateReminderFragment_ViewBinding; calls the fragment's setDate.
 */
class DateClickListener extends DebouncingOnClickListener {
    private final CreateReminderFragment target;

    DateClickListener(CreateReminderFragment_ViewBinding binding, CreateReminderFragment target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.setDate(view);
    }
}
