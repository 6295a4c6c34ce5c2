/*
 * Shows a form that creates a new pig record or, when pigUid is set, edits the stored one, and
 * saves it through PigAdapter. onCreateView binds the views and wires the spinner, date-picker and
 * text listeners. onActivityCreated fills the gender, source and stage spinners and loads the
 * breed, group and parent-tag lists from the database. Choosing a gender swaps the stage list,
 * choosing the OTHER source reveals a free-text field, and picking the add-new entry in the breed
 * or group spinner opens a dialog that inserts a record and reselects it. The save action runs
 * submitForm, which validates and then either inserts a PigModel or updates columns in place and
 * carries a changed tag over to the pig's offspring.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.util.FieldTextWatcher;
import app.util.Utils2;

import model.ActiveFarm;
import models.Breed;
import model.Group;
import model.PigModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.db.cursor_adaptors.FatherTagCursorAdapter;
import com.zallevex.piggery_manager.db.cursor_adaptors.MotherTagCursorAdapter;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import enums.AnimalSource;
import enums.FilterType;
import enums.Gender;

/**
 * Lifecycle order matters here: onCreate reads the stored tag in edit mode, onCreateView binds
 * views and attaches listeners, and onActivityCreated installs the spinner adapters and loads the
 * lists that the listeners and submitForm read.
 */
public class CreatePigFragment extends Fragment {

    /**
     * Scratch date shared by all four date pickers. Each picker opens at its current value, and
     * the pick callback writes year, month and day into it. setDateField then formats it and
     * resets it to the current time, so the next picker opens at today.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Shared adapter instances, taken once per fragment; every pig and group read and write in
     * this class goes through them.
     */
    private PigAdapter pigAdapter = PigAdapter.getInstance();
    private GroupAdapter groupAdapter = GroupAdapter.getInstance();
    /**
     * Stays true until the edit-mode form has been filled once, so that the addCase listener sets
     * the source spinner from the stored record only on its first run.
     */
    boolean firstLoad = true;
    /**
     * Rebuilt from scratch by loadGroups. It is looked up with group uids and with the "default"
     * key, and getSelectedKey on it yields "other" for the entry that opens the new-group dialog.
     */
    LinkedHashMap<String, String> groupIdsByName = new LinkedHashMap<>();
    List<String> groupNames = new ArrayList<>();
    /**
     * Rebuilt from scratch by loadBreeds and read the same way as groupIdsByName: by breed uid, by
     * "default" for resets, and "other" triggers the new-breed dialog.
     */
    LinkedHashMap<String, String> breedIdsByName = new LinkedHashMap<>();
    List<String> breedNames = new ArrayList<>();
    /**
     * ButterKnife injects these views in onCreateView, so they are null before that call and must
     * not be touched in onCreate.
     */
    @BindView(R.id.name)
    TextInputEditText name;
    @BindView(R.id.tagNo)
    TextInputEditText tagNo;
    @BindView(R.id.tagNoLayout)
    TextInputLayout tagNoLayout;
    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;
    @BindView(R.id.dob)
    TextInputEditText dob;
    @BindView(R.id.farmEntryDate)
    TextInputEditText farmEntryDate;
    @BindView(R.id.weight)
    TextInputEditText weight;
    @BindView(R.id.litterNo)
    TextInputEditText litterNo;
    @BindView(R.id.farmEntryDateLayout)
    TextInputLayout farmEntryDateLayout;
    @BindView(R.id.litterNoLayout)
    TextInputLayout litterNoLayout;
    @BindView(R.id.otherCattleSourceLayout)
    TextInputLayout otherCattleSourceLayout;
    @BindView(R.id.otherCattleSource)
    TextInputEditText otherCattleSource;
    @BindView(R.id.dobLayout)
    TextInputLayout dobLayout;
    @BindView(R.id.notes)
    TextInputEditText notes;
    @BindView(R.id.weightLayout)
    TextInputLayout weightLayout;
    @BindView(R.id.motherTagLayout)
    TextInputLayout motherTagLayout;
    @BindView(R.id.fatherTagLayout)
    TextInputLayout fatherTagLayout;
    @BindView(R.id.breed)
    CustomSearchableSpinner breed;
    @BindView(R.id.gender)
    Spinner gender;
    @BindView(R.id.group)
    CustomSearchableSpinner group;
    @BindView(R.id.addCase)
    Spinner addCase;
    @BindView(R.id.motherTag)
    AutoCompleteTextView motherTag;
    @BindView(R.id.fatherTag)
    AutoCompleteTextView fatherTag;
    @BindView(R.id.stage)
    Spinner stage;
    /**
     * Backs the stage spinner; onGenderChanged replaces its contents with maleStages, femaleStages
     * or nothing.
     */
    ArrayAdapter<String> stageAdapter;
    /**
     * Built in onActivityCreated with the no_stage placeholder at index 0, followed by the
     * selectable stages in display order.
     */
    ArrayList<String> femaleStages;
    ArrayList<String> maleStages;
    /**
     * A null pigUid means create mode. originalTagNo holds the tag read from the database in
     * onCreate and stays "" when creating; validateTagNo and updatePig compare against it.
     */
    String pigUid, originalTagNo = "";

    /**
     * Returns a fragment with pigUid unset, so it opens in create mode.
     */
    public static CreatePigFragment newInstance() {
        return new CreatePigFragment();
    }

