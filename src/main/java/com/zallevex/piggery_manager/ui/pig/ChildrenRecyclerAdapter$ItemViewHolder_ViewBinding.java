/*
 * Looks up the three views of a child row by id, stores them in the ItemViewHolder fields, and
 * nulls those fields when unbind is called.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class ChildrenRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private ChildrenRecyclerAdapter.ItemViewHolder target;

    public ChildrenRecyclerAdapter$ItemViewHolder_ViewBinding(ChildrenRecyclerAdapter.ItemViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the row layout or the view is not of the
        // given type. The quoted field name is used in that error.
        target.tag = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'tag'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'name'", TextView.class);
        target.goToAnimal = Utils.findRequiredViewAsType(source, R.id.goToAnimal, "field 'goToAnimal'", ImageButton.class);
    }

    @Override
    public void unbind() {
        ChildrenRecyclerAdapter.ItemViewHolder target = this.target;
        // Because target is cleared on the first call, a second unbind throws instead of clearing
        // the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tag = null;
        target.name = null;
        target.goToAnimal = null;
    }
}
