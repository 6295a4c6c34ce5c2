/*
 * Binds a feed row's five views to the layout ids on construction and clears them again on unbind.
 * It writes straight into the holder's package-private fields. Unbinding is allowed once, because
 * the stored holder reference is nulled and a second call throws IllegalStateException.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class FeedsRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private FeedsRecyclerAdapter.ItemViewHolder holder;

  public FeedsRecyclerAdapter$ItemViewHolder_ViewBinding(FeedsRecyclerAdapter.ItemViewHolder holder, View view) {
    this.holder = holder;
    // findRequiredViewAsType throws if the id is absent from the row layout or the view is not of
    // the given class, so a layout change fails at holder creation.
    holder.name = Utils.findRequiredViewAsType(view, R.id.primary_text, "field 'name'", TextView.class);
    holder.secondary = Utils.findRequiredViewAsType(view, R.id.secondary_text, "field 'secondary'", TextView.class);
    holder.quantity = Utils.findRequiredViewAsType(view, R.id.quantity, "field 'quantity'", TextView.class);
    holder.remark = Utils.findRequiredViewAsType(view, R.id.remark, "field 'remark'", TextView.class);
    holder.optionsMenu = Utils.findRequiredViewAsType(view, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    FeedsRecyclerAdapter.ItemViewHolder holder = this.holder;
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first is what makes a repeated unbind detectable by the null check
    // above.
    this.holder = null;

    holder.name = null;
    holder.secondary = null;
    holder.quantity = null;
    holder.remark = null;
    holder.optionsMenu = null;
  }
}