    /**
     * Reads every field, validates, builds the stored strings and hands them to insertPig, then
     * closes the screen. If validation fails it shows one warning toast and returns without
     * writing anything.
     */
    private void submitForm() throws ParseException {
        final String nameStr = Utils2.getTrimmedText(name);
        final String tagNoStr = Utils2.getTrimmedText(tagNo);
        final String litterNoStr = Utils2.getTrimmedText(litterNo);
        final String weightStr = Utils2.getTrimmedText(weight);
        final String dobStr = Utils2.getTrimmedText(dob);
        final String notesStr = Utils2.getTrimmedText(notes);
        final String otherStr = Utils2.getTrimmedText(otherCattleSource);
        final String farmEntryDateStr = Utils2.getTrimmedText(farmEntryDate);
        final String motherTagStr = Utils2.getTrimmedText(motherTag);
        final String fatherTagStr = Utils2.getTrimmedText(fatherTag);
        // The breed and group keys come from the key maps through Utils2.getSelectedKey. The
        // gender and source come from spinner positions mapped onto enum ordinals.
        final String breedKey = selectedBreedId();
        final String groupKey = selectedGroupId();
        AnimalSource caseEnum = selectedAddCase();
        Gender genderEnum = selectedGender();
        final String stageStr = selectedStage();
        final Context context = getContext();

        // Each validator runs into its own variable before they are combined, so every invalid
        // field gets its error marker at once instead of stopping at the first failure.
        final boolean validTag = validateTagNo(tagNo, tagNoLayout);
        final boolean validOther = validateRequired(otherCattleSource, otherCattleSourceLayout); // only required if OTHER
        final boolean validCase = validateAddCase();
        final boolean validGender = validateGender();
        final boolean validStage = validateStage();

        // The other-source check only counts when the source is OTHER. For BORN, validOther is
        // false because its layout is hidden, but it is ignored. Example: OTHER with a blank
        // other-source field gives validOther false, and the form stops with the toast.
        boolean othersValid = validTag && validCase && validGender && validStage;
        if (caseEnum == AnimalSource.OTHER) {
            if (!othersValid || !validOther) {
                Utils2.showWarningToast(getString(R.string.title_fill_required));
                return;
            }
        } else {
            if (!othersValid) {
                Utils2.showWarningToast(getString(R.string.title_fill_required));
                return;
            }
        }

        // Gender and source are stored as enum names such as "FEMALE" or "BORN", which updatePig,
        // insertPig and the edit-mode loader compare against.
        final String genderStr = genderName(genderEnum);
        final String caseStr = caseName(caseEnum);

        // The stage is stored lowercased. "Barrow/Stag" becomes "barrow/stag" and "Sow" becomes
        // "sow", which is the form that loadMotherTags and loadFatherTags filter on and that
        // stagePosition expects.
        insertPig(nameStr, tagNoStr, dobStr, farmEntryDateStr, genderStr, caseStr, motherTagStr, fatherTagStr,
                stageStr.toLowerCase(), breedKey, otherStr, notesStr, context, litterNoStr, weightStr, groupKey);

        // Runs after insertPig returns in both create and edit mode.
        closeScreen();
    }

    /**
     * Dispatches on mode: with a pigUid it defers to updatePig, and otherwise it builds a full
     * PigModel and inserts it. The context parameter is passed through for updatePig's permission
     * message.
     */
    private void insertPig(String nameStr, String tagNoStr, String dobStr, String farmEntryDateStr, String genderStr, String caseStr,
                           String motherTagStr, String fatherTagStr, String stageStr, String breedKey, String otherStr,
                           String notesStr, Context context, String litterNoStr, String weightStr,
                           String groupKey) {
        if (pigUid != null)
            updatePig(nameStr, tagNoStr, dobStr, farmEntryDateStr, genderStr, caseStr, motherTagStr, fatherTagStr, stageStr,
                    breedKey, otherStr, notesStr, context, litterNoStr, weightStr,
                    groupKey);
        else {
            // The selected keys are resolved to database rows so the model carries full breed and
            // group objects. A null cursor leaves that relation unset on the model.
            BreedAdapter breedAdapter = BreedAdapter.getInstance();
            Cursor breedCursor = breedAdapter.getBreed(breedKey);
            Cursor groupCursor = groupAdapter.getGroup(groupKey);
            final PigModel pig = new PigModel();
            // A blank name is stored as "", so the name column never receives the blank text as
            // typed.
            pig.setName(Utils2.isBlank(nameStr) ? "" : nameStr);
            pig.setTagNo(tagNoStr);
            pig.setDateOfBirth(dobStr);
            pig.setFarmEntryDate(farmEntryDateStr);
            // Weight is optional. A blank field leaves the model's weight at its default, while
            // any other text must parse as a float.
            if (!Utils2.isBlank(weightStr))
                pig.setWeight(Float.parseFloat(weightStr));
            pig.setLitterNo(litterNoStr);
            pig.setGender(genderStr);
            // For OTHER, the free text from otherCattleSource is stored in place of the enum name.
            // Any value other than "BORN" or "PURCHASED" is later read back as OTHER by
            // parseAddCase.
            pig.setAddCase(caseStr.equals(AnimalSource.OTHER.name()) ? otherStr : caseStr);
            if (breedCursor != null) pig.setBreed(breedAdapter.buildModelInstance(breedCursor));
            if (groupCursor != null) pig.setGroup(groupAdapter.buildModelInstance(groupCursor));
            // A pig born on the farm with no entry date gets its birth date as its entry date.
            // BORN with entry date "" and dob "D" stores "D" in both fields. With a blank dob,
            // both stay as entered.
            if (AnimalSource.BORN.name().equals(caseStr) && Utils2.isBlank(farmEntryDateStr) && !Utils2.isBlank(dobStr))
                pig.setFarmEntryDate(dobStr);
            pig.setMotherTag(motherTagStr);
            pig.setFatherTag(fatherTagStr);
            // New records are tied to the farm that ActiveFarm reports at save time.
            pig.setFarmId(ActiveFarm.getId());
            pig.setStage(stageStr);
            pig.setStatus("active");
            pig.setNotes(notesStr);
            // Only females get a second stage, and it starts as "non_lactating". updatePig keeps
            // the same rule when the gender changes.
            if(genderStr.equals(Gender.FEMALE.name())){
                pig.setSecondStage("non_lactating");
            }
            // Inserts the record and then finishes the hosting activity before the success toast
            // is shown.
            pigAdapter.addRecord(pig, DatabaseAdapter.UpdateMethod.insert);
            requireActivity().finish();
            Utils2.showSuccessToast(getString(R.string.title_pig_created));
        }

    }

