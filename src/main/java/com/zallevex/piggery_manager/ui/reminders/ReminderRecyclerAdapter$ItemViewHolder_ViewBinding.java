/*
 * Fills one reminder card's view holder with its six views, found by id inside the card layout.
 * The constructor stores each view in a holder field and unbind sets them back to null. No click
 * listeners are attached here; the holder attaches its own.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class ReminderRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder
{
    /**
     * Nulled by unbind; that null is what makes a repeated unbind throw.
     */
    private ReminderRecyclerAdapter.ItemViewHolder target;

    public ReminderRecyclerAdapter$ItemViewHolder_ViewBinding(ReminderRecyclerAdapter.ItemViewHolder target,
            View source)
    {
        this.target = target;
        // Required lookups: a missing id or a view of another type stops binding with an error
        // that names the field.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.repeatInfo = Utils.findRequiredViewAsType(source, R.id.repeat_info, "field 'repeatInfo'", TextView.class);
        target.dateTime = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTime'", TextView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
        target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
        target.thumbnailImage = Utils.findRequiredViewAsType(source, R.id.thumbnail_image, "field 'thumbnailImage'", ImageView.class);
    }


    @Override
    public void unbind()
    {
        // Copied to a local so the binding forgets the holder before its fields are cleared.
        ReminderRecyclerAdapter.ItemViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.title = null;
        target.repeatInfo = null;
        target.dateTime = null;
        target.message = null;
        target.optionsMenu = null;
        target.thumbnailImage = null;
    }
}
