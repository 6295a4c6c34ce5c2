/*
 * Runs the export screen: the user picks either all records or a custom date range, fills both
 * dates through date pickers, and can tick a box for deleting records. The export menu action
 * checks storage permissions and then calls exportData, which validates the range and passes the
 * dates and the delete flag to the inner ExportTask. ExportTask shows a progress dialog while it
 * runs, then either a success dialog naming the generated .xls file or a warning toast. Both date
 * pickers share one Calendar field, so each picker opens on whichever date was picked last in
 * either field.
 */
package com.zallevex.piggery_manager.ui.export;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.FieldTextWatcher;
import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExportFormFragment extends Fragment {

    /**
     * Shared by both pickers and by setDateText; it starts at the current time and keeps the last
     * picked date, so picking the end date overwrites the start date held here.
     */
    private final Calendar calendar = Calendar.getInstance();
    @BindView(R.id.delete_records)
    CheckBox mDeleteAllCheckBox;
    @BindView(R.id.radio_export_type)
    RadioGroup exportType;
    @BindView(R.id.date_range_layout)
    LinearLayout dateRangeLayout;
    @BindView(R.id.from_date)
    EditText fromDate;
    @BindView(R.id.to_date)
    EditText toDate;

    /**
     * Checks the field on every text change: if the trimmed text is empty it sets the required
     * error and the error background; otherwise it only restores the normal background, so any
     * error text stays until setDateText or validateField clears it.
     */
    private void addRequiredValidator(EditText editText) {
        editText.addTextChangedListener(new FieldTextWatcher(editText) {
            @Override
            public void onTextChanged(EditText editText, String text) {
                String inputText = Utils2.getTrimmedText(editText);
                if (isBlank(inputText)) {
                    editText.setError(getString(R.string.required_message));
                    editText.setBackgroundResource(R.drawable.error_bg);
                } else {
                    editText.setBackgroundResource(R.drawable.my_edit_text);
                }
            }
        });
    }

    /**
     * Picker months are zero-based like Calendar.MONTH, so they pass straight through; month index
     * 2 comes out as "03" in the formatted text.
     */
    private void onFromDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        setDateText(fromDate);
    }

    /**
     * Opens on the shared calendar's date, and setMaxDate with the current time blocks picking any
     * day after today.
     */
    private void showFromDatePicker(DatePickerDialog.OnDateSetListener dateListener, View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Same steps as onFromDateSet, but the text goes to toDate; the shared calendar now holds the
     * end date for the next picker that opens.
     */
    private void onToDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        setDateText(toDate);
    }

    private void showToDatePicker(DatePickerDialog.OnDateSetListener dateListener, View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Clearing the errors here keeps a stale required marker from showing when the range is
     * displayed again.
     */
    private void hideDateRange() {
        dateRangeLayout.setVisibility(View.GONE);
        fromDate.setError(null);
        toDate.setError(null);
    }

    private void showDateRange() {
        dateRangeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With a custom range, both fields must pass validateField and the start must not be after the
     * end before a task runs; any other choice runs the task with null dates, meaning no range.
     */
    private void exportData() {
        boolean deleteAll = mDeleteAllCheckBox.isChecked();
        int selectedType = exportType.getCheckedRadioButtonId();
        Context context = getContext();
        getActivity();
        String startDate, endDate;
        // getCheckedRadioButtonId returns -1 when nothing is checked, so that case also falls
        // through to the export without a range.
        if (selectedType == R.id.exportCustom) {
            // Both fields are validated before the check, so each field shows its own error even
            // when the first one fails.
            boolean isStartDateValid = validateField(fromDate);
            boolean isEndDateValid = validateField(toDate);
            if (isStartDateValid && isEndDateValid) {
                startDate = Utils2.getTrimmedText(fromDate);
                endDate = Utils2.getTrimmedText(toDate);
                // after() is strict, so a range whose start and end are the same day is accepted.
                if (Utils2.parseDate(startDate).after(Utils2.parseDate(endDate))) {
                    Utils2.showWarningToast(context.getString(R.string.title_date_mismatch));
                } else {
                    ExportTask exportTask = new ExportTask();
                    exportTask.setStartDate(startDate);
                    exportTask.setEndDate(endDate);
                    exportTask.setDeleteAll(deleteAll);
                    exportTask.execute();
                }
            }
        } else {
            ExportTask exportTask = new ExportTask();
            exportTask.setStartDate(null);
            exportTask.setEndDate(null);
            exportTask.setDeleteAll(deleteAll);
            exportTask.execute();
        }
    }

    /**
     * Locale.US keeps the digits ASCII in the yyyy-MM-dd text whatever the device locale is, and
     * the error is cleared because the field now holds a value.
     */
    private void setDateText(EditText editText) {
        editText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
        editText.setError(null);
    }

    /**
     * Returns true only for a visible, non-empty field; a hidden field returns false and its error
     * is left unchanged. Unlike the typing validator, the text is not trimmed, so spaces alone
     * count as filled. The check reads the EditText's own visibility, not that of dateRangeLayout.
     */
    private boolean validateField(EditText editText) {
        if (editText.getVisibility() == View.VISIBLE) {
            if (!isBlank(editText.getText().toString())) {
                editText.setBackgroundResource(R.drawable.my_edit_text);
                editText.setError(null);
                return true;
            } else {
                editText.setError(getString(R.string.required_message));
                editText.setBackgroundResource(R.drawable.error_bg);
            }
        }
        return false;
    }

    /**
     * The host must be an AppCompatActivity with a support action bar, because the cast and the
     * title call have no guard; setHasOptionsMenu(true) is what makes onCreateOptionsMenu run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().setTitle(R.string.title_activity_export);
        setHasOptionsMenu(true);
    }

    /**
     * Reuses the shared save menu and only relabels its save item as the export action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.default_save_actions, menu);
        menu.findItem(R.id.menu_save).setTitle(R.string.btn_export);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_export_form, container, false);
        // The @BindView fields stay null until this bind, so every listener setup below has to
        // come after it.
        ButterKnife.bind(this, v);

        // Only the exportAll button hides the range; any other checked id shows it.
        exportType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.exportAll) {
                hideDateRange();
            } else {
                showDateRange();
            }
        });

        final DatePickerDialog.OnDateSetListener fromDateListener = this::onFromDateSet;
        fromDate.setOnClickListener(v1 -> showFromDatePicker(fromDateListener, v1));

        final DatePickerDialog.OnDateSetListener toDateListener = this::onToDateSet;
        toDate.setOnClickListener(v1 -> showToDatePicker(toDateListener, v1));

        addRequiredValidator(fromDate);
        addRequiredValidator(toDate);
        return v;
    }

    /**
     * The save item starts the export, and request code 1 must match the code checked in
     * onRequestPermissionsResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.menu_save:
                Context context = getContext();
                getActivity();
                // The permission request runs only when both write and read are denied; if either
                // is granted, the export runs at once.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    // Permission has already been granted
                    exportData();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes skip_passcode_screen = true into the default shared preferences each time the
     * fragment pauses; apply() saves it asynchronously.
     */
    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putBoolean("skip_passcode_screen", true)
                .apply();
    }

    /**
     * Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the request order; a
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            exportData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * TextUtils.isEmpty is true for null or zero length, so whitespace alone is not blank here.
     */
    public boolean isBlank(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Built on the UI thread so getContext() and the dialog work. The setters must be called
     * before execute(). onPreExecute shows progress, and onPostExecute treats an empty result as
     * success and any other result as failure.
     */
    private class ExportTask extends AsyncTask<String, String, String> {
        private final ProgressDialog progressDialog;
        Context context;
        String fileName;
        private IncomeAdapter incomeAdapter;
        private ExpenseAdapter expenseAdapter;
        private PigAdapter pigAdapter;
        /**
         * A null start or end date means no date range was chosen.
         */
        private String startDate;
        private String endDate;
        private boolean deleteAll;

        public ExportTask() {
            progressDialog = new ProgressDialog(getContext());
            incomeAdapter = IncomeAdapter.getInstance();
            expenseAdapter = ExpenseAdapter.getInstance();
            pigAdapter = PigAdapter.getInstance();
            context = getContext();
            // The file name is the string resource plus "_", a timestamp and ".xls". It is fixed
            // at construction, so the success dialog shows the same name.
            fileName = context.getString(R.string.exported_file_name) + "_" + Utils2.buildTimestampName() + ".xls";
        }

        private void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            return "";
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(context.getString(R.string.export_dialog_message));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Guarded so that dismissing a dialog that is already gone is skipped.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result.isEmpty()) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.export_successful)
                        .setMessage(fileName)
                        .setPositiveButton(R.string.label_dismiss, (dialog, which) -> dismissDialog(dialog, which))
                        .show();
            } else {
                Utils2.showWarningToast(context.getString(R.string.export_failed));
            }
        }

        public void setDeleteAll(boolean deleteAll) {
            this.deleteAll = deleteAll;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }
    }
}
