/*
 * Cursor-backed list adapter that turns each reminder row into a card. For each row it reads the
 * uid, queries the full reminder again by that uid, builds a model, closes that cursor, and fills
 * the card with a letter thumbnail, title, message, date and time, and repeat text; if the lookup
 * returns null the card is hidden. Each card's options button leads to a popup whose delete item
 * calls deleteReminder, which checks that the reminder still exists and then shows a confirmation
 * dialog. The activity field must be set before a delete, because the dialog uses it as its
 * Context.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import model.ReminderModel;
import adapter.CursorRecyclerAdapter;
import app.util.Utils2;
import letters.LetterDrawable;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.ReminderAdapter;
import com.zallevex.piggery_manager.ui.reminders.utils.AlarmReceiver;

import java.util.Objects;

public class ReminderRecyclerAdapter extends CursorRecyclerAdapter<ReminderRecyclerAdapter.ItemViewHolder>
{
    /**
     * Holds the uid of whichever row was bound last. Every onBindViewHolder call overwrites it.
     */
    public String uid;
    /**
     * Set by the list activity; showDeleteDialog uses it as the dialog's Context, so a null here
     * makes deleting fail.
     */
    public ReminderListActivity activity;
    ReminderAdapter reminderAdapter = ReminderAdapter.getInstance();
    AlarmReceiver alarmReceiver = new AlarmReceiver();

    public ReminderRecyclerAdapter(Cursor cursor)
    {
        super(cursor);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, Cursor cursor)
    {
        // getColumnIndexOrThrow throws if the list cursor has no uid column.
        uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        // A second query per row fetches the full record; a null result means the card is hidden
        // below.
        Cursor reminderCursor = reminderAdapter.getReminder(uid);
        if (reminderCursor != null)
        {
            holder.itemView.setVisibility(View.VISIBLE);
            ReminderModel model = reminderAdapter.buildModelInstance(reminderCursor);
            // The model already holds the values, so the per-row cursor is closed right away.
            Utils2.closeCursor(reminderCursor);
            // Example: a title "feed sows" gives "F"; a blank title falls back to "A".
            String letter = !Utils2.isBlank(model.getTitle()) ? model.getTitle()
                    .substring(0, 1).toUpperCase() : "A";
            LetterDrawable generator = LetterDrawable.builder().build(letter,
                    getThumbnailColor());
            // Kept on the holder so the delete action acts on the reminder this card shows.
            holder.reminderId = reminderAdapter.getID(uid);
            holder.thumbnailImage.setImageDrawable(generator);
            holder.title.setText(model.getTitle());
            holder.message.setText(model.getMessage());
            holder.repeatInfo.setText(model.getMessage());
            // Date and time are joined with one space, e.g. date "12/4" and time "8:30" show as
            // "12/4 8:30".
            holder.dateTime.setText(model.getDate() + " " +
                    model.getTime());
            // Only the exact string "true" counts as repeating; e.g. repeat number 2 and type
            // "Day" show as "Every 2 Day(s)".
            if (model.getRepeat().equals("true"))
                holder.repeatInfo.setText("Every " +
                        model.getRepeatNo() + " " +
                        model.getRepeatType() + "(s)");
            else
                holder.repeatInfo.setText("No Repeat");
        }
        else
        {
            // No stored reminder for this row: hide the card
            holder.itemView.setVisibility(View.GONE);
        }
    }

    public int getThumbnailColor()
    {
        // Every thumbnail uses this same fixed color, whatever the letter.
        return Color.parseColor("#FFAB00");
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_reminder, parent, false);
        return new ItemViewHolder(view);
    }

    public void deleteReminder(long reminderId)
    {
        // The id is mapped back to a uid and the record is checked first; if it is gone, no dialog
        // appears.
        String uid = reminderAdapter.getUID(reminderId);
        Cursor reminderCursor = reminderAdapter.getReminder(uid);
        if(reminderCursor != null)
        {
            showDeleteDialog(uid, reminderId);
            // That cursor serves only as an existence check, so it is closed once the dialog is
            // shown.
            Utils2.closeCursor(reminderCursor);
        }
    }

    private void showDeleteDialog(String uid, long reminderId)
    {
        Context context = activity;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder((Context)activity);
        alertDialog.setTitle(context.getString(R.string.title_delete_reminder));
        alertDialog.setMessage(context.getString(R.string.message_delete_reminder));
        alertDialog.setCancelable(true);
        // The confirm listener receives the uid, context and id, and any deletion happens when it
        // runs; cancel gets only the adapter.
        alertDialog.setPositiveButton(R.string.delete, new DeleteConfirmListener(this,
                uid, context, reminderId));
        alertDialog.setNegativeButton(R.string.cancel_add, new DeleteCancelListener(this));
        AlertDialog alert = alertDialog.create();
        alert.setOnShowListener(new DeleteDialogShowListener(this));
        alert.show();
    }

    /**
     * An inner class so the menu action can call deleteReminder on the adapter that created the
     * holder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener
    {
        @BindView(R.id.thumbnail_image) ImageView thumbnailImage;
        @BindView(R.id.date_time) TextView dateTime;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.repeat_info) TextView repeatInfo;
        @BindView(R.id.options_menu) ImageView optionsMenu;
        @BindView(R.id.message) TextView message;
        /**
         * Set in onBindViewHolder and read by the delete menu action.
         */
        long reminderId;

        public ItemViewHolder(View view)
        {
            super(view);
            // ButterKnife fills the views first; requireNonNull then fails at once if the options
            // button was not bound.
            ButterKnife.bind(this, view);
            Objects.requireNonNull(optionsMenu)
                    .setOnClickListener(new OptionsMenuClickListener(this,
                            ReminderRecyclerAdapter.this));
        }

        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            int id = item.getItemId();
            // Only the delete item is handled; other items return false so they are left to other
            // handlers.
            if (id == R.id.delete)
            {
                ReminderRecyclerAdapter.this.deleteReminder(reminderId);
                return true;
            }
            return false;
        }
    }

}
