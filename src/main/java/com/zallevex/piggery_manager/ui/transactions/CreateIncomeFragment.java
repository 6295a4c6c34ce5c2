/*
 * Drives a form that creates a new income record or edits an existing one, chosen by whether
 * incomeId is null. The income-type spinner decides which inputs are shown: a free-text name for
 * other income, a searchable category spinner for category income, and only an archive message for
 * pig income. The save menu item runs submitForm, which validates the visible fields and then
 * either inserts an IncomeModel through IncomeAdapter or writes ContentValues for the existing
 * record. Categories are read through IncomeCategoryAdapter into categoryIds and categoryNames,
 * which the category spinner's selection and lookups depend on; they are reloaded after a category
 * is added from the dialog and on each resume in create mode. In edit mode, selecting an income
 * type reloads the stored record into the fields and then locks the type spinner.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.ActiveFarm;
import b2.IncomeCategoryRecord;
import model.IncomeModel;

import app.util.FieldTextWatcher;
import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import enums.FilterType;
import enums.SyncStatus;

public class CreateIncomeFragment extends Fragment {

    /**
     * Keyed by category uid: getSelectedKey turns the spinner selection back into a key, and
     * findSpinnerPosition is given a value looked up by uid. Each reload assigns a fresh map and
     * list, so any earlier reference to them goes stale.
     */
    LinkedHashMap<String, String> categoryIds = new LinkedHashMap<>();
    List<String> categoryNames = new ArrayList<>();
    /**
     * Null means create mode. Non-null selects the edit title, the update path in saveIncome,
     * prefilling in the type listener, and skips the category reload in onResume.
     */
    String incomeId;
    @BindView(R.id.date)
    TextInputEditText date;
    @BindView(R.id.dateLayout)
    TextInputLayout dateLayout;
    @BindView(R.id.incomeType)
    Spinner incomeType;
    @BindView(R.id.categorySpinner)
    CustomSearchableSpinner categorySpinner;
    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;
    @BindView(R.id.name)
    TextInputEditText name;
    @BindView(R.id.amountLayout)
    TextInputLayout amountLayout;
    @BindView(R.id.amount)
    TextInputEditText amount;
    @BindView(R.id.receiptLayout)
    TextInputLayout receiptLayout;
    @BindView(R.id.receipt)
    TextInputEditText receipt;
    @BindView(R.id.notes)
    TextInputEditText notes;
    @BindView(R.id.categoryLayout)
    RelativeLayout categoryLayout;
    @BindView(R.id.addCategoryBtn)
    ImageButton addCategoryBtn;
    @BindView(R.id.archive_message_view)
    TextView archive_message_view;

    /**
     * Requires the spinner to have an adapter with items, set in onActivityCreated; otherwise
     * getSelectedItem returns null and toString throws.
     */
    private String getIncomeType() {
        return incomeType.getSelectedItem().toString();
    }

    /**
     * Compares the display string with string resources. The pig branch returns early, so it alone
     * keeps archive_message_view visible. The "no type selected" placeholder falls into the last
     * branch, which hides every type-specific input.
     */
    private void showFieldsForIncomeType(String incomeType) {
        if (getString(R.string.other_income).equals(incomeType)) {
            showLayout(nameLayout);
            hideSpinner(categorySpinner);
            categoryLayout.setVisibility(View.GONE);
        } else if (getString(R.string.category_income).equals(incomeType)) {
            categoryLayout.setVisibility(View.VISIBLE);
            showSpinner(categorySpinner);
            hideLayout(nameLayout);
        } else if (getString(R.string.pig_income).equals(incomeType)) {
            hideSpinner(categorySpinner);
            hideLayout(nameLayout);
            categoryLayout.setVisibility(View.GONE);
            archive_message_view.setVisibility(View.VISIBLE);
            return;
        } else {
            categoryLayout.setVisibility(View.GONE);
            hideLayout(nameLayout);
            hideSpinner(categorySpinner);
        }
        archive_message_view.setVisibility(View.GONE);
    }

    private void hideSpinner(Spinner spinner) {
        spinner.setVisibility(View.GONE);
    }

    private void hideLayout(TextInputLayout nameLayout) {
        nameLayout.setVisibility(View.GONE);
    }

    /**
     * Holds the date chosen last, and starts at the time the fragment is constructed. It seeds
     * both date pickers and is the source formatted into the date field.
     */
    private final Calendar calendar = Calendar.getInstance();

    private IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    private IncomeCategoryAdapter incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();

    /**
     * A blank name only shows a warning toast and saves nothing. Otherwise the category is
     * inserted, the spinner's adapter is detached, and loadCategories rebuilds categoryIds. Only
     * after that rebuild can the new uid be looked up, so the new category becomes the spinner
     * selection.
     */
    private void saveNewCategory(EditText categoryNameEditText, Context ctx, DialogInterface dialog, int which) {
        String name = categoryNameEditText.getText().toString();
        if (Utils2.isBlank(name)) {
            Utils2.showWarningToast(ctx.getString(R.string.title_category_name_required));
        } else {
            IncomeCategoryRecord row = new IncomeCategoryRecord();
            row.setName(name);
            row.setFarmId(ActiveFarm.getId());
            incomeCategoryAdapter.addRecord(row, DatabaseAdapter.UpdateMethod.insert);
            categorySpinner.setAdapter(null);
            loadCategories();
            int position = Utils2.findSpinnerPosition(categorySpinner, categoryIds.get(row.getUid()));
            categorySpinner.setSelection(position);
            dialog.dismiss();
        }
    }

    /**
     * Matches the DialogInterface.OnClickListener signature; the button id is ignored.
     */
    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Runs from the dialog's show listener because AlertDialog buttons do not exist before the
     * dialog is shown, and getButton would return null earlier.
     */
    private void styleDialogButtons(DialogInterface dialog) {
        Context ctx = getContext();

        AlertDialog d = (AlertDialog) dialog;
        Button neg = d.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pos = d.getButton(DialogInterface.BUTTON_POSITIVE);

        neg.setBackgroundColor(ctx.getResources().getColor(R.color.danger_button_color));
        pos.setBackgroundColor(ctx.getResources()
                                      .getColor(R.color.neutral_button_color));

        neg.setTextColor(ctx.getResources().getColor(R.color.bpWhite));
        pos.setTextColor(ctx.getResources().getColor(R.color.bpWhite));

        neg.setAllCaps(false);
        pos.setAllCaps(false);

        // Margins are raw pixels. Only the negative button gets these wrap-content params, which
        // replace its existing layout params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                               ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(20, 0, 20, 0);
        neg.setLayoutParams(layoutParams);
    }

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored unchanged.
     * For example, monthOfYear 2 with dayOfMonth 5 shows as "-03-05" once updateDateText formats
     * it.
     */
    private void setDateFromPicker(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        updateDateText(date);
    }

    /**
     * Opens at the calendar's current value. The max date is the current moment, so future days
     * cannot be picked.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener listener, View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                                                                 DatePickerDialog.THEME_HOLO_DARK,
                                                                 listener,
                                                                 calendar.get(Calendar.YEAR),
                                                                 calendar.get(Calendar.MONTH),
                                                                 calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Does the same as showDatePicker; it is bound to the date layout rather than the text field.
     */
    private void showDatePickerForLayout(DatePickerDialog.OnDateSetListener listener, View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                                                                 DatePickerDialog.THEME_HOLO_DARK,
                                                                 listener,
                                                                 calendar.get(Calendar.YEAR),
                                                                 calendar.get(Calendar.MONTH),
                                                                 calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Adding a category requires the farm-setup permission. The warning joins the not-allowed
     * text, the permission's name and the ask-the-owner text into one string.
     */
    private void onAddCategoryClick(View view) {
        if (!WalletApplication.hasPermission(WalletApplication.viewFarmSetupPermission)) {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.viewFarmSetupPermission +
                                            getString(R.string.ask_farm_owner));
        } else {
            showAddCategoryDialog();
        }
    }

    /**
     * Builds the dialog's content in code: a single EditText with 30-pixel margins inside a
     * vertical LinearLayout. The Save lambda captures that EditText and the context and passes
     * them to saveNewCategory.
     */
    private void showAddCategoryDialog() {
        Context ctx = getContext();
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);

        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                               ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(30, 30, 30, 30);
        EditText categoryNameEditText = new EditText(ctx);
        categoryNameEditText.setLayoutParams(layoutParams);
        categoryNameEditText.setHint("Enter name ...");
        categoryNameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        linearLayout.addView(categoryNameEditText);

        dialog.setView(linearLayout);

        dialog.setTitle(ctx.getString(R.string.title_show_category));
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.save,
                                 (a, b) -> saveNewCategory(categoryNameEditText, ctx, a, b));
        dialog.setNegativeButton(R.string.cancel_add,
                                 (a, b) -> cancelDialog(a, b));

        AlertDialog dialog1 = dialog.create();
        dialog1.setOnShowListener(a -> styleDialogButtons(a));
        dialog1.show();
    }

    /**
     * Sets no arguments and no incomeId, so a fragment from here is in create mode unless incomeId
     * is assigned elsewhere.
     */
    public static CreateIncomeFragment newInstance() {
        CreateIncomeFragment fragment = new CreateIncomeFragment();
        return fragment;
    }

    /**
     * Every validator runs before any branch, and none short-circuits, so each field shows its
     * error at once. validateRequiredField returns false for hidden layouts, which is why
     * nameIsValid is checked only on the other-income path. With the placeholder type selected,
     * incomeTypeIsValid is false, so the last branch shows the fill-required toast.
     */
    private void submitForm() {
        String dateText = Utils2.getTrimmedText(date);
        String nameText = Utils2.getTrimmedText(name);
        String amountText = Utils2.getTrimmedText(amount);
        String receiptText = Utils2.getTrimmedText(receipt);
        String notesText = Utils2.getTrimmedText(notes);

        Context ctx = getContext();
        String incomeType = getIncomeType();
        String selectedCategoryId = getSelectedCategoryId();

        boolean dateIsValid = validateRequiredField(date, dateLayout);
        boolean nameIsValid = validateRequiredField(name, nameLayout);
        boolean amountIsValid = validateRequiredField(amount, amountLayout);
        boolean incomeTypeIsValid = validateIncomeType();
        boolean categoryIsValid = validateCategory(selectedCategoryId);

        boolean formIsValid = dateIsValid && incomeTypeIsValid && amountIsValid;

        String message;

        if (incomeType.equals(getString(R.string.category_income))) {
            if (formIsValid && categoryIsValid) {
                saveIncome(selectedCategoryId,
                           dateText,
                           incomeType,
                           nameText,
                           amountText,
                           receiptText,
                           notesText,
                           ctx);
                return;
            }
            message = getString(R.string.title_fill_required);
        } else if (incomeType.equals(getString(R.string.pig_income))) {
            message = getString(R.string.label_archive_income);
        } else {
            if (formIsValid && nameIsValid) {
                saveIncome(selectedCategoryId,
                           dateText,
                           incomeType,
                           nameText,
                           amountText,
                           receiptText,
                           notesText,
                           ctx);
                return;
            }
            message = getString(R.string.title_fill_required);
        }
        Utils2.showWarningToast(message);
    }

    /**
     * Double.parseDouble throws NumberFormatException for text that is not a number, such as
     * "12.5.0". onOptionsItemSelected catches it and shows the fill-required toast. New records
     * are marked NOT_SYNCED and stored with type "CATEGORY" or "OTHER".
     */
    private void saveIncome(String selectedCategoryId,
                            String dateText,
                            String incomeType,
                            String nameText,
                            String amount,
                            String receiptText,
                            String notesText,
                            Context ctx) {
        if (incomeId != null) {
            updateIncome(selectedCategoryId, dateText, incomeType, nameText, amount, receiptText, notesText, ctx);
        } else {
            IncomeModel row = new IncomeModel();
            row.setDate(dateText);
            row.setReceiptNo(receiptText);
            row.setNotes(notesText);
            row.setAmount(Double.parseDouble(amount));
            row.setSyncStatus(SyncStatus.NOT_SYNCED.name());

            // The category path stores a model built from the selected category's row, not just
            // its id, and closes the cursor afterwards. The other path stores the typed name and
            // no category.
            if (getString(R.string.category_income).equals(incomeType)) {
                Cursor cursor = incomeCategoryAdapter.getIncomeCategory(selectedCategoryId);
                row.setIncomeCategory(incomeCategoryAdapter.buildModelInstance(cursor));
                row.setType("CATEGORY");
                Utils2.closeCursor(cursor);
            } else {
                row.setType("OTHER");
                row.setName(nameText);
            }

            row.setFarmId(ActiveFarm.getId());
            incomeAdapter.addRecord(row, DatabaseAdapter.UpdateMethod.insert);
            requireActivity().finish();
            Utils2.showSuccessToast(getString(R.string.title_created));
        }
    }

    private void showSpinner(Spinner spinner) {
        spinner.setVisibility(View.VISIBLE);
    }

    private void showLayout(TextInputLayout layout) {
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Locale.US keeps the yyyy-MM-dd digits ASCII on any device locale. Clearing the error removes
     * a required error left by the watcher or a validator.
     */
    private void updateDateText(TextInputEditText targetDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        targetDate.setText(simpleDateFormat.format(calendar.getTime()));
        targetDate.setError(null);
    }

    /**
     * A record already reported as synced needs the edit-records permission; unsynced records can
     * be edited without it. The keys are column names. Only the name or the category id is
     * written, depending on the type, and the type itself is never updated because the type
     * spinner is locked in edit mode.
     */
    private void updateIncome(String categoryId,
                              String dateText,
                              String incomeType,
                              String name,
                              String amount,
                              String receiptText,
                              String excerptText,
                              Context ctx) {
        if (incomeAdapter.isSynced(incomeId) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermission
        )) {
            Utils2.showWarningToast(ctx.getString(R.string.not_allowed) + WalletApplication.editRecordsPermission +
                                            getString(R.string.ask_farm_owner));
            return;
        }
        ContentValues args = new ContentValues();
        args.put("date", dateText);
        args.put("amount", Double.parseDouble(amount));
        args.put("receipt_no", receiptText);
        args.put("notes", excerptText);

        if (getString(R.string.other_income).equals(incomeType)) {
            args.put("name", name);
        } else {
            args.put("income_category_id", categoryId);
        }
        incomeAdapter.updateRecord(incomeId, args);
        requireActivity().finish();
        Utils2.showSuccessToast(getString(R.string.title_updated));
    }

    /**
     * Returns false whenever the category spinner is hidden, so only the category-income path
     * relies on the result. A blank key or the key "default" counts as no choice. The error
     * styling is applied only in create mode; in edit mode such a result is false with no visual
     * change.
     */
    private boolean validateCategory(String pos) {
        boolean valid = false;
        if (categorySpinner.getVisibility() == View.VISIBLE) {
            TextView tv = (TextView) categorySpinner.getSelectedView();
            if (Utils2.isBlank(pos) || pos.equals("default")) {
                if (incomeId == null) {
                    categorySpinner.setBackgroundResource(R.drawable.error_bg_spinner);

                    if (tv != null) {
                        tv.setError(getString(R.string.required_message), null);
                        tv.setTextColor(getResources().getColor(R.color.theme_accent));
                    }
                }
            } else {
                valid = true;
                categorySpinner.setBackgroundResource(R.drawable.spinner_background);
                if (tv != null) tv.setError(null);
            }
        }
        return valid;
    }

    /**
     * A hidden layout counts as invalid without setting an error, so the result only means
     * something for visible fields. Blank text sets the required error on the layout; other text
     * clears it.
     */
    private boolean validateRequiredField(EditText editText, TextInputLayout layout) {
        if (layout.getVisibility() != View.VISIBLE) {
            return false;
        }

        String value = editText.getText().toString();

        if (Utils2.isBlank(value)) {
            layout.setError(getString(R.string.required_message));
            return false;
        }
        layout.setError(null);
        return true;
    }

    /**
     * The placeholder at index 0 is the only invalid choice. Any other choice resets the spinner
     * background and clears the error on the selected view.
     */
    private boolean validateIncomeType() {
        TextView tv = (TextView) incomeType.getSelectedView();
        if (getIncomeType().equals(getResources().getString(R.string.no_income_type_selected))) {
            incomeType.setBackgroundResource(R.drawable.error_bg_spinner);
            if (tv != null) {
                tv.setError(getString(R.string.required_message), null);
                tv.setTextColor(getResources().getColor(R.color.theme_accent));
            }
            return false;
        }
        incomeType.setBackgroundResource(R.drawable.spinner_background);
        if (tv != null) {
            tv.setError(null);
        }
        return true;
    }

    /**
     * Updates the layout's required error as the user types, judged on trimmed text, so whitespace
     * alone still shows the error.
     */
    private void addRequiredWatcher(EditText edit, TextInputLayout errorLayout) {
        edit.addTextChangedListener(new FieldTextWatcher(edit) {
            @Override
            public void onTextChanged(EditText view, String s) {
                errorLayout.setError(Utils2.isBlank(Utils2.getTrimmedText(view)) ?
                                             getString(R.string.required_message) : null);
            }
        });
    }

    private void closeActivity() {
        requireActivity().finish();
    }

    /**
     * Scans every item and keeps the last match. If nothing matches it returns 0, which is the
     * placeholder position in the income-type list.
     */
    private int indexOfItem(Spinner sp, String val) {
        int pos = 0;
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).equals(val)) {
                pos = i;
            }
        }
        return pos;
    }

    private String getSelectedCategoryId() {
        return Utils2.getSelectedKey(categoryIds, categorySpinner);
    }

    void loadCategories() {
        categoryIds = new LinkedHashMap<>();
        categoryNames = new ArrayList<>();
        // These are sort expressions. Names starting with a digit come first, ordered by their
        // leading integer (SQLite's CAST keeps the integer prefix); all other names follow,
        // case-insensitively. For example, "10 pens", "Feed" and "2 sows" sort as "2 sows", "10
        // pens", "Feed".
        String clause = " CASE\n" + "    WHEN name GLOB '[0-9]*' THEN 0\n" + "    ELSE 1\n" + "END, " +
                "CAST(name AS INTEGER), " + "name COLLATE NOCASE ASC;";
        Cursor cursor = incomeCategoryAdapter.fetchAllRecords(clause);

        Utils2.populateSpinnerByType(categoryIds,
                                     categoryNames,
                                     categorySpinner,
                                     cursor,
                                     getString(R.string.select_category),
                                     requireContext(),
                                     FilterType.CATEGORIES.name(),
                                     false);
    }

    /**
     * Chooses the action bar title by mode, then fills the type spinner with the placeholder at
     * index 0, followed by pig, category and other. The category list is loaded here, so the
     * edit-mode prefill in the type listener can map the stored category uid through categoryIds.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Context context = WalletApplication.getAppContext();
        ((AppCompatActivity) requireActivity()).getSupportActionBar()
                                              .setTitle(incomeId != null ? R.string.title_activity_edit_income :
                                                         R.string.title_activity_new_income);

        List<String> typeList = new ArrayList<>();
        typeList.add(0, getResources().getString(R.string.no_income_type_selected));
        typeList.add(getResources().getString(R.string.pig_income));
        typeList.add(getResources().getString(R.string.category_income));
        typeList.add(getResources().getString(R.string.other_income));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,
                                                              R.layout.spinner_dropdown_item,
                                                              typeList);

        incomeType.setAdapter(dataAdapter);
        loadCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and the save item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ButterKnife.bind must run before any listener is attached, because the view fields are
        // null until then.
        View root = inflater.inflate(R.layout.fragment_create_income, container, false);
        ButterKnife.bind(this, root);
        incomeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                String incomeTypeValue = getIncomeType();
                validateIncomeType();
                showFieldsForIncomeType(incomeTypeValue);

                if (incomeId != null) {
                    Cursor cursor = incomeAdapter.getIncome(incomeId);
                    // A missing record hides the whole form instead of showing empty fields.
                    if (cursor == null) {
                        root.setVisibility(View.GONE);
                        Utils2.showWarningToast(getString(R.string.income_doesnt_exist));
                        return;
                    }

                    IncomeModel incomeModel = incomeAdapter.buildModelInstance(cursor);
                    date.setText(incomeModel.getDate());
                    name.setText(incomeModel.getName());
                    amount.setText(Utils2.doubleToString(incomeModel.getAmount()));
                    receipt.setText(incomeModel.getReceiptNo());
                    notes.setText(incomeModel.getNotes());

                    int position;
                    // Any stored type other than "CATEGORY" selects the other-income entry.
                    // setSelection to a new position re-fires this listener, which repeats the
                    // prefill once.
                    if ("CATEGORY".equals(incomeModel.getType())) {
                        position = indexOfItem(incomeType, getString(R.string.category_income));
                    } else {
                        position = indexOfItem(incomeType, getString(R.string.other_income));
                    }

                    incomeType.setSelection(position);

                    if (incomeModel.getIncomeCategory() != null) {
                        position = Utils2.findSpinnerPosition(categorySpinner,
                                                              categoryIds.get(incomeModel.getIncomeCategory().getUid()));
                        categorySpinner.setSelection(position);
                    }
                    // Locks the type after prefill, because updateIncome never writes a changed
                    // type.
                    incomeType.setEnabled(false);
                    Utils2.closeCursor(cursor);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Re-validate the category whenever the selection changes
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                String selectedCategoryId = Utils2.getSelectedKey(categoryIds, categorySpinner);
                validateCategory(selectedCategoryId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // One listener serves both the text field and its layout, so either click path updates the
        // shared calendar and the date text.
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> setDateFromPicker(
                view,
                year,
                monthOfYear,
                dayOfMonth);

        date.setOnClickListener(view -> showDatePicker(dateSetListener, view));
        dateLayout.setOnClickListener(view -> showDatePickerForLayout(dateSetListener, view));
        addCategoryBtn.setOnClickListener(view -> onAddCategoryClick(view));

        // Receipt and notes get no watcher because they are optional.
        addRequiredWatcher(date, dateLayout);
        addRequiredWatcher(name, nameLayout);
        addRequiredWatcher(amount, amountLayout);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The home item finishes the activity without saving. The save item is always consumed, and a
     * NumberFormatException from parsing the amount becomes the fill-required toast.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            closeActivity();
            return true;
        } else if (itemId == R.id.menu_save) {
            try {
                submitForm();
            } catch (NumberFormatException e) {
                Utils2.showWarningToast(getString(R.string.title_fill_required));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the same query and population as loadCategories on every resume, but only in create
     * mode; in edit mode the list from onActivityCreated is kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (incomeId == null) {
            categoryIds = new LinkedHashMap<>();
            categoryNames = new ArrayList<>();
            String clause = " CASE\n" + "    WHEN name GLOB '[0-9]*' THEN 0\n" + "    ELSE 1\n" + "END, " +
                    "CAST(name AS INTEGER), " + "name COLLATE NOCASE ASC;";
            Cursor cursor = incomeCategoryAdapter.fetchAllRecords(clause);

            Utils2.populateSpinnerByType(categoryIds,
                                         categoryNames,
                                         categorySpinner,
                                         cursor,
                                         getString(R.string.select_category),
                                         requireContext(),
                                         FilterType.CATEGORIES.name(),
                                         false);
        }
    }
}
