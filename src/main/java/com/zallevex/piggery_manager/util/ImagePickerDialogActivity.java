/*
 * Shows a full-screen dialog with the stored logo and lets the user replace it from the gallery.
 * onCreate builds the dialog, loads the current logo when the application reports a non-blank
 * path, and wires the pick and dismiss buttons. Picking launches the gallery with request code 1;
 * onActivityResult loads the chosen image, stores it through saveLogo and shows it. Dismissing the
 * dialog finishes the activity, while onDestroy detaches that listener first so teardown does not
 * finish it again.
 */
package com.zallevex.piggery_manager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.util.Utils2;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;

public class ImagePickerDialogActivity extends Activity {

    /**
     * Owned by this activity, created in onCreate and dismissed in onDestroy.
     */
    private Dialog dialog;
    /**
     * Assigned in onCreate, which runs before any gallery result is delivered.
     */
    private ImageView logoView;

    /**
     * Takes a View only to fit the click-listener method reference.
     */
    private void pickImage(View view) {
        // Launch intent to pick an image from the gallery
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * Does nothing when the dialog is absent or already hidden; a real dismiss reaches
     * onDialogDismissed and finishes the activity.
     */
    private void dismissDialog(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        // Close the activity once the dialog is gone
        finish();
    }

    /**
     * The preference is written only when a path comes back, so a failed save keeps the previous
     * logo path; apply writes asynchronously.
     */
    public static void saveLogo(Context context, Bitmap bitmap) {
        String path = Utils2.saveScaledLogo(context, bitmap, 300); // save to file and get full file path
        if(path != null) {
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = setting.edit();
            String logo_path = context.getString(R.string.key_logo_path);
            editor.putString(logo_path, path);
            editor.apply();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks, other request codes and empty results are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();

            System.out.println("Selected Image URI: " + selectedImageUri);
            Bitmap bitmap = Utils2.loadBitmapFromUri(this, selectedImageUri);

             // An image that cannot be loaded leaves both the stored logo and the view unchanged.
             if (bitmap != null) {
                saveLogo(this, bitmap);
                logoView.setImageBitmap(bitmap);
                }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the dialog
        dialog = new Dialog(this);
        // The layout must provide pickImageButton, dismissButton and farmLogo, as they are used
        // without null checks.
        dialog.setContentView(R.layout.image_picker_dialog);
        // Make the dialog fill the screen
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button pickImageButton = dialog.findViewById(R.id.pickImageButton);
        Button dismissButton = dialog.findViewById(R.id.dismissButton);
        logoView = dialog.findViewById(R.id.farmLogo);
        String logoPath = WalletApplication.getLogoPath();
        // The path serves only as a flag; loadLogoBitmap is given just the context.
        if (!Utils2.isBlank(logoPath)) {
            System.out.println("logoPath:==================" + logoPath);
            Bitmap bitmap = Utils2.loadLogoBitmap(this);
            if (bitmap != null) {
                logoView.setColorFilter(ContextCompat.getColor(this, R.color.bpWhite), PorterDuff.Mode.MULTIPLY);
                logoView.setImageBitmap(bitmap);
            }
        }

        pickImageButton.setOnClickListener(this::pickImage);
        dismissButton.setOnClickListener(this::dismissDialog);

        // Handle dialog dismissal

        dialog.setOnDismissListener(this::onDialogDismissed);

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            // Detach the listener so closing the window here does not finish the activity
            dialog.setOnDismissListener(null);
            // Closes the dialog window before the activity goes away.
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
