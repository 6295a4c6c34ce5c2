/*
 * Stand-in for the dhaval2404 ImagePicker (com.github.dhaval2404:imagepicker, served by no registry
 * reachable here), with only the members the app calls. start() opens ImagePickerActivity, which
 * lets the user pick an image through the system picker, copies it into the app's cache (scaled
 * to maxResultSize and re-compressed to the compress size), and returns that file's Uri as the
 * result data; on failure the result code is RESULT_ERROR and getError tells why. There is no
 * crop screen: crop() is kept and ignored. The activity must be declared in the manifest:
 * <activity android:name="com.github.dhaval2404.imagepicker.ImagePickerActivity" />
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public final class ImagePicker {
    public static final int RESULT_ERROR = 64;

    static final String EXTRA_MIME_TYPES = "extra.mime_types";
    static final String EXTRA_MAX_SIZE = "extra.max_size";
    static final String EXTRA_MAX_WIDTH = "extra.max_width";
    static final String EXTRA_MAX_HEIGHT = "extra.max_height";
    static final String EXTRA_ERROR = "extra.error";
    static final String EXTRA_FILE_PATH = "extra.file_path";

    private ImagePicker() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity, null);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity(), fragment);
    }

    /** The error message of a RESULT_ERROR result, or "Unknown Error!". */
    public static String getError(Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        return error != null ? error : "Unknown Error!";
    }

    public static final class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private String[] mimeTypes = new String[0];
        private long maxSizeKb;
        private int maxWidth;
        private int maxHeight;

        private Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        /** Restricts the gallery to these MIME types. */
        public Builder galleryMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        public Builder crop() {
            return this;
        }

        /** Largest file size of the result in KB. */
        public Builder compress(int maxSize) {
            this.maxSizeKb = maxSize;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        private Intent createIntent() {
            Context context = activity;
            Intent intent = new Intent(context, ImagePickerActivity.class);
            intent.putExtra(EXTRA_MIME_TYPES, mimeTypes);
            intent.putExtra(EXTRA_MAX_SIZE, maxSizeKb);
            intent.putExtra(EXTRA_MAX_WIDTH, maxWidth);
            intent.putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            return intent;
        }

        @SuppressWarnings("deprecation")
        public void start(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(createIntent(), requestCode);
            } else {
                activity.startActivityForResult(createIntent(), requestCode);
            }
        }
    }
}
