/*
 * Styles the restore warning's two buttons each time the dialog is shown: each gets a background
 * from the app's colour resources, white text and labels without forced capitals, and the negative
 * button also gets side margins.
 */
package com.zallevex.piggery_manager.ui.export;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallevex.piggery_manager.R;

/**
 * Colours the restore warning's buttons once it is shown (the buttons exist only then): the
 * button that goes on in red, the other in grey.
 */
class RestoreDialogShowListener implements DialogInterface.OnShowListener {
    private final DriveExportActivity activity;

    RestoreDialogShowListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The cast assumes this listener is set on an android.app.AlertDialog; any other dialog
        // type throws ClassCastException here.
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        negativeButton.setBackgroundColor(activity.getResources().getColor(R.color.danger_button_color));
        positiveButton.setBackgroundColor(activity.getResources().getColor(R.color.delete_button_color));
        negativeButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        // Turning off all-caps keeps the letter case the button labels have in their strings.
        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, not dp: 20 on the left and right and none above or below, applied
        // to the negative button only.
        layoutParams.setMargins(20, 0, 20, 0);
        negativeButton.setLayoutParams(layoutParams);
    }
}
