/*
 * Fills FaqsActivity's email button field by id from the activity's view and clears it on unbind.
 * The lookup fails when the id is missing or is not an ExtendedFloatingActionButton. A second
 * unbind throws, because the first one drops the target reference.
 */
package com.zallevex.piggery_manager.ui.faqs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class FaqsActivity_ViewBinding implements Unbinder {
  private FaqsActivity target;

  /**
   * Fails right away if the layout lacks fab_create_email.
   */
  public FaqsActivity_ViewBinding(FaqsActivity target, View source) {
    this.target = target;

    target.fabEmail = Utils.findRequiredViewAsType(source, R.id.fab_create_email, "field 'fabEmail'", ExtendedFloatingActionButton.class);
  }

  @Override
  public void unbind() {
    FaqsActivity target = this.target;
    // Guards against a repeated unbind after the target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabEmail = null;
  }
}
