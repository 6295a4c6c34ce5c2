/*
 * Builds and saves the mass-event form. onCreateView binds the views, fills the type spinner and
 * the vaccine and name suggestions from earlier mass events, and when eventUid is set loads that
 * event into the fields. Picking a type shows only the fields that type uses. The save menu item
 * runs saveEvent, which checks the shown fields, then updates the existing row or inserts a new
 * unsynced one, and closes the screen. eventUid must be set before onCreateView runs, since both
 * the title and the loading read it there.
 */
package com.zallevex.piggery_manager.ui.events;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.MassEventAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.Utils2;
import b2.MassEvent;
import butterknife.BindView;
import butterknife.ButterKnife;
import enums.EventType2;
import enums.SyncStatus;

/**
 * Form for one mass event (a treatment of the whole herd): date, type, the vaccine for
 * vaccination, deworming and treatment, a name for OTHER, and notes. A non-null eventUid edits
 * that event; null records a new one.
 */
public class CreateMassEventFragment extends Fragment {
    @BindView(R.id.date)
    TextInputEditText date;
    @BindView(R.id.dateLayout)
    TextInputLayout dateLayout;
    @BindView(R.id.notes)
    TextInputEditText notes;
    @BindView(R.id.eventType)
    Spinner eventType;
    @BindView(R.id.vaccinatedLayout)
    LinearLayout vaccinatedLayout;
    @BindView(R.id.vaccinationLayout)
    TextInputLayout vaccinationLayout;
    @BindView(R.id.vaccination)
    AutoCompleteTextView vaccination;
    @BindView(R.id.otherLayout)
    LinearLayout otherLayout;
    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;
    @BindView(R.id.name)
    AutoCompleteTextView name;

    /**
     * Set by the host activity before the fragment is added.
     */
    String eventUid;
    /**
     * Shared by the picker and its callback; the callback resets it to now after each pick, so the
     * picker always opens on today.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * The one adapter through which this form reads and writes mass events.
     */
    private final MassEventAdapter eventAdapter = MassEventAdapter.getInstance();

    /**
     * Takes no arguments; the event uid reaches the fragment through the eventUid field, not
     * through a Bundle.
     */
    public static CreateMassEventFragment newInstance() {
        return new CreateMassEventFragment();
    }

