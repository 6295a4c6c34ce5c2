/*
 * Binds ItemViewHolder's name, cattleCount and optionsMenu fields to the primary_text,
 * secondary_text and options_menu views found in the given row view. findRequiredViewAsType throws
 * an exception if any of these views is missing or has another type. unbind sets the three fields
 * back to null and may run only once: a second call throws IllegalStateException because the
 * target has already been cleared.
 */
package com.zallevex.piggery_manager.ui.setup.groups;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class GroupListFragment$GroupRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private GroupListFragment.GroupRecyclerAdapter.ItemViewHolder target;

  public GroupListFragment$GroupRecyclerAdapter$ItemViewHolder_ViewBinding(
      GroupListFragment.GroupRecyclerAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'name'", TextView.class);
    target.cattleCount = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'cattleCount'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    GroupListFragment.GroupRecyclerAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.cattleCount = null;
    target.optionsMenu = null;
  }
}
