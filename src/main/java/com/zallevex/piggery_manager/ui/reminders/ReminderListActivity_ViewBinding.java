/*
 * Adds the reminder list's three views to the bindings made by the base drawer binding. The base
 * binding runs first in the constructor and last in unbind, so this class clears only its own
 * fields and then lets the base release its part.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.common.BaseDrawerActivity_ViewBinding;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * ViewBinding to ReminderListActivity
 */
public class ReminderListActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {

    /**
     * Nulled on unbind, which marks these bindings as already cleared.
     */
    private ReminderListActivity target;

    public ReminderListActivity_ViewBinding(ReminderListActivity target, View view) {
        super(target, view);
        this.target = target;

        // Each lookup fails if the layout lacks the id or the view has another type.
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.name_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
        target.floatingActionButton = Utils.findRequiredViewAsType(view, R.id.fab_create_expense_name, "field 'floatingActionButton'", FloatingActionButton.class);
        target.mEmptyTextView = Utils.findRequiredViewAsType(view, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
    }

    @Override
    public void unbind()
    {
        // A second unbind finds null here and throws instead of clearing twice.
        ReminderListActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRecyclerView = null;
        target.floatingActionButton = null;
        target.mEmptyTextView = null;
        // Runs after this class clears its own fields, the reverse of the constructor's order.
        super.unbind();
    }
}
