/*
 * Wires the views of one income list row into an IncomeRecyclerAdapter.ItemViewHolder, and clears
 * them again on unbind. The constructor looks up each view by id in the row's root view. unbind
 * nulls every field it set, so the holder stops referring to the layout.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class IncomeRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {

  private IncomeRecyclerAdapter.ItemViewHolder target;

  public IncomeRecyclerAdapter$ItemViewHolder_ViewBinding(IncomeRecyclerAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // The optional lookup leaves the field null instead of throwing when the id is missing from
    // the row layout, so the failure shows up later, when the adapter calls setText.
    target.source = Utils.findOptionalViewAsType(source, R.id.primary_text, "field 'source'", android.widget.TextView.class);
    target.date = Utils.findOptionalViewAsType(source, R.id.secondary_text, "field 'date'", android.widget.TextView.class);
    target.amount = Utils.findOptionalViewAsType(source, R.id.amount, "field 'amount'", android.widget.TextView.class);
    target.optionsMenu = Utils.findOptionalViewAsType(source, R.id.options_menu, "field 'optionsMenu'", android.widget.ImageView.class);
    target.colorStripView = source.findViewById(R.id.account_color_strip);
  }

  @Override
  public void unbind() {
    IncomeRecyclerAdapter.ItemViewHolder target = this.target;
    // A second unbind call fails at once, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.source = null;
    target.date = null;
    target.amount = null;
    target.optionsMenu = null;
    target.colorStripView = null;
  }
}
