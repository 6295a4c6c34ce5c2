/*
 * Fills ExpenseFragment's two bound view fields from its inflated layout and clears them again on
 * unbind, matching the fragment's @BindView ids.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

public class ExpenseFragment_ViewBinding implements Unbinder {
    private ExpenseFragment fragment;


    /**
     * Both lookups are required and type-checked, so a missing or wrongly typed view fails at bind
     * time.
     */
    public ExpenseFragment_ViewBinding(ExpenseFragment fragment, View source) {
        this.fragment = fragment;

        // Required field for RecyclerView
        fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view,
                "field 'mRecyclerView'", EmptyRecyclerView.class);

        // Required field for empty text view
        fragment.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view,
                "field 'mEmptyTextView'", TextView.class);


    }

    @Override
    public void unbind() {
        ExpenseFragment target = fragment;
        // A second unbind call fails here because fragment is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        fragment = null;

        target.mRecyclerView = null;

        target.mEmptyTextView = null;


    }
}
