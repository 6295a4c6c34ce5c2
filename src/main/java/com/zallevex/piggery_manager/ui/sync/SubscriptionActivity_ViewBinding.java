/*
 * Sets SubscriptionActivity's three view fields from a root view by id and clears them again. The
 * constructor throws if a view is missing or has the wrong type. unbind nulls the fields and may
 * run only once.
 */
package com.zallevex.piggery_manager.ui.sync;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class SubscriptionActivity_ViewBinding implements Unbinder {
  private SubscriptionActivity target;

  @UiThread
  public SubscriptionActivity_ViewBinding(SubscriptionActivity target, View source) {
    this.target = target;

    target.btnSubscribe = Utils.findRequiredViewAsType(source, R.id.btnSubscribe, "field 'btnSubscribe'", Button.class);
    target.btnSubscribeYearly = Utils.findRequiredViewAsType(source, R.id.btnSubscribeYearly, "field 'btnSubscribeYearly'", Button.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call fail at the check above.
    this.target = null;

    target.btnSubscribe = null;
    target.btnSubscribeYearly = null;
    target.scrollView = null;
  }
}
