/*
 * Binds a row holder's name text and options-menu image by id from the row view, and releases them
 * on unbind, which throws IllegalStateException if called a second time.
 */
package com.zallevex.piggery_manager.ui.feed_names;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class FeedNamesRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private FeedNamesRecyclerAdapter.ItemViewHolder target;

  public FeedNamesRecyclerAdapter$ItemViewHolder_ViewBinding(FeedNamesRecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Both ids must exist in the row layout with these view types, or the lookup fails and names
    // the field.
    target.name = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'name'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    FeedNamesRecyclerAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.optionsMenu = null;
  }
}
