/*
 * Shows notes from a cursor as cards and handles opening and deleting them. Each bind reads a
 * row's uid, fetches the full note again by that uid through TipAdapter, and fills the card, or
 * hides the card if the note is gone. Tapping a card opens CreateNoteActivity with the uid in the
 * "reminderUid" extra. The card's popup menu offers the same open action and a delete that asks
 * for confirmation, then deletes the note and recreates the list activity. The public activity
 * field must be set before any menu or dialog is shown, since both use it as their Context.
 */
package com.zallevex.piggery_manager.ui.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import model.TipModel;

import app.util.Utils2;

import letters.LetterDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.TipAdapter;

import java.util.Objects;

import adapter.CursorRecyclerAdapter;

public class NotesRecyclerAdapter extends CursorRecyclerAdapter<NotesRecyclerAdapter.ItemViewHolder> {

    /**
     * If this is null, showOptionsMenu throws NullPointerException through requireNonNull.
     */
    public NoteListActivity activity;
    TipAdapter tipAdapter = TipAdapter.getInstance();
    /**
     * Overwritten on every bind, so it holds the uid of the most recently bound row rather than a
     * row the user picked.
     */
    public String selectedUid;

    public NotesRecyclerAdapter(Cursor cursor) {
        super(cursor);
    }

    private void confirmDelete(String uid) {
        Context context = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.title_delete_note));
        builder.setMessage(context.getString(R.string.message_delete_note));
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.delete, (dialogInterface, i) -> deleteNote(uid,
                dialogInterface, i));

        builder.setNegativeButton(R.string.cancel_add, (dialogInterface, i) -> dismissDialog(dialogInterface, i));

        Dialog dialog = builder.create();

        // The buttons are styled on show because AlertDialog.getButton returns null before the
        // dialog is shown.
        dialog.setOnShowListener(dialogInterface -> styleDialogButtons(context, dialogInterface));
        dialog.show();
    }

    private void deleteNote(String uid, DialogInterface dialogInterface, int i) {
        tipAdapter.deleteRecord(uid);
        // Recreating the activity runs its onCreate again, which re-queries the notes so the
        // deleted one disappears.
        activity.recreate();
        dialogInterface.cancel();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    private void styleDialogButtons(Context context, DialogInterface dialogInterface) {
        Context activity = this.activity;
        // neutralButton actually holds the positive (delete) button; cancel gets the danger color
        // and delete gets the delete color, both with white text.
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        negativeButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        neutralButton.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));
        neutralButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        negativeButton.setAllCaps(false);
        neutralButton.setAllCaps(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are in pixels, 20 on each side of the cancel button only; the delete button
        // keeps its default layout.
        layoutParams.setMargins(20, 0, 20, 0);
        negativeButton.setLayoutParams(layoutParams);
    }

    private void onNoteClicked(String uid, View view) {
        openNote(uid);
    }

    private void openNote(String uid) {
        // Checks that the note still exists before launching, and closes the probe cursor after
        // the activity is started.
        Cursor model = tipAdapter.getTip(uid);
        if (model == null) {
            Utils2.showWarningToast("No longer exists!");
        } else {
            Context context = WalletApplication.getAppContext();
            Intent intent = new Intent(context, CreateNoteActivity.class);
            intent.putExtra("reminderUid", uid);
            // This flag is required because the activity is started from the application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Utils2.closeCursor(model);
        }
    }

    public int getThumbnailColor() {
        return Color.parseColor("#FFAB00");
    }



    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, Cursor cursor) {

        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        selectedUid = uid;

        Cursor model = tipAdapter.getTip(uid);
        if (model != null) {
            // Visibility is reset because holders are recycled, and this view may have been hidden
            // earlier for a deleted note.
            itemViewHolder.itemView.setVisibility(View.VISIBLE);
            TipModel tipModel = tipAdapter.buildModelInstance(model);
            Utils2.closeCursor(model);

            // The thumbnail letter is the title's first character upper-cased, so "boar pen" gives
            // "B", and a blank title falls back to "A".
            String firstLetter = Utils2.isBlank(tipModel.getTitle()) ? "A" : tipModel.getTitle().substring(0, 1).toUpperCase();

            LetterDrawable drawable = LetterDrawable.builder().build(firstLetter, getThumbnailColor());

            // The row's numeric id is kept on the holder for the popup menu, which converts it
            // back to a uid through getUID.
            itemViewHolder.noteId = tipAdapter.getID(uid);

            itemViewHolder.thumbnailImage.setImageDrawable(drawable);
            itemViewHolder.title.setText(tipModel.getTitle());
            itemViewHolder.message.setText(tipModel.getMessage());
            itemViewHolder.date.setText(tipModel.getDate());
            itemViewHolder.itemView.setOnClickListener( v -> onNoteClicked(uid, v)
            );

        } else {
            // A row whose note can no longer be fetched stays in the cursor but is hidden.
            itemViewHolder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_note, viewGroup, false);
        return new ItemViewHolder(v);
    }

    public void openNoteById(long noteId) {
        // Does the same existence check and launch as openNote, starting from the numeric id
        // stored on a view holder.
        String uid = tipAdapter.getUID(noteId);
        Cursor model = tipAdapter.getTip(uid);
        if (model == null) {
            Utils2.showWarningToast("No longer exists!");
        } else {
            Context context = WalletApplication.getAppContext();
            Intent intent = new Intent(context, CreateNoteActivity.class);
            intent.putExtra("reminderUid", uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Utils2.closeCursor(model);
        }
    }

    public void confirmDeleteById(long noteId) {
        String uid = tipAdapter.getUID(noteId);
        Cursor model = tipAdapter.getTip(uid);
        // The dialog is shown only if the note still exists; otherwise nothing happens.
        if (model != null) {
            confirmDelete(uid);
            Utils2.closeCursor(model);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener{
        long noteId;

        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.message)
        TextView message;
        @BindView(R.id.date_time)
        TextView date;
        @BindView(R.id.options_menu)
        ImageView optionsMenu;
        @BindView(R.id.thumbnail_image)
        ImageView thumbnailImage;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The listener is attached once per holder, and the menu actions read noteId at click
            // time, so they follow whichever row the holder is currently bound to.
            Objects.requireNonNull(optionsMenu).setOnClickListener(this::showOptionsMenu);
        }

        private void showOptionsMenu(View view) {
            Context wrapper = Objects.requireNonNull(activity);
            PopupMenu popup = new PopupMenu(wrapper,
                    view);
            popup.setOnMenuItemClickListener(this);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.note_context_menu, popup.getMenu());
            popup.show();
        }


        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            boolean
                    status = true;
            int id = menuItem.getItemId();
            switch (id) {
                case R.id.show_note:
                    openNoteById(noteId);
                    break;
                case R.id.delete:
                    confirmDeleteById(noteId);
                    break;
                default:
                    // Unknown items return false, so the popup does not treat them as handled.
                    status = false;
            }

            return status;
        }
    }
}
