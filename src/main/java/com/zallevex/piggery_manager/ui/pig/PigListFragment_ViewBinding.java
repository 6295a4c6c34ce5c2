/*
 * Looks up the pig list fragment's recycler view, empty-state text and the breed and group filter
 * spinners by id, stores them in the fragment's fields, and nulls them when unbind is called.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;

public class PigListFragment_ViewBinding implements Unbinder {
    private PigListFragment target;

    public PigListFragment_ViewBinding(PigListFragment target, View source) {
        this.target = target;

        // Each lookup throws if the layout lacks the id or holds a view of another type; the
        // recycler view must be an EmptyRecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
        target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
        target.breedSpinner = Utils.findRequiredViewAsType(source, R.id.breedSpinner, "field 'breedSpinner'", CustomSearchableSpinner.class);
        target.groupSpinner = Utils.findRequiredViewAsType(source, R.id.groupSpinner, "field 'groupSpinner'", CustomSearchableSpinner.class);
    }

    @Override
    public void unbind() {
        PigListFragment target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyTextView = null;
        target.breedSpinner = null;
        target.groupSpinner = null;
    }
}
