/*
 * Edits a single note in one of two modes chosen by noteUid: null creates a new note, while
 * non-null loads that note into the title and message fields and later updates it. onCreateView
 * fills the fields from TipAdapter when a uid is set. The save menu item runs validateAndSave,
 * which checks both fields and then either inserts a TipModel stamped with today's date or updates
 * title and message by uid, finishing the host activity in both cases. noteUid is set by the host
 * activity rather than through arguments, so it must be in place before onCreateView and
 * onActivityCreated run.
 */
package com.zallevex.piggery_manager.ui.notes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.TipModel;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.TipAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CreateNoteFragment extends Fragment {
    public String noteUid;
    @BindView(R.id.title)
    EditText title;
    @BindView(R.id.message)
    EditText message;
    /**
     * Obtained from TipAdapter.getInstance() and used for every read and write of notes.
     */
    private TipAdapter tipAdapter = TipAdapter.getInstance();

    private void closeActivity() {
        Objects.requireNonNull(getActivity()).finish();
    }

    private String getTrimmedText(EditText editTextView){
        return editTextView.getText().toString().trim();
    }

    public static CreateNoteFragment newInstance() {
        return new CreateNoteFragment();
    }


    private void validateAndSave() {
        String title = getTrimmedText(this.title);
        String message = getTrimmedText(this.message);
        Context context = getContext();

        // The && short-circuits, so when the title fails, the message is not checked and only the
        // title gets an error mark.
        boolean isValid = validateField(this.title) && validateField(this.message);

        if (isValid) {
            createNote(title, message, context);
        } else {
            Utils2.showWarningToast(getString(R.string.title_fill_required));
        }
    }

    private void createNote(String title, String message, Context context) {
        if (noteUid != null) {
            updateNote(title, message);
        } else {
            // The date is stored as preformatted text in the device locale: day number,
            // abbreviated month name, a comma and the four-digit year.
            String date = new SimpleDateFormat("d MMM, yyyy", Locale.getDefault()).format(new Date());

            TipModel tipModel = new TipModel();
            tipModel.setTitle(title);
            tipModel.setMessage(message);
            tipModel.setDate(date);

            // After the insert the host activity finishes, and the list screen's onResume
            // re-queries so the new note shows up.
            tipAdapter.addRecord(tipModel, DatabaseAdapter.UpdateMethod.insert);
            ((Activity) context).finish();
            Utils2.showSuccessToast(getString(R.string.title_created));
        }
    }

    private void updateNote(String title, String message) {
        Context context = getContext();
        // Only title and message are written, so an edited note keeps its original date.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        tipAdapter.updateRecord(noteUid, values);
        ((Activity) context).finish();
        Utils2.showSuccessToast(getString(R.string.title_updated));
    }


    private boolean validateField(EditText field) {
        // A hidden field counts as invalid and gets no error mark.
        if (field.getVisibility() == View.VISIBLE) {
            if (!isEmptyText(field.getText().toString())) {
                // Clearing the error removes a mark left by an earlier failed save.
                field.setError(null);
                return true;
            } else {
                field.setError(getString(R.string.required_message));
            }
        }
        return false;
    }

    public boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }


    /**
     * Sets the toolbar title to edit or create mode from noteUid, so the uid must already be
     * assigned by the time the activity is created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar().setTitle(noteUid != null ? R.string.title_activity_edit_note : R.string.title_activity_create_note);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the save item
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_note, container, false);
        ButterKnife.bind(this, view);

        // A null cursor means the uid no longer exists, so the fields stay empty and a warning is
        // shown, while a later save still goes through updateNote.
        if (noteUid != null) {
            Cursor model = tipAdapter.getTip(noteUid);
            if (model != null) {
                TipModel tipModel = tipAdapter.buildModelInstance(model);
                this.title.setText(tipModel.getTitle());
                this.message.setText(tipModel.getMessage());

                // The cursor is closed only after the model has been built from it.
                Utils2.closeCursor(model);
            } else {
                Utils2.showWarningToast(getString(R.string.nolonger_exists));
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled ids report true; any other id falls through to the superclass, whose result
        // is returned.
        boolean status = true;
        int id = item.getItemId();
        switch (id){
            case R.id.menu_save:
                validateAndSave();
                break;
            case android.R.id.home:
                closeActivity();
                break;
            default:
                status = super.onOptionsItemSelected(item);
        }
        return status;
    }
}
