/*
 * Stand-in for the dhaval2404 ImagePicker (com.github.dhaval2404:imagepicker, served by no registry
 * reachable here): the screen ImagePicker.start opens. It asks the system picker for an image,
 * copies it into cache/image_picker/, scales it to the largest width/height asked for, compresses
 * it to at most the size asked for, and returns Uri.fromFile of that file.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the system GET_CONTENT picker, but not again when the activity is recreated from saved
 * state. On its result, copyToCache stores the image. A cancel or missing data gives
 * RESULT_CANCELED, and a failure gives RESULT_ERROR with a message. An image within the limits is
 * written unchanged. A larger one is scaled by the smaller width or height ratio (3000x2000 into
 * 1080x1080 gives 0.36, so 1080x720) and re-encoded. JPEG quality then falls by 10 from 100, down
 * to 20 at the lowest. PNG, chosen only by content type, is encoded once.
 */
public class ImagePickerActivity extends Activity {
    private static final int PICK_REQUEST = 4281;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        String[] mimeTypes = getIntent().getStringArrayExtra(ImagePicker.EXTRA_MIME_TYPES);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        if (mimeTypes != null && mimeTypes.length > 0) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        try {
            startActivityForResult(pick, PICK_REQUEST);
        } catch (Exception e) {
            finishWithError("No gallery app found");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File file = copyToCache(data.getData());
            Intent result = new Intent();
            result.setData(Uri.fromFile(file));
            result.putExtra(ImagePicker.EXTRA_FILE_PATH, file.getAbsolutePath());
            setResult(RESULT_OK, result);
            finish();
        } catch (IOException e) {
            finishWithError("Failed to read the image: " + e.getMessage());
        }
    }

    private void finishWithError(String message) {
        Intent result = new Intent();
        result.putExtra(ImagePicker.EXTRA_ERROR, message);
        setResult(ImagePicker.RESULT_ERROR, result);
        finish();
    }

    private File copyToCache(Uri uri) throws IOException {
        byte[] bytes;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("no data");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
            bytes = buffer.toByteArray();
        }
        String type = getContentResolver().getType(uri);
        boolean png = "image/png".equals(type);
        int maxWidth = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        long maxBytes = getIntent().getLongExtra(ImagePicker.EXTRA_MAX_SIZE, 0) * 1024;

        byte[] out = bytes;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) throw new IOException("not an image");
        boolean tooLarge = (maxWidth > 0 && bitmap.getWidth() > maxWidth)
                || (maxHeight > 0 && bitmap.getHeight() > maxHeight);
        if (tooLarge || (maxBytes > 0 && bytes.length > maxBytes)) {
            if (tooLarge) {
                float scale = Math.min(maxWidth > 0 ? (float) maxWidth / bitmap.getWidth() : 1f,
                        maxHeight > 0 ? (float) maxHeight / bitmap.getHeight() : 1f);
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            int quality = 100;
            do {
                ByteArrayOutputStream encoded = new ByteArrayOutputStream();
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, encoded);
                out = encoded.toByteArray();
                quality -= 10;
            } while (!png && maxBytes > 0 && out.length > maxBytes && quality > 10);
        }

        File dir = new File(getCacheDir(), "image_picker");
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(out);
        }
        return file;
    }
}
