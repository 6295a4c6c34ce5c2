/*
 * Builds a new popup menu on every tap, anchored to the tapped icon and created with the adapter's
 * activity as its context.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.zallevex.piggery_manager.R;

/**
 * A reminder card's options icon: a popup whose only entry, delete, goes to the card's holder.
 */
class OptionsMenuClickListener implements View.OnClickListener {
    private final ReminderRecyclerAdapter.ItemViewHolder holder;
    private final ReminderRecyclerAdapter adapter;

    OptionsMenuClickListener(ReminderRecyclerAdapter.ItemViewHolder holder, ReminderRecyclerAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(adapter.activity, view);
        popup.getMenu().add(Menu.NONE, R.id.delete, Menu.NONE, R.string.delete);
        // The holder, as the menu item click listener, receives the R.id.delete item when it is
        // chosen; this class only builds the menu and shows it.
        popup.setOnMenuItemClickListener(holder);
        popup.show();
    }
}