    private void showOtherCattleSource() {
        otherCattleSourceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the stage to index 0, which is the no_stage placeholder, so after a gender change the
     * user must pick a stage again before validateStage passes.
     */
    private void showStage() {
        stage.setVisibility(View.VISIBLE);
        stage.setSelection(0);
    }

    private void saveBreed(Breed breed) {

        BreedAdapter.getInstance().addRecord(breed, DatabaseAdapter.UpdateMethod.insert);
    }

    /**
     * Formats the shared calendar as yyyy-MM-dd with Locale.US so the digits and separators do not
     * depend on the device language. DatePicker months are zero-based, like Calendar.MONTH, so a
     * picked month index of 11 is written as "12".
     */
    private void setDateField(TextInputEditText dateInput) {
        dateInput.setText(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        .format(calendar.getTime())
        );

        // Clears any earlier error on the field now that it holds a picked date.
        dateInput.setError(null);
        calendar.setTime(new Date()); // Reset calendar

    }

    /**
     * Writes the edited fields as column values on the existing row. If the tag changed, it then
     * rewrites the matching parent tag on the rows returned by getPigChildren. Without the edit
     * permission, a synced record is left untouched and only a warning is shown.
     */
    private void updatePig(String nameStr, String tagNoStr, String dobStr, String farmEntryDateStr, String genderStr, String caseStr,
                           String motherTagStr, String fatherTagStr, String stageStr, String breedKey, String otherStr,
                           String notesStr, Context context, String litterNoStr, String weightStr, String groupKey) {
        if (pigAdapter.isSynced(pigUid) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermission)) {// synced records need the edit permission
            Utils2.showWarningToast(context.getString(R.string.not_allowed) + WalletApplication.editRecordsPermission + getString(R.string.ask_farm_owner));
        } else {
            // Only the keys put into contentValues are sent to updateRecord, so second_stage is
            // written only when the gender changed.
            ContentValues contentValues = new ContentValues();
            Cursor pigCursor = pigAdapter.getPig(pigUid);
            // A null cursor skips the gender comparison, and second_stage is then left out of the
            // update.
            if (pigCursor != null && !pigCursor.getString(pigCursor.getColumnIndexOrThrow("gender")).equals(genderStr)) {// gender changed: reset the second stage
                if (Gender.FEMALE.name().equals(genderStr)) {
                    contentValues.put("second_stage", "non_lactating");
                } else {
                    // Any non-female gender clears the second stage to "", since only females
                    // carry a lactation stage.
                    contentValues.put("second_stage", "");
                }

            }
            // The cursor is closed as soon as the gender is read, before any writes.
            Utils2.closeCursor(pigCursor);
            contentValues.put("name", Utils2.isBlank(nameStr) ? "" : nameStr);
            contentValues.put("dob", dobStr);
            contentValues.put("farm_entry_date", farmEntryDateStr);
            contentValues.put("tag_no", tagNoStr);
            contentValues.put("gender", genderStr);
            contentValues.put("mother_tag", motherTagStr);
            contentValues.put("father_tag", fatherTagStr);
            contentValues.put("breed_id", breedKey);
            contentValues.put("group_id", groupKey);
            contentValues.put("notes", notesStr);
            contentValues.put("stage", stageStr);
            // Same storage rule as insertPig: OTHER saves the free text, any other source saves
            // its enum name.
            contentValues.put("add_case", caseStr.equals(AnimalSource.OTHER.name()) ? otherStr : caseStr);
            // As on insert, a blank weight leaves the weight column out of the update, so the
            // stored weight stays as it was.
            if (!Utils2.isBlank(weightStr))
                contentValues.put("weight", Float.parseFloat(weightStr));
            // This key is written after farm_entry_date above, so for BORN with a blank entry
            // date, the dob overwrites the blank value in contentValues.
            if (AnimalSource.BORN.name().equals(caseStr) && Utils2.isBlank(farmEntryDateStr) && !Utils2.isBlank(dobStr))
                contentValues.put("farm_entry_date", dobStr);
            contentValues.put("litter_no", litterNoStr);
            pigAdapter.updateRecord(pigUid, contentValues);
            // Offspring record their parents by tag, so a renamed parent must be carried over to
            // them. Example: a male renamed from "A12" to "A15" sets father_tag to "A15" on each
            // row returned for "A12".
            if (!originalTagNo.equals(tagNoStr)) {
                // Queried with the gender just submitted, and children are fetched by the old tag,
                // because that is the value still stored on them.
                Cursor pigResults = pigAdapter.getPigChildren(originalTagNo, genderStr);
                while (pigResults.moveToNext()) {
                    String childUid = pigResults.getString(pigResults.getColumnIndexOrThrow("uid"));
                    ContentValues values = new ContentValues();

                    // MALE rewrites father_tag, and every other gender rewrites mother_tag.
                    if (Gender.MALE.name().equals(genderStr)) {
                        values.put("father_tag", tagNoStr);
                    } else {
                        values.put("mother_tag", tagNoStr);
                    }
                    pigAdapter.updateRecord(childUid, values);

                }
                // Closed only after the loop, since the loop reads uids from it row by row.
                Utils2.closeCursor(pigResults);
            }
            requireActivity().finish();
            Utils2.showSuccessToast(getString(R.string.title_pig_updated));
        }

    }

    /**
     * Checks a field only while its layout is visible. A hidden layout returns false, and
     * submitForm ignores that result unless the source is OTHER, which is when onAddCaseChanged
     * shows the layout.
     */
    private boolean validateRequired(EditText editText, TextInputLayout layout) {
        final boolean isOther = layout.getVisibility() == View.VISIBLE;
        if (isOther) {
            final String value = editText.getText().toString();
            if (Utils2.isBlank(value)) {
                layout.setError(getString(R.string.required_message));
                return false;
            } else {
                layout.setError(null);
                return true;
            }
        }
        return false;
    }

