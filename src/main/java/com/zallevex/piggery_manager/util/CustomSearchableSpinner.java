package com.zallevex.piggery_manager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import spinner.BaseSpinner;

@SuppressLint("ParcelCreator")
public class CustomSearchableSpinner extends BaseSpinner implements Parcelable {

    /**
     * Static, so one lock is shared by every spinner instance in the process.
     */
    public static boolean touchLocked = false;
    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    private static void clearTouchLock() {
        touchLocked = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only an ACTION_UP arriving unlocked reaches the base handler and sets the lock. An UP
        // arriving while locked just clears it and is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!touchLocked) {
                touchLocked = true;
                // do selection as usual
                return super.onTouch(v, event);
            } else {
                touchLocked = false;
            }
        }
        // Runs for all other events. The unlocked UP returns before this, so its lock stays until
        // a later event.
        new Handler().postDelayed(() ->
                clearTouchLock(), 500);  // 0.5 second
        return true;
    }
}
