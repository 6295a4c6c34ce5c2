/*
 * Connects the views of one expense card to the holder's fields and later clears them. The
 * constructor looks up each view by id in the inflated row, and unbind drops every reference and
 * may run only once.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class ExpenseRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private ExpenseRecyclerAdapter.ItemViewHolder target;

    public ExpenseRecyclerAdapter$ItemViewHolder_ViewBinding(ExpenseRecyclerAdapter.ItemViewHolder target, View source) {
        this.target = target;

        // Optional lookups leave the field null when the id is missing from the layout, and fail
        // only when the view has the wrong type.
        target.source = Utils.findOptionalViewAsType(source, R.id.primary_text, "field 'source'", TextView.class);
        target.date = Utils.findOptionalViewAsType(source, R.id.secondary_text, "field 'date'", TextView.class);
        target.amount = Utils.findOptionalViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
        target.optionsMenu = Utils.findOptionalViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
        // The colour strip is a plain View, so it is fetched without a type check.
        target.colorStripView = source.findViewById(R.id.account_color_strip);
    }

    @Override
    public void unbind() {
        ExpenseRecyclerAdapter.ItemViewHolder target = this.target;
        // A second call fails here because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.source = null;
        target.date = null;
        target.amount = null;
        target.optionsMenu = null;
        target.colorStripView = null;
    }
}