    /**
     * With an ACTION_INSERT_OR_EDIT intent, the activity reports RESULT_OK to its caller and
     * finishes. Otherwise the fragment pops itself off the back stack.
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
     * The spinner background turns red for the NONE choice. The selected item view can be null
     * before the spinner is laid out, so text error styling is applied only when it exists.
     */
    private boolean validateGender() {
        Gender choice = selectedGender();
        TextView errorView = (TextView) gender.getSelectedView();
        boolean valid = true;

        if (genderName(choice).equals("NONE")) {
            gender.setBackgroundResource(R.drawable.error_bg_spinner);
            if (errorView != null) {
                errorView.setError(getString(R.string.required_message), null);
                errorView.setTextColor(getResources().getColor(R.color.theme_accent));
            }
            valid = false;
        } else {
            gender.setBackgroundResource(R.drawable.spinner_background);
            if (errorView != null)
                errorView.setError(null);
        }
        return valid;
    }

    private String caseName(AnimalSource animalSource) {
        return animalSource.name();
    }

    /**
     * Same pattern as validateGender, applied to the source spinner: NONE is rejected with a red
     * background and an error on the selected item view.
     */
    private boolean validateAddCase() {
        AnimalSource animalSource = selectedAddCase();
        TextView errorView = (TextView) addCase.getSelectedView();
        boolean valid = true;

        if (caseName(animalSource).equals("NONE")) {
            addCase.setBackgroundResource(R.drawable.error_bg_spinner);
            if (errorView != null) {
                errorView.setError(getString(R.string.required_message), null);
                errorView.setTextColor(getResources().getColor(R.color.theme_accent));
            }
            valid = false;
        } else {
            addCase.setBackgroundResource(R.drawable.spinner_background);
            if (errorView != null)
                errorView.setError(null);
        }
        return valid;
    }

    private String genderName(Gender gender) {
        return gender.name();
    }

    /**
     * Rejects the no_stage placeholder. selectedStage also returns that placeholder when the stage
     * list is empty, so a NONE gender, which leaves the list empty, fails here too.
     */
    private boolean validateStage() {
        TextView errorView = (TextView) stage.getSelectedView();
        boolean valid = true;

        if (selectedStage().equals(getResources().getString(R.string.no_stage))) {
            stage.setBackgroundResource(R.drawable.error_bg_spinner);
            if (errorView != null) {
                errorView.setError(getString(R.string.required_message), null);
                errorView.setTextColor(getResources().getColor(R.color.theme_accent));
            }
            valid = false;
        } else {
            stage.setBackgroundResource(R.drawable.spinner_background);
            if (errorView != null)
                errorView.setError(null);
        }
        return valid;
    }

    /**
     * Maps a stored gender name to an enum value by index. This only holds while Gender's
     * declaration order puts NONE, MALE and FEMALE at indexes 0, 1 and 2. Unknown names fall back
     * to index 0.
     */
    private Gender parseGender(String name) {
        Gender gender = Gender.values()[0];
        switch (name) {
            case "MALE":
                gender = Gender.values()[1];
                break;
            case "NONE":
                gender = Gender.values()[0];
                break;
            case "FEMALE":
                gender = Gender.values()[2];
                break;
            default:
                break;
        }
        return gender;
    }

    /**
     * Gives the field a live required-field error: blank trimmed text sets the message and any
     * other text clears it. It is attached to the tag and other-source fields in onCreateView.
     */
    private void addRequiredWatcher(EditText editText, TextInputLayout layout) {
        editText.addTextChangedListener(new FieldTextWatcher(editText) {
            @Override
            public void onTextChanged(EditText editText, String text) {
                String value = Utils2.getTrimmedText(editText);
                if (Utils2.isBlank(value)) {
                    layout.setError(getString(R.string.required_message));
                } else {
                    layout.setError(null);
                }
            }
        });
    }

    /**
     * Scans every spinner item for the enum value matching the stored name and returns the last
     * matching index, or 0 when none matches.
     */
    private int genderPosition(Spinner genderSpinner, String gender) {
        int position = 0;
        for (int i = 0; i < genderSpinner.getCount(); i++) {
            if (genderSpinner.getItemAtPosition(i).equals(parseGender(gender))) {
                position = i;
            }
        }
        return position;
    }

    private String selectedBreedId() {
        return Utils2.getSelectedKey(breedIdsByName, breed);
    }

    /**
     * The spinner position is used directly as the Gender ordinal. This is valid because
     * onActivityCreated builds the gender adapter from Gender.values() in order.
     */
    private Gender selectedGender() {
        int pos = gender.getSelectedItemPosition();
        return Gender.values()[pos];
    }

    private String selectedGroupId() {
        return Utils2.getSelectedKey(groupIdsByName, group);
    }

    /**
     * The spinner position is used as the AnimalSource ordinal, for the same reason as
     * selectedGender: the adapter is built from AnimalSource.values().
     */
    private AnimalSource selectedAddCase() {
        int pos = addCase.getSelectedItemPosition();
        return AnimalSource.values()[pos];
    }

    /**
     * A spinner with an empty adapter has no selected item, so that case is reported as the
     * no_stage placeholder instead of returning null.
     */
    private String selectedStage() {
        if (stage.getSelectedItem() == null)
            return getResources().getString(R.string.no_stage);
        return stage.getSelectedItem().toString();
    }

    /**
     * Maps a stored source to an enum value by index. Any text other than "BORN", "NONE" or
     * "PURCHASED", such as free text saved for OTHER, maps to index 3.
     */
    private AnimalSource parseAddCase(String name) {
        AnimalSource addCase;
        switch (name) {
            case "BORN":
                addCase = AnimalSource.values()[1];
                break;
            case "NONE":
                addCase = AnimalSource.values()[0];
                break;
            case "PURCHASED":
                addCase = AnimalSource.values()[2];
                break;
            default:
                addCase = AnimalSource.values()[3];
                break;
        }
        return addCase;
    }

