/*
 * Fills the activity's three view fields by id from the given root view and clears them again on
 * unbind. A missing view, or one of the wrong type, fails at lookup with the field's name in the
 * message.
 */
package com.zallevex.piggery_manager.ui.feed_names;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class FeedNamesListActivity_ViewBinding implements Unbinder {
  private FeedNamesListActivity target;

  public FeedNamesListActivity_ViewBinding(FeedNamesListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab_create, "field 'floatingActionButton'", ExtendedFloatingActionButton.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedNamesListActivity target = this.target;
    // Unbinding is allowed only once: the target reference is cleared first, so a second call
    // throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.floatingActionButton = null;
    target.mEmptyTextView = null;
  }
}
