/*
 * Binds FeedsFragment's two view fields to views found by id in the inflated layout, and nulls
 * them again on unbind. Each lookup carries the field description used in its error message when a
 * view is missing or of the wrong type.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

public class FeedsFragment_ViewBinding implements Unbinder {
  private FeedsFragment fragment;

  public FeedsFragment_ViewBinding(FeedsFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.feeds_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    fragment.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  /**
   * Works only once: the fragment reference is cleared first, so a second call throws.
   */
  @Override
  public void unbind() {
    FeedsFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mRecyclerView = null;
    fragment.mEmptyTextView = null;
  }
}