    /**
     * Returns the last spinner index whose enum value equals the parsed source, or 0 when none
     * matches.
     */
    private int addCasePosition(Spinner addCaseSpinner, String addCaseName) {
        int position = 0;
        for (int i = 0; i < addCaseSpinner.getCount(); i++) {
            if (addCaseSpinner.getItemAtPosition(i).equals(parseAddCase(addCaseName))) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Compares lowercased item labels against an already lowercased stage. Example: "sow" matches
     * "Sow" at index 4 of the female list. No match gives 0, the placeholder.
     */
    private int stagePosition(Spinner stageSpinner, String stage) {
        int position = 0;
        for (int i = 0; i < stageSpinner.getCount(); i++) {
            if (stageSpinner.getItemAtPosition(i).toString().toLowerCase().equals(stage)) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Only OTHER and BORN change visibility. PURCHASED and NONE leave the other-source field in
     * whatever state it already has.
     */
    private void onAddCaseChanged(AnimalSource selected) {
        switch (selected) {
            case OTHER:
                showOtherCattleSource();
                break;
            case BORN:
                hideOtherCattleSource();
                break;
        }
    }

    /**
     * Order matters: showStage selects index 0, and then the list is replaced, so index 0 is the
     * new list's placeholder. Example: switching to FEMALE shows no_stage, Piglet, Weaner, Gilt,
     * Sow. NONE hides the spinner and empties the list.
     */
    private void onGenderChanged(Gender selected) {
        switch (selected) {
            case MALE:
                showStage();
                stageAdapter.clear();
                stageAdapter.addAll(maleStages);
                break;
            case FEMALE:
                showStage();
                stageAdapter.clear();
                stageAdapter.addAll(femaleStages);
                break;
            default:
                hideStage();
                stageAdapter.clear();
                break;
        }
        // Tells the spinner the adapter contents changed so it redraws with the new list.
        stageAdapter.notifyDataSetChanged();
    }

    private void hideOtherCattleSource() {
        otherCattleSourceLayout.setVisibility(View.GONE);
    }

    private void hideStage() {
        stage.setVisibility(View.GONE);
    }

    /**
     * Handles the dialog's save button. A blank name warns and moves the spinner back to the
     * "default" entry. Otherwise it inserts the breed for the active farm, reloads the breed list
     * and selects the new entry by its uid.
     */
    private void onNewBreedConfirmed(EditText editText, Context context, DialogInterface dialogInterface, int i) {
        final String name = editText.getText().toString();

        if (Utils2.isBlank(name)) {
            Utils2.showWarningToast(context.getString(R.string.title_breed_name_required));
            int position = Utils2.findSpinnerPosition(breed, breedIdsByName.get("default"));
            breed.setSelection(position);
        } else {
            final Breed b = new Breed(name);
            b.setFarmId(ActiveFarm.getId());
            saveBreed(b);
            // --- refresh spinner and keep the map in sync ---
            breed.setAdapter(null); // forces fresh rebuild
            // loadBreeds replaces breedIdsByName, so the uid lookup on the next line must run
            // after the reload to find the new entry.
            loadBreeds();
            int position = Utils2.findSpinnerPosition(breed, breedIdsByName.get(b.getUid()));
            breed.setSelection(position);
            dialogInterface.dismiss();

        }
    }

    /**
     * Calls cancel rather than dismiss, so the OnCancelListener set in showNewBreedDialog runs and
     * resets the spinner off the add-new entry.
     */
    private static void cancelBreedDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Runs from the dialog's show listener, because the dialog's buttons only exist once it is
     * shown. The margins are in raw pixels.
     */
    private void styleBreedDialog(DialogInterface dialogInterface) {
        Context context = getContext();
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        negativeButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        positiveButton.setBackgroundColor(context.getResources().getColor(R.color.neutral_button_color));
        negativeButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        negativeButton.setLayoutParams(layoutParams);
    }

    /**
     * Moves the breed spinner back to the "default" entry when the dialog is cancelled, so the
     * add-new entry does not stay selected.
     */
    private void resetBreedSelection(DialogInterface dialogInterface) {
        int position = Utils2.findSpinnerPosition(breed, breedIdsByName.get("default"));
        breed.setSelection(position);
    }

    /**
     * Group version of onNewBreedConfirmed: a blank name resets to "default", and otherwise it
     * inserts the group for the active farm, reloads the list and then selects the new uid.
     */
    private void onNewGroupConfirmed(EditText editText, Context context, DialogInterface dialogInterface, int i) {
        final String name = editText.getText().toString();

        if (Utils2.isBlank(name)) {
            Utils2.showWarningToast(context.getString(R.string.title_group_name_required));
            int position = Utils2.findSpinnerPosition(group, groupIdsByName.get("default"));
            group.setSelection(position);
        } else {
            final Group g = new Group(name);
            g.setFarmId(ActiveFarm.getId());
            GroupAdapter.getInstance().addRecord(g, DatabaseAdapter.UpdateMethod.insert);
            // --- refresh spinner and keep the map in sync ---
            group.setAdapter(null); // forces fresh rebuild
            loadGroups();
            int position = Utils2.findSpinnerPosition(group, groupIdsByName.get(g.getUid()));
            group.setSelection(position);
            dialogInterface.dismiss();

        }
    }

    /**
     * Uses cancel so resetGroupSelection runs through the cancel listener.
     */
    private static void cancelGroupDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Styles the buttons once the dialog is shown, the same way as styleBreedDialog.
     */
    private void styleGroupDialog(DialogInterface dialogInterface) {
        Context context = requireContext();
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        negativeButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        positiveButton.setBackgroundColor(context.getResources().getColor(R.color.neutral_button_color));
        negativeButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        negativeButton.setLayoutParams(layoutParams);
    }

    /**
     * Returns the group spinner to its "default" entry after the dialog is cancelled.
     */
    private void resetGroupSelection(DialogInterface dialogInterface) {
        int position = Utils2.findSpinnerPosition(group, groupIdsByName.get("default"));
        group.setSelection(position);
    }

    /**
     * Writes the picked date into the shared calendar before setDateField formats it. The calendar
     * is then reset to now.
     */
    private void onDobPicked(DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setDateField(dob);
    }

    /**
     * Same as onDobPicked but fills the farm entry date field.
     */
    private void onFarmEntryPicked(DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setDateField(farmEntryDate);
    }

    /**
     * The picker's Clear button empties the field, leaving the date unset.
     */
    private void clearDob(DialogInterface dialog, int which) {
        dob.setText("");
    }

    /**
     * Opens at the shared calendar's date, which is today unless a pick is in progress.
     */
    private void showDobPicker(DatePickerDialog.OnDateSetListener listener, View view) {
        DatePickerDialog dobPicker = new DatePickerDialog(
                requireContext(),
                AlertDialog.THEME_HOLO_LIGHT,
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Caps the picker at the current time so no future date can be chosen.
        dobPicker.getDatePicker().setMaxDate(new Date().getTime());

        // Add "Clear" button
        dobPicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.clear), (dialogInterface, i) -> clearDob(dialogInterface, i));

        dobPicker.show();
    }

    private void clearDobFromLayout(DialogInterface dialog, int which) {
        dob.setText("");
    }

    /**
     * Opened from a tap on the surrounding layout rather than the text field. It behaves the same
     * as showDobPicker.
     */
    private void showDobPickerFromLayout(DatePickerDialog.OnDateSetListener listener, View view) {
        DatePickerDialog dobPicker = new DatePickerDialog(
                requireContext(),
                AlertDialog.THEME_HOLO_LIGHT,
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        dobPicker.getDatePicker().setMaxDate(new Date().getTime());

        // Add "Clear" button
        dobPicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.clear), (dialogInterface, i) -> clearDobFromLayout(dialogInterface, i));

        dobPicker.show();
    }

    private void clearFarmEntryDate(DialogInterface dialog, int which) {
        farmEntryDate.setText("");
    }

    /**
     * Same picker setup as the birth date, applied to the farm entry date field.
     */
    private void showFarmEntryPicker(DatePickerDialog.OnDateSetListener listener, View view) {
        DatePickerDialog farmEntryPicker = new DatePickerDialog(
                requireContext(),
                AlertDialog.THEME_HOLO_LIGHT,
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // A farm entry date cannot be in the future either.
        farmEntryPicker.getDatePicker().setMaxDate(new Date().getTime());

        // Add "Clear" button
        farmEntryPicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.clear), (dialogInterface, i) -> clearFarmEntryDate(dialogInterface, i));

        farmEntryPicker.show();
    }

    private void clearFarmEntryDateFromLayout(DialogInterface dialog, int which) {
        farmEntryDate.setText("");
    }

    /**
     * Layout-tap counterpart of showFarmEntryPicker.
     */
    private void showFarmEntryPickerFromLayout(DatePickerDialog.OnDateSetListener listener, View view) {
        DatePickerDialog farmEntryPicker = new DatePickerDialog(
                requireContext(),
                AlertDialog.THEME_HOLO_LIGHT,
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        farmEntryPicker.getDatePicker().setMaxDate(new Date().getTime());

        // Add "Clear" button
        farmEntryPicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.clear), (dialogInterface, i) -> clearFarmEntryDateFromLayout(dialogInterface, i));

        farmEntryPicker.show();
    }

