/*
 * Binds IncomeFragment's two view fields to views looked up by id in a layout, with the list cast
 * to EmptyRecyclerView, and clears them again on unbind.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

public class IncomeFragment_ViewBinding implements Unbinder {
  private IncomeFragment target;

  public IncomeFragment_ViewBinding(IncomeFragment target, View source) {
    this.target = target;

    // Required lookups throw if a view is absent or has the wrong type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    IncomeFragment target = this.target;
    // A second unbind throws, because the first one sets target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
