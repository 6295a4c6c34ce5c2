/*
 * Binds the mass events fragment's recycler view and empty-state text view from its inflated
 * layout into the fragment's fields, and clears them on unbind. Each lookup throws if the id is
 * absent or the view has the wrong type. A second unbind call throws because the target is already
 * cleared.
 */
package com.zallevex.piggery_manager.ui.events;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

public class MassEventsFragment_ViewBinding implements Unbinder {
  private MassEventsFragment target;

  public MassEventsFragment_ViewBinding(MassEventsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MassEventsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