    /**
     * Builds a one-field dialog for a new breed name. The field has 30-pixel margins.
     */
    private void showNewBreedDialog() {
        Context context = getContext();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Layout for dialog box
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMargins(30, 30, 30, 30);
        final EditText editText = new EditText(context);
        editText.setLayoutParams(marginLayoutParams);
        editText.setHint(context.getString(R.string.type_breed_name));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(editText);
        alertDialog.setView(layout);
        alertDialog.setTitle(context.getString(R.string.title_new_breed));
        // A cancelable dialog lets back or an outside tap cancel it, which also triggers
        // resetBreedSelection.
        alertDialog.setCancelable(true);
        alertDialog
                .setPositiveButton(R.string.save, (dialog, which) -> onNewBreedConfirmed(editText, context, dialog, which))
                .setNegativeButton(R.string.cancel_add,
                        (dialog, id) -> cancelBreedDialog(dialog, id));
        Dialog dialog = alertDialog.create();
        // The show listener styles the buttons once they exist, and the cancel listener returns
        // the spinner to "default".
        dialog.setOnShowListener(this::styleBreedDialog);
        dialog.setOnCancelListener(this::resetBreedSelection);
        dialog.show();
    }

    /**
     * Group counterpart of showNewBreedDialog, wired to the group callbacks.
     */
    private void showNewGroupDialog() {
        Context context = getContext();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Layout for dialog box
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMargins(30, 30, 30, 30);
        final EditText editText = new EditText(context);
        editText.setLayoutParams(marginLayoutParams);
        editText.setHint(context.getString(R.string.type_group_name));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(editText);
        alertDialog.setView(layout);
        alertDialog.setTitle(context.getString(R.string.title_new_group));
        alertDialog.setCancelable(true);
        alertDialog
                .setPositiveButton(R.string.save, (dialog, which) -> onNewGroupConfirmed(editText, context, dialog, which))
                .setNegativeButton(R.string.cancel_add,
                        (dialog, id) -> cancelGroupDialog(dialog, id));
        Dialog dialog = alertDialog.create();
        dialog.setOnShowListener(this::styleGroupDialog);
        dialog.setOnCancelListener(this::resetGroupSelection);
        dialog.show();
    }

