/*
 * Connects the fragment's view fields to views in the inflated layout by ID, and clears them again
 * on unbind. The constructor looks up all nine IDs in source; Butter Knife's
 * findRequiredViewAsType throws if a view is missing or has the wrong type. unbind nulls the same
 * nine fields and drops the target so a second call is rejected.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateFeedFragment_ViewBinding implements Unbinder {
  private CreateFeedFragment target;

  /**
   * Every lookup is required, so a layout without any of these nine IDs fails here instead of
   * leaving a null field behind.
   */
  public CreateFeedFragment_ViewBinding(CreateFeedFragment target, View source) {
    this.target = target;

    target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", TextInputEditText.class);
    target.quantityLayout = Utils.findRequiredViewAsType(source, R.id.quantityLayout, "field 'quantityLayout'", TextInputLayout.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextInputEditText.class);
    target.priceLayout = Utils.findRequiredViewAsType(source, R.id.priceLayout, "field 'priceLayout'", TextInputLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
    target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextInputEditText.class);
    target.feedNameSpinner = Utils.findRequiredViewAsType(source, R.id.feedNameSpinner, "field 'feedNameSpinner'", CustomSearchableSpinner.class);
    target.addFeedNameBtn = Utils.findRequiredViewAsType(source, R.id.addFeedNameBtn, "field 'addFeedNameBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    CreateFeedFragment target = this.target;
    // The target is cleared on the first call, so calling unbind twice throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quantity = null;
    target.quantityLayout = null;
    target.price = null;
    target.priceLayout = null;
    target.date = null;
    target.dateLayout = null;
    target.description = null;
    target.feedNameSpinner = null;
    target.addFeedNameBtn = null;
  }
}
