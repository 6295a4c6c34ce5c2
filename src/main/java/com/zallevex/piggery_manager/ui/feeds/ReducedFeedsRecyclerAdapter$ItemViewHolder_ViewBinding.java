/*
 * Wires the five views of a reduced-feed row into an ItemViewHolder's fields by looking each up by
 * id in the row view, and clears them again on unbind. The constructor must run first: unbind
 * reads the stored target, nulls it, then nulls each field, so a second unbind call throws
 * IllegalStateException.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class ReducedFeedsRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ReducedFeedsRecyclerAdapter.ItemViewHolder target;

  public ReducedFeedsRecyclerAdapter$ItemViewHolder_ViewBinding(ReducedFeedsRecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent or the view has
    // another type, so the row layout must hold all five views.
    target.name = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'name'", TextView.class);
    target.secondary = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'secondary'", TextView.class);
    target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", TextView.class);
    target.remark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'remark'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    ReducedFeedsRecyclerAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.secondary = null;
    target.quantity = null;
    target.remark = null;
    target.optionsMenu = null;
  }
}
