/*
 * Stand-in for the hjq Toaster library (com.github.getActivity:Toaster), which no registry reachable
 * here serves. It shows an Android Toast: with a style, the style's view (its TextView
 * android:id/message, or the view itself if it is a TextView, gets the text); without one, a plain
 * text toast. Toasts are posted to the main thread, as the real library does.
 */
package com.hjq.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class Toaster {
    private static Application application;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void show(CharSequence text) {
        ToastParams params = new ToastParams();
        params.text = text;
        show(params);
    }

    public static void show(ToastParams params) {
        if (application == null) {
            throw new IllegalStateException("Toaster has not been initialized");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(params);
        } else {
            MAIN.post(() -> showNow(params));
        }
    }

    private static void showNow(ToastParams params) {
        Context context = application;
        CharSequence text = params.text == null ? "" : params.text;
        if (params.style == null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            return;
        }
        View view = params.style.createView(context);
        TextView message = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
        if (message != null) {
            message.setText(text);
        }
        // made with the text, then given the style's view
        Toast toast = Toast.makeText(context, text, text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
