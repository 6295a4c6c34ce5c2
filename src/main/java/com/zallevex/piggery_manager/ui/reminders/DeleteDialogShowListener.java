/*
 * Looks up colours through the adapter's activity and restyles the two buttons of the dialog it is
 * registered on. The cast to android.app.AlertDialog means it fits only dialogs built with that
 * class, not with the AppCompat AlertDialog.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallevex.piggery_manager.R;

/**
 * Colours the delete dialog's buttons once it is shown (the buttons exist only then), as the note
 * list's delete dialog does.
 */
class DeleteDialogShowListener implements DialogInterface.OnShowListener {
    private final ReminderRecyclerAdapter adapter;

    DeleteDialogShowListener(ReminderRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Context context = adapter.activity;
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Cancel (negative) gets the danger colour and delete (positive) gets the delete colour.
        // Both labels are white, and setAllCaps(false) keeps them in the case they are written in.
        negativeButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        positiveButton.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));
        negativeButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so these 20-pixel side margins vary in physical size with
        // screen density.
        layoutParams.setMargins(20, 0, 20, 0);
        // Only the negative button takes the margins, which spaces it apart from the positive
        // button beside it.
        negativeButton.setLayoutParams(layoutParams);
    }
}