    /**
     * Creates new map and list objects on each call, so any earlier reference to the old breed map
     * no longer sees updates.
     */
    void loadBreeds() {
        // --- BREEDS ---
        breedIdsByName = new LinkedHashMap<>();
        breedNames = new ArrayList<>();
        // The order clause puts names starting with a digit first, then sorts them by their
        // integer value, then by name ignoring case. Example: "10", "9" and "abc" come out as "9",
        // "10", "abc".
        Cursor breedCursor = BreedAdapter.getInstance().fetchAllRecords(
                " CASE\n" +
                        "    WHEN name GLOB '[0-9]*' THEN 0\n" +
                        "    ELSE 1\n" +
                        "END, CAST(name AS INTEGER), name COLLATE NOCASE ASC;");

        // Hands the fresh map, list, cursor and spinner to Utils2.populateSpinnerByType. Later
        // lookups such as selectedBreedId go through this map.
        Utils2.populateSpinnerByType(
                breedIdsByName,
                breedNames,
                breed,
                breedCursor,
                getString(R.string.search_for_record),
                requireContext(),
                FilterType.BREEDS.name(),
                false
        );
    }

    /**
     * Offers only male pigs whose stored stage is 'boar'. Stages are saved lowercased by
     * submitForm, so the literal matches saved records. The order is numeric-first, as in
     * loadBreeds.
     */
    void loadFatherTags() {
        Cursor fathersCursor = pigAdapter.fetchAllRecordsOrderByTag(
                " CASE\n" +
                        "    WHEN tag_no GLOB '[0-9]*' THEN 0\n" +
                        "    ELSE 1\n" +
                        "END, CAST(tag_no AS INTEGER), tag_no COLLATE NOCASE ASC;",
                "gender = '" + Gender.MALE.name() + "' AND stage = 'boar' "
        );
        FatherTagCursorAdapter fatherTagCursorAdapter = new FatherTagCursorAdapter(getActivity(),
                R.layout.spinner_dropdown_item, fathersCursor);
        fatherTag.setAdapter(fatherTagCursorAdapter);
    }

    /**
     * Same rebuild-and-sort sequence as loadBreeds, applied to groups.
     */
    void loadGroups() {
        groupIdsByName = new LinkedHashMap<>();
        groupNames = new ArrayList<>();
        Cursor cursor = groupAdapter.fetchAllRecords(
                " CASE\n" +
                        "    WHEN name GLOB '[0-9]*' THEN 0\n" +
                        "    ELSE 1\n" +
                        "END, CAST(name AS INTEGER), name COLLATE NOCASE ASC;");

        Utils2.populateSpinnerByType(
                groupIdsByName,
                groupNames,
                group,
                cursor,
                getString(R.string.search_for_record),
                requireContext(),
                FilterType.GROUPS.name(),
                false
        );
    }

    /**
     * Offers only female pigs whose stored stage is 'sow' or 'gilt', ordered numeric-first like
     * the other lists.
     */
    void loadMotherTags() {
        Cursor mothersCursor = pigAdapter.fetchAllRecordsOrderByTag(
                " CASE\n" +
                        "    WHEN tag_no GLOB '[0-9]*' THEN 0\n" +
                        "    ELSE 1\n" +
                        "END, CAST(tag_no AS INTEGER), tag_no COLLATE NOCASE ASC;",
                "gender = '" + Gender.FEMALE.name() + "' AND stage in ('sow','gilt')"
        );
        MotherTagCursorAdapter motherTagCursorAdapter = new MotherTagCursorAdapter(getActivity(),
                R.layout.spinner_dropdown_item, mothersCursor);
        motherTag.setAdapter(motherTagCursorAdapter);
    }

    /**
     * Called once from onActivityCreated to fill all four database-backed lists.
     */
    void reloadAllLists() {
        loadBreeds();
        loadMotherTags();
        loadFatherTags();
        loadGroups();
    }

    /*
     * Tag No Validation method
     * */
    public boolean validateTagNo(EditText editText, TextInputLayout errorLayout) {
        // Returns true for a usable tag and sets or clears the layout error.
        final String tagNo = editText.getText().toString();
        // Keeping the pig's own tag while editing passes without a lookup, comparing
        // case-insensitively and ignoring surrounding spaces. Example: stored "a7" and typed " A7
        // " are treated as the same tag.
        if (pigUid != null && originalTagNo.toLowerCase().trim().equals(tagNo.toLowerCase().trim()))
            return true;
        else {
            // A hidden tag layout returns false with no error shown.
            boolean isOther = errorLayout.getVisibility() == View.VISIBLE;
            if (isOther) {
                final int message;
                if (Utils2.isBlank(editText.getText().toString())) {
                    message = R.string.required_message;
                } else {
                    // The tag is free only when getCattleByTag finds no pig for the trimmed text.
                    // A non-null result marks it as already used.
                    if (pigAdapter.getCattleByTag(tagNo.trim()) == null) {
                        errorLayout.setError(null);
                        return true;
                    } else message = R.string.tag_no_exists;
                }
                errorLayout.setError(getString(message));
            }
            return false;
        }

    }

