/*
 * Wires the fragment's two view fields to views found by id in the inflated layout, and clears
 * them again on unbind. findRequiredViewAsType checks that each view is present and has the
 * expected type.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

public class ReducedFeedsFragment_ViewBinding implements Unbinder {
    private ReducedFeedsFragment target;

    public ReducedFeedsFragment_ViewBinding(ReducedFeedsFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.feeds_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
        target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ReducedFeedsFragment target = this.target;
        // unbind works once per binding, because target is nulled after the first call and a
        // second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyTextView = null;
    }
}
