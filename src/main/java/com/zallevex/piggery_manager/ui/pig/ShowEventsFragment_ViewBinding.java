/*
 * Binds the list and empty-text views of ShowEventsFragment by id from its layout, throwing if
 * either is missing or of another class. unbind clears both fields and throws if called a second
 * time.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

public class ShowEventsFragment_ViewBinding implements Unbinder {
  private ShowEventsFragment target;

  public ShowEventsFragment_ViewBinding(ShowEventsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowEventsFragment target = this.target;
    // A null target marks the bindings as already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
