/*
 * Stand-in for the hjq Toaster library (com.github.getActivity:Toaster), which no registry reachable
 * here serves: the style interface, reduced to what the stand-in Toaster uses.
 */
package com.hjq.toast.config;

import android.content.Context;
import android.view.View;

public interface IToastStyle<V extends View> {

    /** Creates the view the toast shows; its text goes into the TextView android:id/message. */
    V createView(Context context);
}
