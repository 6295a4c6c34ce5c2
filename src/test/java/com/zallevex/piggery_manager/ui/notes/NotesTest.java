/*
 * Drives the notes screens from start to finish under Robolectric and checks both the screens and
 * what the note table holds. The saveNote helper opens the editor with a given intent, types a
 * title and message and taps save, so one path serves both a new note and an edit. onlyNoteMessage
 * reads back the single stored row. The counts of zero and one assume the note table starts empty
 * in each test. Each UI step that posts work is followed by idling the main looper before its
 * result is checked.
 */
package com.zallevex.piggery_manager.ui.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.TipAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Farm notes: added from the list's button, found by the search, edited from the card, deleted
 * from its popup; a note without a title is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Resolves the string resources for the expected messages, and its shadow is where the card
     * click's edit intent is read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the editor through full setup with the caller's intent, so it accepts either the add
     * intent from the list or the edit intent from a card; it returns the editor so callers can
     * check whether the save finished it.
     */
    private CreateNoteActivity saveNote(Intent intent, String title, String message) {
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.title)).setText(title);
        ((EditText) editor.findViewById(R.id.message)).setText(message);
        // Save runs through the options menu, and the looper idle lets any work the save posts
        // settle before the caller checks.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private String onlyNoteMessage() {
        // Sorted newest first; the count assert makes the helper fail on zero or several notes, so
        // the message it returns belongs to the only note.
        Cursor cursor = TipAdapter.getInstance().fetchAllRecords("created_at DESC");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        cursor.close();
        return message;
    }

    @Test
    public void noteIsAddedEditedAndDeleted() {
        ActivityController<NoteListActivity> controller = Robolectric.buildActivity(NoteListActivity.class).setup();
        NoteListActivity list = controller.get();
        // The add button's intent is recorded by the list's shadow rather than launched; saveNote
        // builds the editor from it, and a finishing editor shows the save was accepted.
        list.floatingActionButton.performClick();
        assertTrue(saveNote(shadowOf(list).getNextStartedActivity(), "Sow's feed", "Buy 2 bags").isFinishing());

        // Pausing and resuming makes the list reload, so the saved note is in the adapter before
        // searching.
        controller.pause().resume();
        // Matching ignores case: lower-case "sow's" finds "Sow's feed", while "boar" matches
        // nothing.
        list.onQueryTextChange("sow's");
        assertEquals(1, list.adapter.getItemCount());
        list.onQueryTextChange("boar");
        assertEquals(0, list.adapter.getItemCount());
        // The filter survives a pause and resume, so the count stays 0 until the query is cleared.
        controller.pause().resume();
        assertEquals(0, list.adapter.getItemCount());
        // Clearing the query brings every note back; idling lets the RecyclerView lay out so
        // position 0 has a holder.
        list.onQueryTextChange("");
        shadowOf(Looper.getMainLooper()).idle();
        View card = list.mRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sow's feed", ((TextView) card.findViewById(R.id.title)).getText().toString());

        card.performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        // The same title with a new message must update the existing note, not add one, since
        // onlyNoteMessage fails on any count but one.
        saveNote(edit, "Sow's feed", "Buy 3 bags");
        assertEquals("Buy 3 bags", onlyNoteMessage());

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        NotesRecyclerAdapter.ItemViewHolder holder =
                (NotesRecyclerAdapter.ItemViewHolder) list.mRecyclerView.findViewHolderForAdapterPosition(0);
        // A holder hidden for a note that no longer exists shows again when recycled for a real one.
        MatrixCursor missing = new MatrixCursor(new String[]{"uid"});
        // A one-column cursor holding only a uid absent from the table is bound through the
        // adapter's cursor overload.
        missing.addRow(new Object[]{"no-such-note"});
        missing.moveToFirst();
        list.adapter.onBindViewHolder(holder, missing);
        assertEquals(View.GONE, holder.itemView.getVisibility());
        // Binding by position then uses the adapter's own data for the real note.
        list.adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
        // A RoboMenuItem stands for the popup's delete item; it opens a confirmation, and the row
        // goes only after the positive button.
        holder.onMenuItemClick(new RoboMenuItem(R.id.delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, TipAdapter.getInstance().fetchAllRecords("created_at DESC").getCount());
    }

    @Test
    public void noteWithoutTitleIsRefused() {
        CreateNoteActivity editor = saveNote(new Intent(app, CreateNoteActivity.class), "", "Buy 2 bags");

        // A blank title puts the required error on the field and shows a toast, nothing is stored,
        // and the editor stays open.
        assertEquals(app.getString(R.string.required_message),
                ((EditText) editor.findViewById(R.id.title)).getError().toString());
        View toast = ShadowToast.getLatestToast().getView();
        // A toast's view is either the TextView itself or a layout holding it under
        // android.R.id.message, and both shapes are handled.
        TextView text = toast instanceof TextView ? (TextView) toast : toast.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.title_fill_required), text.getText().toString());
        assertEquals(0, TipAdapter.getInstance().fetchAllRecords("created_at DESC").getCount());
        assertTrue(!editor.isFinishing());
    }
}