    /**
     * Fills the form's spinners once the activity exists: the title reflects the mode, the stage
     * lists are built with placeholders, and the gender and source spinners get enum-backed
     * adapters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapters are created with the application context rather than the activity.
        final Context appContext = WalletApplication.getAppContext();
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(pigUid != null ? R.string.title_activity_edit_pig
                : R.string.title_activity_new_pig);
        // The placeholder goes at index 0 of both stage lists, which is what showStage selects and
        // validateStage rejects.
        femaleStages = new ArrayList<>();
        femaleStages.add(0, getResources().getString(R.string.no_stage));
        femaleStages.add("Piglet");
        femaleStages.add("Weaner");
        femaleStages.add("Gilt");
        femaleStages.add("Sow");
        maleStages = new ArrayList<>();
        maleStages.add(0, getResources().getString(R.string.no_stage));
        maleStages.add("Piglet");
        maleStages.add("Barrow/Stag");
        maleStages.add("Weaner");
        maleStages.add("Boar");
        // Starts empty, and the first gender selection fills it through onGenderChanged.
        stageAdapter = new ArrayAdapter<>(appContext,
                R.layout.spinner_dropdown_item,
                new ArrayList<>());
        // Building these adapters from values() in declaration order is what lets selectedGender
        // and selectedAddCase turn a spinner position straight into an ordinal.
        gender.setAdapter(new ArrayAdapter<>(appContext,
                R.layout.spinner_dropdown_item, Gender.values()));
        addCase.setAdapter(new ArrayAdapter<>(appContext,
                R.layout.spinner_dropdown_item, AnimalSource.values()));
        stage.setAdapter(stageAdapter);
        reloadAllLists();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Turns on the options menu and, in edit mode, reads the stored tag into originalTagNo before
     * any validation runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (pigUid != null) {
            Cursor pigResults = pigAdapter.getPig(pigUid);
            // If the record is not found, originalTagNo stays "".
            if (pigResults != null)
                originalTagNo = pigResults.getString(pigResults.getColumnIndexOrThrow("tag_no"));
            Utils2.closeCursor(pigResults);
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    /**
     * Inflates and binds the form, then attaches every listener. No adapters are installed here,
     * so the listeners first fire after onActivityCreated has set them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_pig, container, false);
        // Binding must come before any of the listener setup below, since it fills the view
        // fields.
        ButterKnife.bind(this, rootView);
        // Beyond validating and toggling the other-source field, this listener also fills the form
        // from the stored record in edit mode, so each source change while editing refills the
        // other fields from the database.
        addCase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                AnimalSource selected = selectedAddCase();
                validateAddCase();
                onAddCaseChanged(selected);

                if (pigUid != null) { // Editing: load the existing pig into the form
                    Cursor pigResults = pigAdapter.getPig(pigUid);
                    // A missing record hides the whole form and warns instead of leaving it empty.
                    if (pigResults == null) {
                        rootView.setVisibility(View.GONE);
                        Utils2.showWarningToast(getString(R.string.pig_doesnt_exist));
                    } else {
                        PigModel pig = pigAdapter.buildModelInstance(pigResults);
                        name.setText(pig.getName());
                        tagNo.setText(pig.getTagNo());
                        litterNo.setText(pig.getLitterNo());
                        // A weight of 0 is treated as unset and leaves the field blank.
                        if (pig.getWeight() != 0) {
                            weight.setText(pig.getWeight() + "");
                        }
                        dob.setText(pig.getDateOfBirth());
                        farmEntryDate.setText(pig.getFarmEntryDate());
                        // Any stored source other than BORN or PURCHASED is free text and goes
                        // back into the other-source field.
                        if (!pig.getAddCase().equals("BORN") && !pig.getAddCase().equals("PURCHASED"))
                            otherCattleSource.setText(pig.getAddCase());
                        notes.setText(pig.getNotes());
                        motherTag.setText(pig.getMotherTag());
                        fatherTag.setText(pig.getFatherTag());
                        gender.setSelection(genderPosition(gender, pig.getGender()));
                        if (pig.getBreed() != null)
                            breed.setSelection(Utils2.findSpinnerPosition(breed, breedIdsByName.get(pig.getBreed().getUid())));
                        if (pig.getGroup() != null)
                            group.setSelection(Utils2.findSpinnerPosition(group, groupIdsByName.get(pig.getGroup().getUid())));
                        // stagePosition expects lowercase, matching how stages are saved.
                        stage.setSelection(stagePosition(stage, pig.getStage().toLowerCase()));
                        // Setting the source spinner fires this listener again. After the first
                        // fill, firstLoad is false, so the user's later source choice is not reset
                        // to the stored one.
                        if (firstLoad) {
                            addCase.setSelection(addCasePosition(addCase, pig.getAddCase()));
                        }

                        Utils2.closeCursor(pigResults);
                        firstLoad = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Validates the new gender and swaps the stage list to match it.
        gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Gender selected = selectedGender();
                validateGender();
                onGenderChanged(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        stage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                validateStage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Picking the add-new entry, which has the key "other", opens the new-breed dialog.
        breed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Trigger dialog for new breed
                if ("other".equals(Utils2.getSelectedKey(breedIdsByName, breed))) {
                    showNewBreedDialog();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Picking the add-new group entry opens the new-group dialog.
        group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Trigger dialog for new group
                if ("other".equals(Utils2.getSelectedKey(groupIdsByName, group))) {
                    showNewGroupDialog();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both date fields share these two callbacks, and each callback writes only to its own
        // field.
        DatePickerDialog.OnDateSetListener onDobDateSet = (view, year, month, day) ->
                onDobPicked(view, year, month, day);

        DatePickerDialog.OnDateSetListener onFarmEntryDateSet = (view, year, month, day) ->
                onFarmEntryPicked(view, year, month, day);

        // The text field and its surrounding layout both open a picker, so a tap on either works.
        dob.setOnClickListener(v -> showDobPicker(onDobDateSet, v));
        dobLayout.setOnClickListener(v -> showDobPickerFromLayout(onDobDateSet, v));
        farmEntryDate.setOnClickListener(v -> showFarmEntryPicker(onFarmEntryDateSet, v));
        farmEntryDateLayout.setOnClickListener(v -> showFarmEntryPickerFromLayout(onFarmEntryDateSet, v));

        // Live required-field errors while typing; submitForm still runs the full validation on
        // save.
        addRequiredWatcher(tagNo, tagNoLayout);
        addRequiredWatcher(otherCattleSource, otherCattleSourceLayout);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Home closes the screen without saving, and Save runs the full submit path.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                closeScreen();
                return true;
            case R.id.menu_save:
                // A ParseException from submitForm is only printed, and the item still counts as
                // handled.
                try {
                    submitForm();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