    /**
     * Same exit as the other create forms: started with ACTION_INSERT_OR_EDIT the activity
     * finishes with RESULT_OK, otherwise the fragment manager pops.
     */
    private void closeScreen() {
        // Null when the activity was started without an action, which leads to the back-stack
        // branch.
        String action = requireActivity().getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        } else {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private EventType2 getSelectedEventType() {
        // Spinner position equals the enum ordinal because the adapter is built from
        // EventType2.values() in the same order, so position 0 is the first constant.
        return EventType2.values()[eventType.getSelectedItemPosition()];
    }

    /**
     * The vaccine field belongs to VACCINATION, DEWORMING and TREATMENT, the name field to OTHER.
     */
    private void updateFieldVisibility(EventType2 type) {
        // Every type not named here, OTHER included, hides the vaccine section.
        boolean withVaccine = type == EventType2.VACCINATION || type == EventType2.DEWORMING || type == EventType2.TREATMENT;
        vaccinatedLayout.setVisibility(withVaccine ? View.VISIBLE : View.GONE);
        otherLayout.setVisibility(type == EventType2.OTHER ? View.VISIBLE : View.GONE);
    }

    /**
     * A field counts only while its section is shown; a shown blank field gets the required error.
     */
    private boolean validateField(EditText field, TextInputLayout layout, View section) {
        // A hidden section passes, so text left in a hidden field never blocks saving.
        if (section.getVisibility() != View.VISIBLE) return true;
        if (Utils2.isBlank(Utils2.getTrimmedText(field))) {
            layout.setError(getString(R.string.required_message));
            return false;
        }
        layout.setError(null);
        return true;
    }

    private void saveEvent() {
        EventType2 type = getSelectedEventType();
        // All three checks run before they are combined, so every missing field shows its error at
        // once instead of stopping at the first. The date's own layout serves as its section, so
        // the date is required whenever that layout is shown.
        boolean validDate = validateField(date, dateLayout, dateLayout);
        boolean validVaccine = validateField(vaccination, vaccinationLayout, vaccinatedLayout);
        boolean validName = validateField(name, nameLayout, otherLayout);
        if (!validDate || !validVaccine || !validName) {
            Utils2.showWarningToast(getString(R.string.title_fill_required));
            return;
        }
        // Only the field of the chosen type is kept; the others are stored blank.
        String vaccine = vaccinatedLayout.getVisibility() == View.VISIBLE ? Utils2.getTrimmedText(vaccination) : "";
        // For OTHER the typed name is kept; for every other type an empty name is stored, even if
        // text was left in the hidden field.
        String otherName = type == EventType2.OTHER ? Utils2.getTrimmedText(name) : "";

        if (eventUid != null) {
            // A synced mass event may only be changed with the edit-records permission.
            if (eventAdapter.isSynced(eventUid) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermission)) {
                // The message is the not-allowed text, then the permission's name, then the
                // ask-owner text, joined with no added spaces.
                Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.editRecordsPermission + getString(R.string.ask_farm_owner));
                return;
            }
            // This map sets only these five columns and holds no sync status.
            ContentValues values = new ContentValues();
            values.put("date", Utils2.getTrimmedText(date));
            values.put("type", type.name());
            values.put("notes", Utils2.getTrimmedText(notes));
            values.put("vaccination", vaccine);
            values.put("name", otherName);
            eventAdapter.updateRecord(eventUid, values);
            Utils2.showSuccessToast(getString(R.string.title_event_updated));
        } else {
            MassEvent event = new MassEvent();
            event.setDate(Utils2.getTrimmedText(date));
            event.setType(type.name());
            event.setNotes(Utils2.getTrimmedText(notes));
            event.setVaccination(vaccine);
            event.setName(otherName);
            // A new event is stored as not yet synced.
            event.setSyncStatus(SyncStatus.NOT_SYNCED.name());
            eventAdapter.addRecord(event, DatabaseAdapter.UpdateMethod.insert);
            Utils2.showSuccessToast(getString(R.string.title_event_created));
        }
        // Reached only after an update or insert; both early returns keep the form open so the
        // user can correct it.
        closeScreen();
    }

    private void showDatePicker(View view) {
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), DatePickerDialog.THEME_HOLO_LIGHT,
                (picker, year, month, day) -> {
                    calendar.set(year, month, day);
                    // Calendar months start at 0, so a picked month index of 2 is written as 03;
                    // Locale.US keeps Western digits in the stored text.
                    date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
                    // Clears a required error left by an earlier save with a blank date.
                    dateLayout.setError(null);
                    calendar.setTime(new Date());
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // A mass event cannot be recorded for a future day.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    private static List<String> readColumn(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        // An empty cursor gives an empty list, which leaves the field with no suggestions.
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        // The cursor is closed here, so each caller passes a fresh cursor and must not use it
        // again.
        Utils2.closeCursor(cursor);
        return values;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the save and back items are neither created nor delivered to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_mass_event, container, false);
        // Fills the @BindView fields; every view access below depends on this running first.
        ButterKnife.bind(this, root);

        ((AppCompatActivity) requireActivity()).getSupportActionBar()
                .setTitle(eventUid != null ? R.string.title_activity_edit_event : R.string.title_activity_new_event);

        // Built from EventType2.values(), which keeps spinner positions and enum ordinals aligned
        // for getSelectedEventType and the setSelection below.
        eventType.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item, EventType2.values()));
        eventType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs on every selection, including the one the spinner reports after
                // setSelection when an event is edited.
                updateFieldVisibility(getSelectedEventType());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Suggestions come from earlier mass events.
        vaccination.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item,
                readColumn(eventAdapter.getVaccines(), "vaccination")));
        name.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item,
                readColumn(eventAdapter.getOtherNames(), "name")));

        // Tapping the date field opens the picker.
        date.setOnClickListener(this::showDatePicker);

        if (eventUid != null) {
            Cursor cursor = eventAdapter.getMassEvent(eventUid);
            // A null cursor means no row for the uid; the whole form is hidden and a warning is
            // shown.
            if (cursor == null) {
                root.setVisibility(View.GONE);
                Utils2.showWarningToast(getString(R.string.event_nolonger_exists));
            } else {
                MassEvent event = eventAdapter.buildModelInstance(cursor);
                Utils2.closeCursor(cursor);
                date.setText(event.getDate());
                notes.setText(event.getNotes());
                vaccination.setText(event.getVaccination());
                name.setText(event.getName());
                // saveEvent stores the type as type.name(), so valueOf maps it back; text that is
                // not a constant name throws IllegalArgumentException.
                EventType2 type = EventType2.valueOf(event.getType());
                eventType.setSelection(type.ordinal());
                // Called directly so the right fields show at once, before the spinner reports the
                // selection.
                updateFieldVisibility(type);
            }
        }
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than these two go to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_save:
                saveEvent();
                return true;
            case android.R.id.home:
                // The up arrow leaves without saving.
                closeScreen();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
