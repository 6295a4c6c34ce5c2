/*
 * Stand-in for the hjq Toaster library (com.github.getActivity:Toaster), which no registry reachable
 * here serves: the parameters of one toast (only the fields the app sets).
 */
package com.hjq.toast;

import com.hjq.toast.config.IToastStyle;

public class ToastParams {
    /** The text shown. */
    public CharSequence text;
    /** The style whose view shows the text; null shows a plain Android toast. */
    public IToastStyle<?> style;
}
