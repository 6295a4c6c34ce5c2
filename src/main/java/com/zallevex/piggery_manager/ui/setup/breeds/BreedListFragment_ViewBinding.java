/*
 * Attaches the list view and the empty-state text to the fragment's mRecyclerView and
 * mEmptyTextView fields by view id, throwing if either view is missing or has another type. unbind
 * nulls both fields and throws IllegalStateException on a second call.
 */
package com.zallevex.piggery_manager.ui.setup.breeds;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

public class BreedListFragment_ViewBinding implements Unbinder {
  private BreedListFragment target;

  public BreedListFragment_ViewBinding(BreedListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BreedListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
