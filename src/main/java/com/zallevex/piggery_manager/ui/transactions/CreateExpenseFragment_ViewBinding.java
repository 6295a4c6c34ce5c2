/*
 * Assigns CreateExpenseFragment's seventeen form views from a root view and releases them on
 * unbind. These are the date, type, category and feed-name pickers with their add buttons, and the
 * quantity, name, amount, receipt and notes fields with their layouts. The constructor and unbind
 * walk the same list of fields in the same order, so every field set here is nulled there.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateExpenseFragment_ViewBinding implements Unbinder {
  private CreateExpenseFragment target;

  /**
   * Must receive the fragment's inflated root. Each lookup throws an exception naming the field if
   * the id is missing or the view has another class, so the layout and these fields must change
   * together.
   */
  @UiThread
  public CreateExpenseFragment_ViewBinding(CreateExpenseFragment target, View source) {
    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
    target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
    // incomeType is a plain Spinner, while categorySpinner and feedNameSpinner must be the app's
    // CustomSearchableSpinner in the layout.
    target.incomeType = Utils.findRequiredViewAsType(source, R.id.incomeType, "field 'incomeType'", Spinner.class);
    target.categorySpinner = Utils.findRequiredViewAsType(source, R.id.categorySpinner, "field 'categorySpinner'", CustomSearchableSpinner.class);
    // feedNameLayout and categoryLayout are RelativeLayouts, unlike the TextInputLayout wrappers
    // used for the text fields.
    target.feedNameLayout = Utils.findRequiredViewAsType(source, R.id.feedNameLayout, "field 'feedNameLayout'", RelativeLayout.class);
    target.feedNameSpinner = Utils.findRequiredViewAsType(source, R.id.feedNameSpinner, "field 'feedNameSpinner'", CustomSearchableSpinner.class);
    target.addFeedNameBtn = Utils.findRequiredViewAsType(source, R.id.addFeedNameBtn, "field 'addFeedNameBtn'", ImageButton.class);
    target.quantityLayout = Utils.findRequiredViewAsType(source, R.id.quantityLayout, "field 'quantityLayout'", TextInputLayout.class);
    target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", TextInputEditText.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextInputEditText.class);
    target.amountLayout = Utils.findRequiredViewAsType(source, R.id.amountLayout, "field 'amountLayout'", TextInputLayout.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextInputEditText.class);
    target.receipt = Utils.findRequiredViewAsType(source, R.id.receipt, "field 'receipt'", TextInputEditText.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
    target.categoryLayout = Utils.findRequiredViewAsType(source, R.id.categoryLayout, "field 'categoryLayout'", RelativeLayout.class);
    target.addCategoryBtn = Utils.findRequiredViewAsType(source, R.id.addCategoryBtn, "field 'addCategoryBtn'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateExpenseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Any field added to the constructor needs a matching line here.
    target.date = null;
    target.dateLayout = null;
    target.incomeType = null;
    target.categorySpinner = null;
    target.feedNameLayout = null;
    target.feedNameSpinner = null;
    target.addFeedNameBtn = null;
    target.quantityLayout = null;
    target.quantity = null;
    target.nameLayout = null;
    target.name = null;
    target.amountLayout = null;
    target.amount = null;
    target.receipt = null;
    target.notes = null;
    target.categoryLayout = null;
    target.addCategoryBtn = null;
  }
}
