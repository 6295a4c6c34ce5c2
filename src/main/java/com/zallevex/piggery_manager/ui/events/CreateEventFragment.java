/*
 * A form for recording a husbandry event against one pig, whose uid arrives as the "pigUid" intent
 * extra, or for editing an existing event when eventUid is set. Picking an entry in the event-type
 * spinner shows that type's section, hides the others and pre-fills dates, the father tag and the
 * litter number from earlier records. Saving validates only the fields that matter for the chosen
 * type. It then either inserts a new event, possibly with piglet records, a pig weight update and
 * a stage change, or rewrites the stored event's columns. One Calendar is shared by all four date
 * pickers, and the piglet rows live in parentLinearLayout ahead of its last child, which always
 * stays at the end.
 */
package com.zallevex.piggery_manager.ui.events;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.ActiveFarm;
import model.EventModel;
import model.PigModel;

import app.util.Utils2;
import app.util.FieldTextWatcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.db.cursor_adaptors.EventTypeAdapter;
import com.zallevex.piggery_manager.db.cursor_adaptors.FatherTagCursorAdapter;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import enums.AnimalSource;
import enums.EventType;
import enums.Gender;
import enums.SyncStatus;

/**
 * The event type, the piglet rows and eventUid together decide which views are shown, which fields
 * are required and whether saving inserts or updates. Every bound view is available only after
 * ButterKnife.bind in onCreateView, so no method touching them may run before that.
 */
public class CreateEventFragment extends Fragment implements View.OnClickListener {
    @BindView(R.id.add_field_button)
    Button addFieldButton;
    @BindView(R.id.empty_view)
    TextView textView;
    @BindView(R.id.date)
    TextInputEditText date;
    @BindView(R.id.name)
    AutoCompleteTextView name;
    @BindView(R.id.notes)
    TextInputEditText notes;
    @BindView(R.id.symptoms)
    TextInputEditText symptoms;
    @BindView(R.id.diagnosis)
    TextInputEditText diagnosis;
    @BindView(R.id.vaccination)
    AutoCompleteTextView vaccination;
    @BindView(R.id.kidsTotal)
    TextInputEditText kidsTotal;
    @BindView(R.id.vaccinatedLayout)
    LinearLayout vaccinatedLayout;
    @BindView(R.id.treatedLayout)
    LinearLayout treatedLayout;
    @BindView(R.id.givesBirthLayout)
    LinearLayout givesBirthLayout;
    @BindView(R.id.otherLayout)
    LinearLayout otherLayout;
    @BindView(R.id.weighedLayout)
    LinearLayout weighedLayout;
    @BindView(R.id.nameOfTechnician)
    AutoCompleteTextView nameOfTechnician;
    @BindView(R.id.semen)
    AutoCompleteTextView semen;
    @BindView(R.id.treatedBy)
    AutoCompleteTextView treatedBy;
    @BindView(R.id.inserminatedLayout)
    LinearLayout inserminatedLayout;
    @BindView(R.id.dateLayout)
    TextInputLayout dateLayout;
    @BindView(R.id.calfTagNo)
    TextInputEditText calfTagNo;
    @BindView(R.id.weighedResult)
    TextInputEditText weighedResult;
    @BindView(R.id.serviceDate)
    TextInputEditText serviceDate;
    @BindView(R.id.deliveryDate)
    TextInputEditText deliveryDate;
    @BindView(R.id.pregnantLayout)
    LinearLayout pregnantLayout;
    @BindView(R.id.tvStage)
    TextView tvStage;
    @BindView(R.id.litterNo)
    TextInputEditText litterNo;
    @BindView(R.id.litterNoLayout)
    TextInputLayout litterNoLayout;
    @BindView(R.id.fatherTag)
    AutoCompleteTextView fatherTag;
    @BindView(R.id.fatherTagLayout)
    TextInputLayout fatherTagLayout;

    /**
     * eventUid being null means a new event is being created, and every branch that differs
     * between creating and editing tests it. pigUid is read from the launching intent in
     * onCreateView and names the pig the event belongs to.
     */
    String eventUid, pigUid;
    @BindView(R.id.kidsTotalLayout)
    TextInputLayout kidsTotalLayout;
    @BindView(R.id.eventType)
    Spinner eventType;
    @BindView(R.id.diagnosisLayout)
    TextInputLayout diagnosisLayout;
    @BindView(R.id.treatedByLayout)
    TextInputLayout treatedByLayout;
    @BindView(R.id.vaccinationLayout)
    TextInputLayout vaccinationLayout;
    @BindView(R.id.calfTagNoLayout)
    TextInputLayout calfTagNoLayout;
    @BindView(R.id.weighedResultLayout)
    TextInputLayout weighedResultLayout;
    @BindView(R.id.serviceDateLayout)
    TextInputLayout serviceDateLayout;
    @BindView(R.id.deliveryDateLayout)
    TextInputLayout deliveryDateLayout;
    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;
    @BindView(R.id.piglet_warning)
    TextView piglet_warning;
    @BindView(R.id.child_linear_layout)
    LinearLayout parentLinearLayout;
    @BindView(R.id.tvRow)
    TableRow tvRow;
    @BindView(R.id.symptomsLayout)
    TextInputLayout symptomsLayout;
    @BindView(R.id.nameOfTechnicianLayout)
    TextInputLayout nameOfTechnicianLayout;
    @BindView(R.id.semenLayout)
    TextInputLayout semenLayout;
    @BindView(R.id.returnDate)
    TextInputEditText returnDate;
    @BindView(R.id.returnDateLayout)
    TextInputLayout returnDateLayout;
    /**
     * One Calendar serves all four date pickers as both their starting date and their scratch
     * space; setFieldToCalendar resets it to the current time after each pick.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Both adapters come from getInstance, and every method here that reads or writes event or pig
     * rows reuses these two fields, except insertEvent, which fetches its own PigAdapter.
     */
    private EventAdapter eventAdapter = EventAdapter.getInstance();
    private PigAdapter pigAdapter = PigAdapter.getInstance();

    public CreateEventFragment() {

    }

