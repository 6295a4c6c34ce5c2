/*
 * Sends a debounced tap to onSwitchRepeat of the fragment captured at construction. The
 * ButterKnife base class filters out taps that land close together before doClick runs.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler bound by CreateReminderFragment_ViewBinding; calls the fragment's onSwitchRepeat.
 */
class RepeatSwitchClickListener extends DebouncingOnClickListener {
    private final CreateReminderFragment target;

    RepeatSwitchClickListener(CreateReminderFragment_ViewBinding binding, CreateReminderFragment target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onSwitchRepeat(view);
    }
}
