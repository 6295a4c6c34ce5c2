/*
 * Binds the five views of one note card in NotesRecyclerAdapter.ItemViewHolder: title, message,
 * date (from R.id.date_time), the options menu icon and the thumbnail. Each lookup fails if the
 * view is missing or has another type, so the cardview_note layout the adapter inflates must
 * contain all five. unbind clears the fields and throws IllegalStateException on a second call,
 * since target is nulled on the first.
 */
package com.zallevex.piggery_manager.ui.notes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class NotesRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private NotesRecyclerAdapter.ItemViewHolder target;

  public NotesRecyclerAdapter$ItemViewHolder_ViewBinding(NotesRecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'date'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
    target.thumbnailImage = Utils.findRequiredViewAsType(source, R.id.thumbnail_image, "field 'thumbnailImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    NotesRecyclerAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
    target.date = null;
    target.optionsMenu = null;
    target.thumbnailImage = null;
  }
}
