/*
 * Binds the fragment's list view and its empty-state text view from an inflated layout into the
 * fragment's fields, and clears them again on unbind. The constructor fails if either id is
 * missing or has the wrong view type. Unbind nulls both fields and may run only once.
 */
package com.zallevex.piggery_manager.ui.events;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

public class GeneralEventsFragment_ViewBinding implements Unbinder {
  private GeneralEventsFragment target;

  public GeneralEventsFragment_ViewBinding(GeneralEventsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    GeneralEventsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