    /**
     * An activity started with ACTION_INSERT_OR_EDIT is finished with RESULT_OK so its caller
     * learns it ended; when the fragment is hosted any other way, only the fragment's back-stack
     * entry is popped.
     */
    private void closeScreen() {
        String action = requireActivity().getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
    /**
     * Returns the constant's declared name, so validateEventType can test for "NONE" by text and
     * not by reference.
     */
    private String eventTypeName(EventType eventType) {
        return eventType.name();
    }

    /**
     * Converts a stored type string back to an enum constant by fixed position in
     * EventType.values(). Any string not listed falls through to position 13, so this stays
     * correct only while the enum keeps that declaration order.
     */
    private EventType parseEventType(String value) {
        switch (value) {
            case "PREGNANT":
                return EventType.values()[9];
            case "INSEMINATED":
                return EventType.values()[3];
            case "GIVES_BIRTH":
                return EventType.values()[5];
            case "VACCINATED":
                return EventType.values()[8];
            case "TREATED":
                return EventType.values()[2];
            case "DEWORMING":
                return EventType.values()[11];
            case "CASTRATED":
                return EventType.values()[7];
            case "ABORTED_PREGNANCY":
                return EventType.values()[10];
            case "WEANED":
                return EventType.values()[6];
            case "DRY_OFF":
                return EventType.values()[1];
            case "HOOF_TRIMMING":
                return EventType.values()[12];
            case "WEIGHED":
                return EventType.values()[4];
            case "NONE":
                return EventType.values()[0];
            default:
                return EventType.values()[13];
        }
    }
    /**
     * Walks every spinner item and keeps the last index whose item equals the parsed type. When
     * nothing matches it returns 0, which selects the first entry.
     */
    private int findSpinnerPosition(Spinner spinner, String customName) {
        int position = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseEventType(customName))) {
                position = i;
            }
        }
        return  position;
    }


    /**
     * Reads the spinner's position straight into EventType.values(), so it relies on the spinner
     * listing exactly the enum constants in declaration order; onActivityCreated builds the
     * adapter from EventType.values() for this reason.
     */
    private EventType getSelectedEventType() {
        EventType[] eventTypes = EventType.values();
        int selectedIndex = eventType.getSelectedItemPosition();
        return eventTypes[selectedIndex];
    }

    /**
     * Each branch shows its own section and hides every other one, so switching types never leaves
     * two sections visible at once. fatherTagLayout is a TextInputLayout, which extends
     * LinearLayout, so it goes through the same show and hide helpers.
     */
    private void updateFieldVisibility(EventType eventType) {
        switch (eventType) {
            case TREATED:
                showLayout(treatedLayout);
                hideLayout(givesBirthLayout);
                hideLayout(inserminatedLayout);
                hideLayout(vaccinatedLayout);
                hideLayout(weighedLayout);
                hideLayout(otherLayout);
                hideLayout(pregnantLayout);
                hideLayout(fatherTagLayout);
                break;
            case GIVES_BIRTH:
                showLayout(givesBirthLayout);
                // The father tag section is shared by the birth and pregnancy branches, so both
                // show it and every other branch hides it.
                showLayout(fatherTagLayout);
                hideLayout(treatedLayout);
                hideLayout(vaccinatedLayout);
                hideLayout(weighedLayout);
                hideLayout(inserminatedLayout);
                hideLayout(otherLayout);
                hideLayout(pregnantLayout);

                // The latest service record pre-fills the father tag only when that service
                // happened at most 130 days ago. For example, a service 90 days back fills in its
                // semen value, while one 140 days back leaves the field as it was.
                Cursor c = eventAdapter.getLatestServiceRecord(pigUid);
                if (c != null) {
                    String date = c.getString(c.getColumnIndexOrThrow("date"));
                    String semen = c.getString(c.getColumnIndexOrThrow("semen"));
                    if (Utils2.daysSince(date) <= 130) {
                        fatherTag.setText(semen);
                    }
                }
                Utils2.closeCursor(c);

                // The pregnancy record runs after the service record, so when both are recent its
                // non-blank father_tag replaces the semen value set just above.
                Cursor pregnancyRecord = eventAdapter.getLatestPregnancyRecord(pigUid);
                if (pregnancyRecord != null) {
                    String date = pregnancyRecord.getString(pregnancyRecord.getColumnIndexOrThrow("date"));
                    String semen = pregnancyRecord.getString(pregnancyRecord.getColumnIndexOrThrow("father_tag"));
                    if (Utils2.daysSince(date) <= 130 && !Utils2.isBlank(semen)) {
                        fatherTag.setText(semen);
                    }
                }
                Utils2.closeCursor(pregnancyRecord);
                // The litter number is built as the mother's tag, a slash, then the next litter
                // count. For example, tag "S12" with a next litter of 3 gives "S12/3". When the
                // pig row is missing, the field is left untouched.
                Cursor pigCursor = pigAdapter.getPig(pigUid);
                int litterNumber = eventAdapter.getNextLitterNo(pigUid);
                if (pigCursor != null) {
                    litterNo.setText(pigCursor.getString(pigCursor.getColumnIndexOrThrow("tag_no")) + "/" + litterNumber);
                    Utils2.closeCursor(pigCursor);
                }else {
                    Utils2.closeCursor(pigCursor);
                }
                break;
            case OTHER:
                showLayout(otherLayout);
                hideLayout(vaccinatedLayout);
                hideLayout(treatedLayout);
                hideLayout(givesBirthLayout);
                hideLayout(weighedLayout);
                hideLayout(inserminatedLayout);
                hideLayout(pregnantLayout);
                hideLayout(fatherTagLayout);
                break;
            case VACCINATED:
            case DEWORMING:
                showLayout(vaccinatedLayout);
                hideLayout(treatedLayout);
                hideLayout(givesBirthLayout);
                hideLayout(weighedLayout);
                hideLayout(inserminatedLayout);
                hideLayout(otherLayout);
                hideLayout(pregnantLayout);
                hideLayout(fatherTagLayout);
                break;
            case INSEMINATED:
                showLayout(inserminatedLayout);
                hideLayout(treatedLayout);
                hideLayout(vaccinatedLayout);
                hideLayout(weighedLayout);
                hideLayout(givesBirthLayout);
                hideLayout(otherLayout);
                hideLayout(pregnantLayout);
                hideLayout(fatherTagLayout);
                break;
            case WEIGHED:
                showLayout(weighedLayout);
                hideLayout(treatedLayout);
                hideLayout(vaccinatedLayout);
                hideLayout(givesBirthLayout);
                hideLayout(inserminatedLayout);
                hideLayout(otherLayout);
                hideLayout(pregnantLayout);
                hideLayout(fatherTagLayout);
                break;

            case PREGNANT:
                showLayout(pregnantLayout);
                showLayout(fatherTagLayout);
                hideLayout(otherLayout);
                hideLayout(vaccinatedLayout);
                hideLayout(treatedLayout);
                hideLayout(givesBirthLayout);
                hideLayout(weighedLayout);
                hideLayout(inserminatedLayout);

                // For a pregnancy, the father tag is pre-filled from the latest service record
                // with the same 130-day limit used for births. No pregnancy record is consulted
                // here.
                Cursor cursor = eventAdapter.getLatestServiceRecord(pigUid);
                if (cursor != null) {
                    String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                    String semen = cursor.getString(cursor.getColumnIndexOrThrow("semen"));
                    if (Utils2.daysSince(date) <= 130) {
                        fatherTag.setText(semen);
                    }
                }
                Utils2.closeCursor(cursor);
                break;
            // Types without a section of their own, such as "NONE", hide every optional section
            // and leave only the common fields.
            default:
                hideLayout(otherLayout);
                hideLayout(vaccinatedLayout);
                hideLayout(treatedLayout);
                hideLayout(givesBirthLayout);
                hideLayout(weighedLayout);
                hideLayout(inserminatedLayout);
                hideLayout(pregnantLayout);
                hideLayout(fatherTagLayout);
                break;
        }
    }
    /**
     * GONE also removes the section from layout measurement, so hidden sections take up no space
     * in the form.
     */
    private void hideLayout(LinearLayout layout) {
        layout.setVisibility(View.GONE);
    }

    /**
     * Appends one piglet row holding a tag field, a gender spinner and a delete button, then
     * refreshes the button label and kidsTotal. kidsTotal always equals the number of rows.
     */
    @OnClick(R.id.add_field_button)
    public void onAddField(final View view) {
        // Once the farm holds 25 or more pigs and the web subscription is not active, the
        // subscription dialog is shown and no row is added.
        if (WalletApplication.getTotalPigCount() >= 25 && !WalletApplication.isSubscriptionWebActive()) {
            WalletApplication.showSubscriptionDialog(requireContext());
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) WalletApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent and attached below, so its layout parameters
            // come from addView.
            final View childView = layoutInflater.inflate(R.layout.add_child, null);
            childView.findViewById(R.id.delete_button).setOnClickListener(this::removeChildRow);

            EditText nameField = childView.findViewById(R.id.name);
            // Marks the tag field with "*" as soon as its trimmed text becomes blank and clears
            // the mark once text is typed. validateKidEntries repeats this check when saving.
            nameField.addTextChangedListener(new FieldTextWatcher(nameField) {
                @Override
                public void onTextChanged(EditText editText, String text) {
                    nameField.setError(Utils2.isBlank(Utils2.getTrimmedText(editText)) ? "*" : null);
                }
            });

            // The placeholder entry, compared here in lower case as "gender *", is shown in the
            // accent colour with an error mark. Any real choice clears the mark and switches to
            // the primary colour.
            final Spinner gender = childView.findViewById(R.id.gender);
            gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String strName = gender.getSelectedItem().toString().toLowerCase();
                    if (gender.getSelectedView() != null) {
                        TextView errorText = (TextView) gender.getSelectedView();
                        if (strName.equals("gender *")) {
                            errorText.setError("");
                            errorText.setTextColor(getResources().getColor(R.color.theme_accent));
                        } else {
                            errorText.setError(null);
                            errorText.setTextColor(getResources().getColor(R.color.theme_primary));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });
            // Inserting at childCount - 1 keeps the container's fixed last child at the bottom, so
            // rows always occupy indexes 0 to childCount - 2.
            parentLinearLayout.addView(childView, parentLinearLayout.getChildCount() - 1);
            // The number of rows is the child count minus the fixed last child. For example, two
            // rows give three children, so kidsTotal shows "2".
            if (parentLinearLayout.getChildCount() == 1) {
                addFieldButton.setText(getString(R.string.register_piglet));
                kidsTotal.setText("");
            } else {
                addFieldButton.setText(getString(R.string.add_another));
                kidsTotal.setText("" + (parentLinearLayout.getChildCount() - 1));
            }
        }
    }
    /**
     * Removes the view that directly contains the delete button, then applies the same label and
     * kidsTotal rules as onAddField. When only the fixed child remains, kidsTotal is cleared and
     * the button returns to its first label.
     */
    private void removeChildRow(View view) {
        parentLinearLayout.removeView((View) view.getParent());
        if (parentLinearLayout.getChildCount() == 1) {
            addFieldButton.setText(getString(R.string.register_piglet));
            kidsTotal.setText("");
        } else {
            addFieldButton.setText(getString(R.string.add_another));
            kidsTotal.setText("" + (parentLinearLayout.getChildCount() - 1));
        }
    }
    /**
     * Makes a section visible again, so the fields inside it count as visible in validateField.
     */
    private void showLayout(LinearLayout layout) {
        layout.setVisibility(View.VISIBLE);
    }
    /**
     * Writes the shared calendar as zero-padded year-month-day using the US locale, clears any
     * error on the field, then resets the calendar to now. Because of that reset, the next picker
     * opens on today and not on the date just picked.
     */
    private void setFieldToCalendar(TextInputEditText dateField) {
        dateField.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
        dateField.setError(null);
        calendar.setTime(new Date());
    }

    /**
     * Derives the expected delivery date as the service date plus the gestation period from
     * WalletApplication, read as a whole number of days. For example, with a period of 114 and a
     * service 10 days ago, the delivery date is 104 days from today.
     */
    private void updateDeliveryDate() {
        String dateStr = Utils2.getTrimmedText(serviceDate);
        long days = Utils2.daysSince(dateStr);
        // Once more days have passed since the service than the gestation period allows, no
        // delivery date is predicted and the overdue label is shown instead.
        if (days > Integer.parseInt(WalletApplication.getGestationPeriod())) {
            deliveryDate.setText(null);
            textView.setText(getString(R.string.label_overdue_service_date));
        } else {
            textView.setText(getString(R.string.label_okay_service_date));
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                Calendar calendar = Calendar.getInstance();
                Date date = dateFormat.parse(dateStr);
                calendar.setTime(Objects.requireNonNull(date));
                calendar.add(Calendar.DATE, Integer.parseInt(WalletApplication.getGestationPeriod()));
                deliveryDate.setText(dateFormat.format(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * DatePicker reports months counting from zero, the same as Calendar.MONTH, so the values are
     * stored without adjustment.
     */
    private void onDateChosen(final DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setFieldToCalendar(date);
        // Changing the event date also recomputes the return date from it, so the return date
        // follows the event date unless the user picks one afterwards.
        updateReturnDate();
    }
    private void clearReturnDate(DialogInterface dialog, int which) {
        returnDate.setText("");
    }
    /**
     * The return-date picker sets no maximum date, so future dates are allowed. Its neutral button
     * empties the field without calling the listener.
     */
    private void showReturnDatePicker(final DatePickerDialog.OnDateSetListener listener, final View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                DatePickerDialog.THEME_HOLO_LIGHT, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear),
                (dialog, which) -> clearReturnDate(dialog, which));
        datePickerDialog.show();
    }
    /**
     * The event-date picker caps the selectable date at the current moment, so no event can be
     * dated in the future. It has no clear button, because the date field is required.
     */
    private void showDatePicker(final DatePickerDialog.OnDateSetListener listener, final View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                DatePickerDialog.THEME_HOLO_LIGHT, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }
    /**
     * A newly chosen service date immediately recomputes the delivery date and the overdue label.
     */
    private void onServiceDateChosen(final DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setFieldToCalendar(serviceDate);
        updateDeliveryDate();
    }
    private void clearServiceDate(DialogInterface dialog, int which) {
        serviceDate.setText("");
    }
    /**
     * The service date is limited to today or earlier, like the event date, but can be cleared
     * through the neutral button.
     */
    private void showServiceDatePicker(final DatePickerDialog.OnDateSetListener listener, final View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                DatePickerDialog.THEME_HOLO_LIGHT, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear),
                (dialog, which) -> clearServiceDate(dialog, which));
        datePickerDialog.show();
    }
    /**
     * Picking a delivery date by hand overwrites the computed value and does not trigger any
     * further recalculation.
     */
    private void onDeliveryDateChosen(final DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setFieldToCalendar(deliveryDate);
    }
    private void clearDeliveryDate(DialogInterface dialog, int which) {
        deliveryDate.setText("");
    }
    /**
     * The delivery picker allows future dates, since an expected delivery normally lies ahead, and
     * offers a clear button.
     */
    private void showDeliveryDatePicker(final DatePickerDialog.OnDateSetListener listener, final View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                DatePickerDialog.THEME_HOLO_LIGHT, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear),
                (dialog, which) -> clearDeliveryDate(dialog, which));
        datePickerDialog.show();
    }
    /**
     * The return date is stored exactly as picked; nothing else is recomputed from it.
     */
    private void onReturnDateChosen(final DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setFieldToCalendar(returnDate);
    }
    public static CreateEventFragment newInstance() {
        return new CreateEventFragment();
    }
    /**
     * Reads every field as trimmed text, validates them, stops with a warning toast when the
     * chosen type's required fields are missing, and otherwise passes everything to insertEvent.
     */
    private void saveEvent() {
        EventType type = null;
        String date_ = Utils2.getTrimmedText(date);
        String notes_ = Utils2.getTrimmedText(notes);
        String semen_ = Utils2.getTrimmedText(semen);
        String nameOfTechnician_ = Utils2.getTrimmedText(nameOfTechnician);
        String serviceDate_ = Utils2.getTrimmedText(serviceDate);
        String deliveryDate_ = Utils2.getTrimmedText(deliveryDate);
        String returnDate_ = Utils2.getTrimmedText(returnDate);
        String symptoms_ = Utils2.getTrimmedText(symptoms);
        String diagnosis_ = Utils2.getTrimmedText(diagnosis);
        String treatedBy_ = Utils2.getTrimmedText(treatedBy);
        String vaccination_ = Utils2.getTrimmedText(vaccination);
        String calfTagNo_ = Utils2.getTrimmedText(calfTagNo);
        String kidsTotal_ = Utils2.getTrimmedText(kidsTotal);
        String name_ = Utils2.getTrimmedText(name);
        String fatherTag_ = Utils2.getTrimmedText(fatherTag);
        String litterNo_ = Utils2.getTrimmedText(litterNo);
        String weighedResult_ = Utils2.getTrimmedText(weighedResult);
        Context context = getContext();
        // Each validation below runs before any result is checked, so every visible empty field
        // gets its error in a single save attempt, not just the first one found.
        type = getSelectedEventType();
        // Kid rows are validated only for a new birth event; for every other type, or in edit
        // mode, this result is true.
        boolean eventsKidsValid = validateKidEntries(type.name());
        boolean isDateValid = validateField(date, dateLayout);
        boolean isSemenValid = validateField(semen, semenLayout);
        boolean isNameOfTechnicianValid = validateField(nameOfTechnician, nameOfTechnicianLayout);
        boolean isDiagnosisValid = validateField(diagnosis, diagnosisLayout);
        boolean isTreatedByValid = validateField(treatedBy, treatedByLayout);
        boolean isVaccinationValid = validateField(vaccination, vaccinationLayout);
        boolean isAmountValid = validateField(weighedResult, weighedResultLayout);
        boolean isNameValid = validateField(name, nameLayout);
        boolean isEventTypeValid = validateEventType(type);
        boolean isKidsTotalValid = validateField(kidsTotal, kidsTotalLayout);
        // The event date and a real event type are required for every type. The switch then adds
        // the fields each type needs, and any type not listed needs only these two.
        boolean isValid = isDateValid && isEventTypeValid;
        // Only the results that belong to the chosen type are consulted. validateField checks the
        // layout's own visibility flag and not its parent section's, so fields inside hidden
        // sections still run through validation, and their results are simply ignored here.
        switch (type) {
            case TREATED:
                if (isValid && isDiagnosisValid && isTreatedByValid) {

                }else {
                    Utils2.showWarningToast(getString(R.string.title_fill_required));
                    return;
                }
                break;
            case INSEMINATED:
                if (isValid && isSemenValid && isNameOfTechnicianValid) {

                }else {
                    Utils2.showWarningToast(getString(R.string.title_fill_required));
                    return;
                }
                break;
            case GIVES_BIRTH:
                if (isValid && isKidsTotalValid && eventsKidsValid) {

                }else {
                    Utils2.showWarningToast(getString(R.string.title_fill_required));
                    return;
                }
                break;
            case VACCINATED:
            case DEWORMING:
                if (isValid && isVaccinationValid) {

                }else {
                    Utils2.showWarningToast(getString(R.string.title_fill_required));
                    return;
                }
                break;
            case WEIGHED:
                if (isValid && isAmountValid) {

                }else {
                    Utils2.showWarningToast(getString(R.string.title_fill_required));
                    return;
                }
                break;
            case OTHER:
                if (isValid && isNameValid) {

                }else {
                    Utils2.showWarningToast(getString(R.string.title_fill_required));
                    return;
                }
                break;
            default:
                if (!isValid) {
                    Utils2.showWarningToast(getString(R.string.title_fill_required));
                    return;
                }
        }
        // kidNameEntries stays null for all types except a birth, and insertEvent reads it only in
        // the GIVES_BIRTH branch.
        List<Map<String, String>> kidNameEntries = null;
        if (type == EventType.GIVES_BIRTH) {
            kidNameEntries = collectKidEntries(type.name());
        }
        insertEvent(pigUid, name_, date_, type, notes_, semen_, nameOfTechnician_, symptoms_, diagnosis_, treatedBy_, vaccination_, calfTagNo_, weighedResult_, context, kidsTotal_, serviceDate_, deliveryDate_, kidNameEntries, fatherTag_, litterNo_, returnDate_);
    }

    /**
     * Chooses between updating and inserting based on eventUid. For a new event it builds an
     * EventModel from the common fields plus the chosen type's fields, writes any related pig
     * rows, stores the event, adjusts the pig's stage and closes the activity. Any exception,
     * including failed number parsing, ends in the generic warning toast.
     */
    private void insertEvent(String pigUid, String name_, String date_, EventType type, String notes_, String semen_, String nameOfTechnician_, String symptoms_, String diagnosis_, String treatedBy_, String vaccination_, String calfTagNo_, String weighedResult_, Context context, String kidsTotal_, String serviceDate_, String deliveryDate_, List<Map<String, String>> kidNameEntries, String fatherTag_, String litterNo_, String returnDate_) {
        try {
            if (eventUid != null) {
                updateExistingEvent(pigUid, name_, date_, type, notes_, semen_, nameOfTechnician_, symptoms_, diagnosis_, treatedBy_, vaccination_, calfTagNo_, weighedResult_, context, kidsTotal_, serviceDate_, deliveryDate_, fatherTag_, litterNo_, returnDate_);
            } else {
                PigAdapter pigAdapter = PigAdapter.getInstance();
                Cursor cursor = pigAdapter.getPig(pigUid);
                // The event carries a full model of its pig, built from a fresh cursor that is
                // closed straight after use.
                EventModel eventModel = new EventModel();
                eventModel.setPig(pigAdapter.buildModelInstance(cursor));
                Utils2.closeCursor(cursor);
                eventModel.setDate(date_);
                eventModel.setNotes(notes_);
                eventModel.setType(type.name());
                // The weight defaults to 0.0 so that every type other than WEIGHED stores a
                // defined value.
                eventModel.setWeighedResult(0.0f);
                eventModel.setSyncStatus(SyncStatus.NOT_SYNCED.name());
                switch (type) {
                    case TREATED:
                        eventModel.setSymptoms(symptoms_);
                        eventModel.setDiagnosis(diagnosis_);
                        eventModel.setTreatedBy(treatedBy_);
                        break;
                    case INSEMINATED:
                        eventModel.setSemen(semen_);
                        eventModel.setTechnicianName(nameOfTechnician_);
                        eventModel.setReturnDate(returnDate_);
                        break;
                    // A weighing also copies the same parsed value into the pig's own "weight"
                    // column, so the pig record reflects the latest measurement. Text that is not
                    // a number raises an exception that the outer catch turns into a toast.
                    case WEIGHED:
                        eventModel.setWeighedResult(Float.parseFloat(weighedResult_));
                        ContentValues weightCV = new ContentValues();
                        weightCV.put("weight", Float.parseFloat(weighedResult_));
                        pigAdapter.updateRecord(pigUid, weightCV);
                        break;
                    // Registers every piglet row as a new pig before the birth event itself is
                    // stored. Each piglet takes the event date as its birth and farm-entry dates,
                    // the mother's tag and breed, the father tag, the litter number and a stage
                    // derived from its sex.
                    case GIVES_BIRTH:
                        Cursor animal = pigAdapter.getPig(pigUid);
                        BreedAdapter breedAdapter = BreedAdapter.getInstance();
                        StringBuilder cattleTags = new StringBuilder();
                        // calf_tag_no collects each piglet tag followed by a comma. For example,
                        // rows "P1" and "P2" produce "P1,P2,".
                        cattleTags.append("");
                        if (kidNameEntries.size() > 0) {
                            Iterator<Map<String, String>> nameEntries = kidNameEntries.iterator();
                            while (nameEntries.hasNext()) {
                                Map<String, String> entry = nameEntries.next();
                                String kidName = entry.get("tag");
                                // The gender is the spinner's raw text converted to upper case, so
                                // a spinner entry of "Female" turns into "FEMALE" and matches the
                                // check further down.
                                String kidGender = entry.get("gender").toUpperCase();
                                cattleTags.append(kidName);
                                PigModel pigModel = new PigModel();
                                pigModel.setTagNo(kidName);
                                pigModel.setName(kidName);
                                pigModel.setDateOfBirth(date_);
                                pigModel.setFarmEntryDate(date_);
                                pigModel.setGender(kidGender);
                                pigModel.setAddCase(AnimalSource.BORN.name());
                                pigModel.setLitterNo(litterNo_);
                                pigModel.setFatherTag(fatherTag_);
                                if (animal != null) {
                                    pigModel.setMotherTag(animal.getString(animal.getColumnIndexOrThrow("tag_no")));
                                    String breedId = animal.getString(animal.getColumnIndexOrThrow("breed_id"));
                                    // The breed is copied only when the mother has a breed id that
                                    // is neither blank nor the literal "default".
                                    if (!Utils2.isBlank(breedId) && !"default".equals(breedId)) {
                                        Cursor breedCursor = breedAdapter.getBreed(breedId);
                                        if (breedCursor != null) {
                                            pigModel.setBreed(breedAdapter.buildModelInstance(breedCursor));
                                        }
                                        Utils2.closeCursor(breedCursor);
                                    }
                                }
                                pigModel.setFarmId(ActiveFarm.getId());
                                // When the stage cannot be derived from the date and sex, the
                                // piglet falls back to the "piglet" stage.
                                try {
                                    pigModel.setStage(Utils2.getStageForSex(date_, kidGender));
                                } catch (ParseException e) {
                                    pigModel.setStage("piglet");
                                    e.printStackTrace();
                                }
                                pigModel.setStatus("active");
                                pigModel.setNotes("Registered via birth event (" + date_ + ")");
                                // Female piglets start with the second stage "non_lactating",
                                // which the stage logic in updatePigStage and onActivityCreated
                                // expects to find on females.
                                if (kidGender.equals("FEMALE")) {
                                    pigModel.setSecondStage("non_lactating");
                                }
                                pigAdapter.addRecord(pigModel, DatabaseAdapter.UpdateMethod.insert);
                                cattleTags.append(",");
                            }
                        }
                        Utils2.closeCursor(animal);
                        eventModel.setCalfTagNo(cattleTags.toString());
                        eventModel.setFatherTag(fatherTag_);
                        eventModel.setLitterNo(litterNo_);
                        // kidsTotal_ must be a whole number here. validateField only ensured it
                        // was not blank, so other text raises an exception that ends in the
                        // warning toast.
                        eventModel.setKidsTotal(Integer.parseInt(kidsTotal_));
                        break;
                    case VACCINATED:
                    case DEWORMING:
                        eventModel.setVaccination(vaccination_);
                        break;
                    case OTHER:
                        eventModel.setName(name_);
                        break;
                    case PREGNANT:
                        eventModel.setServiceDate(serviceDate_);
                        eventModel.setDeliveryDate(deliveryDate_);
                        eventModel.setFatherTag(fatherTag_);
                        break;
                }
                // The event is tied to the farm that is active at save time, the same farm given
                // to any piglets created above.
                eventModel.setFarmId(ActiveFarm.getId());
                eventAdapter.addRecord(eventModel, DatabaseAdapter.UpdateMethod.insert);
                // The stage update runs after the event insert and re-reads the pig, so it sees
                // any weight written in the WEIGHED branch.
                updatePigStage(pigUid, type);
                requireActivity().finish();
                Utils2.showSuccessToast(getString(R.string.title_event_created));
            }
        } catch (Exception ex) {
            // The toast uses the context captured at the start of saveEvent, because the fragment
            // may already be detached when a failure reaches this point.
            Utils2.showWarningToast(context.getString(R.string.something_wrong));
        }
    }

    /**
     * Updates the stored event in place. Edits of an event that has already been synced are
     * refused unless the user holds editRecordsPermission, and the refusal message names that
     * permission.
     */
    private void updateExistingEvent(String pigUid, String name_, String date_, EventType type, String notes_, String semen_, String nameOfTechnician_, String symptoms_, String diagnosis_, String treatedBy_, String vaccination_, String calfTagNo_, String weighedResult_, Context context, String kidsTotal_, String serviceDate_, String deliveryDate_, String fatherTag_, String litterNo_, String returnDate_) {
        if (eventAdapter.isSynced(eventUid) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermission)) {
            Utils2.showWarningToast(context.getString(R.string.not_allowed) + WalletApplication.editRecordsPermission + getString(R.string.ask_farm_owner));
        } else {
            // Date, type and notes are always rewritten. Only the chosen type's own columns
            // follow, so columns belonging to other types keep whatever values they had.
            ContentValues contentValues = new ContentValues();
            contentValues.put("date", date_);
            contentValues.put("type", type.name());
            contentValues.put("notes", notes_);
            switch (type) {
                case TREATED:
                    contentValues.put("symptoms", symptoms_);
                    contentValues.put("diagnosis", diagnosis_);
                    contentValues.put("treated_by", treatedBy_);
                    break;
                case INSEMINATED:
                    contentValues.put("semen", semen_);
                    contentValues.put("name_of_technician", nameOfTechnician_);
                    contentValues.put("return_date", returnDate_);
                    break;
                case WEIGHED:
                    contentValues.put("weighed_result", Double.parseDouble(weighedResult_));
                    break;
                // Editing a birth rewrites its summary columns only. No pig rows are added or
                // removed, which is why the piglet rows are hidden in edit mode.
                case GIVES_BIRTH:
                    contentValues.put("calf_tag_no", calfTagNo_);
                    contentValues.put("kids_total", Integer.parseInt(kidsTotal_));
                    contentValues.put("father_tag", fatherTag_);
                    contentValues.put("litter_no", litterNo_);
                    break;
                case VACCINATED:
                case DEWORMING:
                    contentValues.put("vaccination", vaccination_);
                    break;
                case OTHER:
                    contentValues.put("name", name_);
                    break;
                case PREGNANT:
                    contentValues.put("service_date", serviceDate_);
                    contentValues.put("delivery_date", deliveryDate_);
                    contentValues.put("father_tag", fatherTag_);
                    break;
            }
            // No stage change follows an edit; only insertEvent calls updatePigStage.
            eventAdapter.updateRecord(eventUid, contentValues);
            requireActivity().finish();
            Utils2.showSuccessToast(getString(R.string.title_event_updated));
        }
    }

    /**
     * Moves the pig's stage and second stage forward according to the event's ordinal. The
     * ordinals used here are the same positions that parseEventType returns for each type name.
     * When no column changes, nothing is written.
     */
    private void updatePigStage(String pigUid, EventType type) {
        Cursor pigCursor = pigAdapter.getPig(pigUid);
        PigModel pigModel = pigAdapter.buildModelInstance(pigCursor);
        ContentValues pigContentValues = new ContentValues();
        switch (type.ordinal()) {
            // Ordinal 3, which parseEventType returns for "INSEMINATED": a weaner becomes a gilt
            // and any other pig becomes a sow.
            case 3:
                if ("weaner".equals(pigModel.getStage())) {
                    pigContentValues.put("stage", "gilt");
                }else {
                    pigContentValues.put("stage", "sow");
                }
                break;
            // Ordinal 5, the position used for "GIVES_BIRTH": the mother becomes a lactating sow
            // whatever her previous stage was.
            case 5:
                pigContentValues.put("stage", "sow");
                pigContentValues.put("second_stage", "lactating");
                break;
            // Ordinal 9, the position used for "PREGNANT": weaners and gilts become gilts, every
            // other pig becomes a sow, and the second stage becomes "pregnant" either way.
            case 9:
                if ("weaner".equals(pigModel.getStage()) || "gilt".equals(pigModel.getStage())) {
                    pigContentValues.put("stage", "gilt");
                }else {
                    pigContentValues.put("stage", "sow");
                }
                pigContentValues.put("second_stage", "pregnant");
                break;
            // Ordinal 1, the position used for "DRY_OFF": the stage always becomes sow. A
            // non-blank second stage of lactating or non_lactating becomes non_lactating, any
            // other non-blank value becomes pregnant, and a blank one is left blank.
            case 1:
                pigContentValues.put("stage", "sow");
                if (!Utils2.isBlank(pigModel.getSecondStage())) {
                    if ("lactating".equals(pigModel.getSecondStage()) || "non_lactating".equals(pigModel.getSecondStage())) {
                        pigContentValues.put("second_stage", "non_lactating");
                    }else {
                        pigContentValues.put("second_stage", "pregnant");
                    }
                }
                break;
            // Ordinal 10, the position used for "ABORTED_PREGNANCY": the same gilt-or-sow rule as
            // for a pregnancy, but the second stage returns to "non_lactating".
            case 10:
                if ("weaner".equals(pigModel.getStage()) || "gilt".equals(pigModel.getStage())) {
                    pigContentValues.put("stage", "gilt");
                }else {
                    pigContentValues.put("stage", "sow");
                }
                pigContentValues.put("second_stage", "non_lactating");
                break;
            // Ordinal 6, the position used for "WEANED", sets the stage to weaner; ordinal 7, the
            // position used for "CASTRATED", sets it to "barrow/stag".
            case 6:
                pigContentValues.put("stage", "weaner");
                break;
            case 7:
                pigContentValues.put("stage", "barrow/stag");
                break;
            default:
                break;
        }
        // An empty ContentValues is skipped, so types that do not affect the stage cause no write
        // at all.
        if (pigContentValues.size() > 0) {
            pigAdapter.updateRecord(pigUid, pigContentValues);
        }
        Utils2.closeCursor(pigCursor);
    }
    /**
     * Fills the return date from the event date through Utils2.getDateAfterDefaultDays and
     * replaces whatever the field held.
     */
    private void updateReturnDate() {
        String eventDate = Utils2.getTrimmedText(date);
        String returnDateValue = Utils2.getDateAfterDefaultDays(eventDate);
        returnDate.setText(returnDateValue);
    }

    /**
     * Checks each piglet row for a tag and a real gender choice, and only for a new birth event.
     * Every row is checked even after a failure, so all bad rows get their error marks at once.
     * Each failure appends "false" to the builder, and the method succeeds only if none was
     * appended.
     */
    private boolean validateKidEntries(String eventType) {
        System.out.println("eventType:============================= " + eventType);
        if (EventType.GIVES_BIRTH.name().equals(eventType) && eventUid == null) {
            int childCount = this.parentLinearLayout.getChildCount();
            // A count of 1 means only the fixed last child exists and there are no rows, which
            // passes here. saveEvent still requires kidsTotal to be filled.
            if (childCount == 1) {
                return true;
            }
            StringBuilder returnValue = new StringBuilder("true");
            Set<String> seenTags = new HashSet<>();
            // Visits indexes 0 to childCount - 2 and skips the fixed last child. For example, four
            // children mean three rows are checked.
            for (int x = 0; x < childCount - 1; x++) {
                View currentChild = parentLinearLayout.getChildAt(x);
                EditText nameField = currentChild.findViewById(R.id.name);
                AdapterView gender = currentChild.findViewById(R.id.gender);
                String strName = nameField.getText().toString();
                String strGender = gender.getSelectedItem().toString();
                if (Utils2.isBlank(strName)) {
                    nameField.setError("*");
                    returnValue.append("false");
                }else {
                    nameField.setError(null);
                    // A tag is rejected when a pig with the trimmed tag already exists or an
                    // earlier row uses the same trimmed tag, both ignoring case.
                    Cursor cursor = pigAdapter.getCattleByTag(strName.trim());
                    // seenTags.add returns false for a repeat, so when rows "P1" and "p1 " are
                    // both entered, the second one is rejected.
                    if (cursor == null && seenTags.add(strName.trim().toLowerCase(Locale.ROOT))) {
                        nameField.setError(null);
                    }else {
                        nameField.setError("Already registered!");
                        returnValue.append("false");
                    }
                    Utils2.closeCursor(cursor);
                }
                // The placeholder gender text is matched regardless of case, and the selected
                // row's view is marked the same way as in onAddField's listener.
                TextView errorText = (TextView) gender.getSelectedView();
                if (strGender.equalsIgnoreCase("gender *")) {
                    errorText.setError("");
                    errorText.setTextColor(getResources().getColor(R.color.theme_accent));
                    returnValue.append("false");
                }else {
                    errorText.setError(null);
                    errorText.setTextColor(getResources().getColor(R.color.theme_primary));
                }
                System.out.println("tag: " + nameField.getText().toString() + ", gender:============================= " + gender.getSelectedItem().toString());
            }
            return !returnValue.toString().contains("false");
        } else {
            return true;
        }
    }
    /**
     * Returns true only for a visible layout whose field holds non-blank text. A hidden layout
     * returns false without touching its error, so callers must consult the result only for fields
     * their type requires.
     */
    private boolean validateField(EditText fieldValue, TextInputLayout fieldLayout) {
        boolean isValid = false;
        // This reads the layout's own visibility flag, so a layout inside a hidden section still
        // counts as visible.
        if (fieldLayout.getVisibility()==View.VISIBLE) {
            if (Utils2.isBlank(fieldValue.getText().toString())) {
                fieldLayout.setError(getString(R.string.required_message));
            } else {
                isValid = true;
                fieldLayout.setError(null);
            }
        }
        return isValid;
    }

    /**
     * Rejects the "NONE" entry by giving the spinner an error background and, when a selected view
     * exists, an error mark on it. Any other type restores the normal background and clears the
     * mark.
     */
    private boolean validateEventType(EventType eventType) {
        boolean valid = true;

        TextView errorText = (TextView) this.eventType.getSelectedView();

        if (eventTypeName(eventType).equals("NONE")) {
            valid = false;
            this.eventType.setBackgroundResource(R.drawable.error_bg_spinner);
            if (errorText != null) {
                errorText.setError(getString(R.string.required_message), null);
                errorText.setTextColor(getResources().getColor(R.color.theme_accent));
            }
        } else {
            this.eventType.setBackgroundResource(R.drawable.spinner_background);
            if (errorText != null) {
                errorText.setError(null);
            }
        }
        return valid;
    }
    /**
     * Shows the required message while the trimmed text is blank and clears it as soon as text
     * appears. This gives live feedback between saves, on top of validateField.
     */
    private void addRequiredWatcher(EditText field, TextInputLayout layout) {
        field.addTextChangedListener(new FieldTextWatcher(field) {
            @Override
            public void onTextChanged(EditText editText, String text) {
                layout.setError(Utils2.isBlank(Utils2.getTrimmedText(editText)) ? getString(R.string.required_message) : null);
            }
        });
    }
    /**
     * Gathers each piglet row's tag and gender spinner text into an ordered map with the keys
     * "tag" and "gender". The list is empty unless this is a new birth event that has rows, and
     * the text is taken untrimmed.
     */
    List<Map<String, String>> collectKidEntries(String eventType) {
        List<Map<String, String>> kidNameEntries = new ArrayList<>();
        if (EventType.GIVES_BIRTH.name().equals(eventType) && eventUid == null) {
            int childCount = this.parentLinearLayout.getChildCount();
            if (childCount == 1) {
                return kidNameEntries;
            }
            // Uses the same index range as validateKidEntries, so each collected entry corresponds
            // to a row that has already been validated.
            for (int x = 0; x < childCount - 1; x++) {
                Map<String, String> kidNameEntry = new LinkedHashMap<>();
                View currentChild = parentLinearLayout.getChildAt(x);
                EditText nameField = currentChild.findViewById(R.id.name);
                AdapterView gender = currentChild.findViewById(R.id.gender);
                String strName = nameField.getText().toString();
                String strGender = gender.getSelectedItem().toString();
                kidNameEntry.put("tag", strName);
                kidNameEntry.put("gender", strGender);
                kidNameEntries.add(kidNameEntry);
            }
        }
        return kidNameEntries;
    }
    /**
     * Sets the action bar title, describes the pig's stage in tvStage, builds the event-type
     * spinner's adapter, and fills the autocomplete lists for semen, technicians, vets, vaccines,
     * event names and father tags.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = WalletApplication.getAppContext();

        AppCompatActivity parentActivity = (AppCompatActivity) requireActivity();
        ActionBar supportActionBar = parentActivity.getSupportActionBar();
        // The title depends only on whether eventUid is set, so editing and creating use different
        // titles.
        int titleRes = eventUid != null ? R.string.title_activity_edit_event : R.string.title_activity_new_event;
        supportActionBar.setTitle(titleRes);
        ArrayList<Integer> eventList = new ArrayList<>();

        // The pig uid is read from the intent again here, not taken from the pigUid field.
        String intentPigUid = requireActivity().getIntent().getStringExtra("pigUid");

        Cursor cursor = pigAdapter.getPig(intentPigUid);
        if (cursor!=null) {
            PigModel pigModel = pigAdapter.buildModelInstance(cursor);
            // For a new event, the gender and current stage choose a list of integers that is
            // passed to EventTypeAdapter along with every EventType value. For an edit, only the
            // stage label is written and the list stays empty.
            if (eventUid==null) {
                if (pigModel.getGender().equals("FEMALE")) {

                    switch (pigModel.getStage()) {
                        case "piglet":
                            eventList.add(1);
                            eventList.add(7);
                            eventList.add(9);
                            eventList.add(10);
                            this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_piglet)));
                            break;
                        case "weaner":
                            eventList.add(6);
                            eventList.add(7);
                            if ("pregnant".equals(pigModel.getSecondStage())) {
                                eventList.add(9);
                            }
                            this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_weaner)));
                            break;

                        default:
                            if ("non_lactating".equals(pigModel.getSecondStage())) {
                                eventList.add(6);
                                eventList.add(7);
                                if ("gilt".equals(pigModel.getStage())) {
                                    this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_gilt)));
                                }else {
                                    this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_non_lactating_pig)));
                                }
                            }else if ("pregnant".equals(pigModel.getSecondStage())) {
                                eventList.add(6);
                                eventList.add(7);
                                this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_pregnant)));
                            }else {
                                eventList.add(6);
                                eventList.add(7);
                                this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_lactating_pig)));
                            }
                            break;
                    }

                }else {
                    if ("piglet".equals(pigModel.getStage())) {
                        eventList.add(1);
                        eventList.add(3);
                        eventList.add(5);
                        eventList.add(9);
                        eventList.add(10);
                        this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_male_piglet)));
                    } else if ("barrow/stag".equals(pigModel.getStage())) {
                        eventList.add(1);
                        eventList.add(3);
                        eventList.add(5);
                        eventList.add(7);
                        eventList.add(9);
                        eventList.add(10);
                        this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_male_castrated_pig)));
                    } else if ("weaner".equals(pigModel.getStage())) {
                        eventList.add(1);
                        eventList.add(3);
                        eventList.add(5);
                        eventList.add(6);
                        eventList.add(9);
                        eventList.add(10);
                        this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_male_waener)));
                    } else {
                        eventList.add(1);
                        eventList.add(3);
                        eventList.add(5);
                        eventList.add(6);
                        eventList.add(9);
                        eventList.add(10);
                        this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_male_boar)));
                    }
                }
            }else {
                // In edit mode the stage label follows the same gender and stage rules as above,
                // so a pig is described the same way whether an event is being created or edited.
                if (pigModel.getGender().equals("FEMALE")) {

                    switch (pigModel.getStage()) {
                        case "piglet":
                            this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_piglet)));
                            break;
                        case "weaner":
                            this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_weaner)));
                            break;
                        default:
                            if ("non_lactating".equals(pigModel.getSecondStage())) {

                                if ("gilt".equals(pigModel.getStage())) {
                                    this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_gilt)));
                                }else {
                                    this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_non_lactating_pig)));
                                }
                            }else if ("pregnant".equals(pigModel.getSecondStage())) {
                                this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_pregnant)));
                            }else {
                                this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_female_lactating_pig)));
                            }
                            break;
                    }

                }else {
                    if ("piglet".equals(pigModel.getStage())) {
                        this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_male_piglet)));
                    } else if ("barrow/stag".equals(pigModel.getStage())) {
                        this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_male_castrated_pig)));
                    } else if ("weaner".equals(pigModel.getStage())) {
                        this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_male_waener)));
                    } else {
                        this.tvStage.setText(String.format("%s%s", Utils2.formatWithDetail(pigModel.getTagNo(), pigModel.getName()), getResources().getString(R.string.event_male_boar)));
                    }
                }
            }
        }

        Utils2.closeCursor(cursor);

        // The adapter receives EventType.values() in declaration order, which is what
        // getSelectedEventType and findSpinnerPosition rely on to translate positions into types.
        EventTypeAdapter eventTypeAdapter = new EventTypeAdapter(context, R.layout.spinner_dropdown_item, EventType.values(), eventList);
        eventType.setAdapter(eventTypeAdapter);

        // Each suggestion list reads its cursor from the start with moveToNext, adds the matching
        // column for every row, and closes the cursor before the list reaches an ArrayAdapter.
        ArrayList<String> semenList = new ArrayList<>();
        Cursor semenCursor = eventAdapter.getSemen();
        while (semenCursor.moveToNext()) {
            semenList.add(semenCursor.getString(semenCursor.getColumnIndexOrThrow("semen")));
        }
        Utils2.closeCursor(semenCursor);
        ArrayAdapter<String> semenAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, semenList);
        semen.setAdapter(semenAdapter);

        ArrayList<String> technicianList = new ArrayList<>();
        Cursor technicianCursor = eventAdapter.getTechnicians();
        while (technicianCursor.moveToNext()) {
            technicianList.add(technicianCursor.getString(technicianCursor.getColumnIndexOrThrow("name_of_technician")));
        }
        Utils2.closeCursor(technicianCursor);
        ArrayAdapter<String> technicianAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, technicianList);
        nameOfTechnician.setAdapter(technicianAdapter);

        ArrayList<String> vetList = new ArrayList<>();
        Cursor vetCursor = eventAdapter.getTreatedBy();
        while (vetCursor.moveToNext()) {
            vetList.add(vetCursor.getString(vetCursor.getColumnIndexOrThrow("treated_by")));
        }
        Utils2.closeCursor(vetCursor);
        ArrayAdapter<String> vetAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, vetList);
        treatedBy.setAdapter(vetAdapter);

        ArrayList<String> vaccineList = new ArrayList<>();
        Cursor vaccineCursor = eventAdapter.getVaccines();
        while (vaccineCursor.moveToNext()) {
            vaccineList.add(vaccineCursor.getString(vaccineCursor.getColumnIndexOrThrow("vaccination")));
        }
        Utils2.closeCursor(vaccineCursor);
        ArrayAdapter<String> vaccineAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, vaccineList);
        vaccination.setAdapter(vaccineAdapter);

        ArrayList<String> nameList = new ArrayList<>();
        Cursor nameCursor = eventAdapter.getNames();
        while (nameCursor.moveToNext()) {
            nameList.add(nameCursor.getString(nameCursor.getColumnIndexOrThrow("name")));
        }
        Utils2.closeCursor(nameCursor);
        ArrayAdapter<String> nameAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, nameList);
        name.setAdapter(nameAdapter);

        // Sorts tags that start with a digit before all others, then by their integer value, then
        // by text ignoring case. For example, "10", "9", "B2" and "a1" come out as "9", "10",
        // "a1", "B2".
        final String orderBy = " CASE\n" +
                "    WHEN tag_no GLOB '[0-9]*' THEN 0\n" +
                "    ELSE 1\n" +
                "END, CAST(tag_no AS INTEGER), tag_no COLLATE NOCASE ASC;";
        // Only male pigs are offered as father tags.
        String whereClause = "gender = '" + Gender.MALE.name() + "'";
        Cursor animals = pigAdapter.fetchAllRecordsOrderByTag(orderBy, whereClause);
        // The cursor is handed to the adapter and not closed here, because the suggestion list
        // keeps reading it.
        FatherTagCursorAdapter fatherTagCursorAdapter = new FatherTagCursorAdapter(getActivity(), R.layout.spinner_dropdown_item, animals);
        fatherTagCursorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        fatherTag.setAdapter(fatherTagCursorAdapter);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

        }

    }
    /**
     * Setting the options-menu flag is what causes onCreateOptionsMenu to run and add the save
     * action.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }
    /**
     * Binds the views, records pigUid, colours the header row by the pig's gender, and wires the
     * type spinner, the four date pickers and the required-field watchers. It runs before
     * onActivityCreated, which is what gives the spinner its adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_create_event, container, false);
        ButterKnife.bind(this, root);

        pigUid = requireActivity().getIntent().getStringExtra("pigUid");

        // Female pigs get the accent colour on the header row, and every other gender, including a
        // missing one, gets the primary colour. When the pig row is missing, the colour is left
        // unchanged.
        Cursor cursor = pigAdapter.getPig(pigUid);
        if (cursor!=null) {
            String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
            if (Gender.FEMALE.name().equals(gender)) {
                tvRow.setBackgroundResource(R.color.theme_accent);
            }else {
                tvRow.setBackgroundResource(R.color.theme_primary);
            }
        }
        Utils2.closeCursor(cursor);

        // Every type selection revalidates the type, changes the visible sections and then reloads
        // either the stored event or the latest service record, so pre-filled values are written
        // again on each change.
        eventType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EventType selectedType = getSelectedEventType();
                validateEventType(selectedType);
                updateFieldVisibility(selectedType);
                // In edit mode, a missing event hides the whole form and shows a toast. Otherwise
                // every field is reloaded from the stored event.
                if (eventUid != null) {
                    Cursor eventCursor = eventAdapter.getEvent(eventUid);
                    if (eventCursor == null) {
                        root.setVisibility(View.GONE);
                        Utils2.showWarningToast(getString(R.string.event_nolonger_exists));
                    } else {
                        EventModel eventModel = eventAdapter.buildModelInstance(eventCursor);
                        name.setText(eventModel.getName());
                        date.setText(eventModel.getDate());
                        serviceDate.setText(eventModel.getServiceDate());
                        deliveryDate.setText(eventModel.getDeliveryDate());
                        returnDate.setText(eventModel.getReturnDate());
                        notes.setText(eventModel.getNotes());
                        semen.setText(eventModel.getSemen());
                        nameOfTechnician.setText(eventModel.getTechnicianName());
                        symptoms.setText(eventModel.getSymptoms());
                        diagnosis.setText(eventModel.getDiagnosis());
                        treatedBy.setText(eventModel.getTreatedBy());
                        vaccination.setText(eventModel.getVaccination());
                        calfTagNo.setText(eventModel.getCalfTagNo());
                        kidsTotal.setText(eventModel.getKidsTotal()+ "");
                        weighedResult.setText(eventModel.getWeighedResult()+ "");
                        fatherTag.setText(eventModel.getFatherTag());
                        litterNo.setText(eventModel.getLitterNo());
                        // Moving the spinner to a new position makes it report the selection
                        // again, which shows the stored type's sections. The spinner is then
                        // locked, because an event's type cannot be changed by editing.
                        eventType.setSelection(findSpinnerPosition(eventType, eventModel.getType()));
                        eventType.setEnabled(false);
                        // Older insemination events with no stored return date get one computed
                        // from their event date.
                        if (EventType.INSEMINATED.name().equals(eventModel.getType())) {
                            if (Utils2.isBlank(eventModel.getReturnDate())) {
                                updateReturnDate();
                            }
                        }
                        Utils2.closeCursor(eventCursor);

                        // Edit mode shows the stored calf tags as text and hides the piglet rows
                        // and their add button, because editing never creates pigs.
                        calfTagNoLayout.setVisibility(View.VISIBLE);
                        piglet_warning.setVisibility(View.GONE);
                        parentLinearLayout.setVisibility(View.GONE);
                        addFieldButton.setVisibility(View.GONE);
                    }
                }else  {
                    // For a new event, the latest service record pre-fills the service date and
                    // the delivery date computed from it, and the label tells whether such a
                    // record exists.
                    Cursor c = eventAdapter.getLatestServiceRecord(CreateEventFragment.this.pigUid);
                    if (c != null) {
                        serviceDate.setText(c.getString(c.getColumnIndexOrThrow("date")));
                        textView.setText(getString(R.string.label_latest_service_date));
                        updateDeliveryDate();
                    }else {
                        textView.setText(getString(R.string.label_no_latest_service_date));
                    }
                    Utils2.closeCursor(c);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each date field opens its own picker, and each pick goes to a handler that formats the
        // date and updates any dependent field.
        final android.app.DatePickerDialog.OnDateSetListener dateChosen = (view, year, monthOfYear, dayOfMonth) -> {
            onDateChosen(view, year, monthOfYear, dayOfMonth);
        };
        date.setOnClickListener(v -> {
            showDatePicker(dateChosen, v);
        });
        final android.app.DatePickerDialog.OnDateSetListener serviceDateChosen = (view, year, monthOfYear, dayOfMonth) -> {
            onServiceDateChosen(view, year, monthOfYear, dayOfMonth);
        };
        serviceDate.setOnClickListener(v -> {
            showServiceDatePicker(serviceDateChosen, v);
        });
        final android.app.DatePickerDialog.OnDateSetListener deliveryDateChosen = (view, year, monthOfYear, dayOfMonth) -> {
            onDeliveryDateChosen(view, year, monthOfYear, dayOfMonth);
        };
        deliveryDate.setOnClickListener(v -> {
            showDeliveryDatePicker(deliveryDateChosen, v);
        });
        final android.app.DatePickerDialog.OnDateSetListener returnDateChosen = (view, year, monthOfYear, dayOfMonth) -> {
            onReturnDateChosen(view, year, monthOfYear, dayOfMonth);
        };
        returnDate.setOnClickListener(v -> {
            showReturnDatePicker(returnDateChosen, v);
        });

        // Live required-field messages are attached to every field that saveEvent can require,
        // kidsTotal included.
        addRequiredWatcher(date, dateLayout);
        addRequiredWatcher(semen, semenLayout);
        addRequiredWatcher(nameOfTechnician, nameOfTechnicianLayout);
        addRequiredWatcher(diagnosis, diagnosisLayout);
        addRequiredWatcher(treatedBy, treatedByLayout);
        addRequiredWatcher(vaccination, vaccinationLayout);
        addRequiredWatcher(weighedResult, weighedResultLayout);
        addRequiredWatcher(name, nameLayout);
        addRequiredWatcher(kidsTotal, kidsTotalLayout);

        return root;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    /**
     * The save action runs saveEvent, which validates before writing. The home arrow closes the
     * screen without saving.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                saveEvent();
                return true;
            case android.R.id.home:
                closeScreen();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
