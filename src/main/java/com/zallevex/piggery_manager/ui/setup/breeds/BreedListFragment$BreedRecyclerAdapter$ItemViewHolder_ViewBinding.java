/*
 * Binds the three views of one breed list row (name, pig count and options button) to the
 * ItemViewHolder fields by view id. findRequiredViewAsType throws if a view is missing or has
 * another type. unbind clears all three fields.
 */
package com.zallevex.piggery_manager.ui.setup.breeds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class BreedListFragment$BreedRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private BreedListFragment.BreedRecyclerAdapter.ItemViewHolder target;

  public BreedListFragment$BreedRecyclerAdapter$ItemViewHolder_ViewBinding(
      BreedListFragment.BreedRecyclerAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'name'", TextView.class);
    target.cattleCount = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'cattleCount'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    BreedListFragment.BreedRecyclerAdapter.ItemViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of silently nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.cattleCount = null;
    target.optionsMenu = null;
  }
}
