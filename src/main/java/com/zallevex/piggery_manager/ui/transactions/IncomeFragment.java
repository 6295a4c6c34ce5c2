/*
 * Lists income records in a recycler view and exports the same records as a PDF report. Three
 * pieces of state drive every fetch: typeFilter, the period key with its optional custom dates,
 * and the search query. Menu items, the date-range dialog and the search view change them and then
 * restart loader 0, so onCreateLoader builds a fresh IncomeLoader from the current values. The
 * loader fetches in the background, and onLoadFinished swaps its cursor into recyclerAdapter.
 * Export runs from printReport through the storage permission checks to exportReport, which calls
 * queryRecords on the calling thread and writes the PDF.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

import dates.DateBuilder;

import java.util.Calendar;
import java.util.Date;

import app.report2.PdfReportGenerator3;
import app.util.Utils2;

/**
 * Acts as its own listener for the loader, the search view, both date pickers and the recycler
 * adapter, so every callback updates the same filter fields.
 */
public class IncomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, DatePickerDialog.OnDateSetListener,
        DateRangePickerDialogFragment.DateRangeListener, IncomeRecyclerAdapter.OnDataChangedListener {

    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    TextView mEmptyTextView;

    /**
     * Created anew by each export and used only within that exportReport call.
     */
    private PdfReportGenerator3 reportWriter;

    /**
     * An empty string selects all income types; menu items set it to PIG, OTHER or CATEGORY, and
     * applyMenuCheckState maps any other value to the all item.
     */
    String typeFilter = "";

    IncomeAdapter dbAdapter;
    /**
     * Read by periodDates, buildReportTitle and applyMenuCheckState; it must not be null, since
     * each switches on it and a switch on a null String throws NullPointerException.
     */
    String period = WalletApplication.getDefaultRecordsPeriod();
    /**
     * Custom range bounds; periodDates returns them only for group_by_custom, and every preset
     * period menu item resets both to null.
     */
    String startDate = null;
    String endDate = null;
    private SearchView searchView;
    /**
     * Null means no search; onQueryTextChange stores null rather than an empty string, so the
     * loader's null check and queryRecords' blank check agree.
     */
    private String query;

    /**
     * Built in onActivityCreated; onLoadFinished and onLoaderReset use it without a null check, so
     * it must exist before the loader delivers.
     */
    public IncomeRecyclerAdapter recyclerAdapter;

    public IncomeFragment() {
        // The same singleton the loader fetches with; queryRecords uses it directly on the calling
        // thread.
        dbAdapter = IncomeAdapter.getInstance();
    }

    @Override
    public void onDataChanged() {
        // Called by recyclerAdapter, which gets this fragment as its listener in
        // onActivityCreated, so reported changes refetch the list.
        reloadData();
    }

    /**
     * Its filter fields are fixed at construction, so a changed filter only takes effect through a
     * new loader from restartLoader.
     */
    private static final class IncomeLoader extends DatabaseCursorLoader {
        String type;
        private String query, startDate, endDate;

        /**
         * Leaves query null, which sends loadInBackground down the type-and-period fetch.
         */
        public IncomeLoader(Context context, String type, String startDate, String endDate) {
            super(context);
            this.type = type;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public IncomeLoader(Context context, String query, String type, String startDate, String endDate) {
            super(context);
            this.type = type;
            this.query = query;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        @Override
        public Cursor loadInBackground() {
            // Sets the inherited adapter field to the singleton on each run, then casts it back to
            // IncomeAdapter for the fetch calls.
            mDatabaseAdapter = IncomeAdapter.getInstance();
            Cursor c = null;
            // Without the view-income permission c stays null, and that null is returned and
            // handed to the adapter.
            if (WalletApplication.hasPermission(WalletApplication.viewIncomePermission)) {
                // A search ignores the type and both dates; only the text reaches fetchByFilter.
                if (this.query != null) {

                    c = ((IncomeAdapter) mDatabaseAdapter).fetchByFilter(query);
                } else {
                    c = ((IncomeAdapter) mDatabaseAdapter).fetchAllRecordsByTypeAndPeriod(type, startDate, endDate);
                }
            }

            // Only a real cursor is registered with the inherited content observer; the null case
            // skips it.
            if (c != null) {
                registerContentObserver(c);
            }
            return c;
        }

    }

    // True only when both storage permissions are denied
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fetches, titles and writes the report on the calling thread, then opens it through the
     * hosting activity.
     */
    private void exportReport() {
        Utils2.showToast("Generating report ....");
        // Get farm details from shared preferences!
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // When no farm name or location has been saved, the default prompt text is printed in the
        // report title itself.
        String farmName = sharedPref.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String farmLocation = sharedPref.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        // queryRecords may switch period from custom to 7 days when a date is blank, so it runs
        // before the title is built.
        Cursor records = queryRecords();
        // Stays empty during a search, so a searched report has no period line under Income
        // Records.
        String reportDate = "";

        if (Utils2.isBlank(this.query)) {
            reportDate = buildReportTitle(startDate, endDate);
        }

        // A new generator per export; hideNet is set before generateReport, and the document is
        // closed before openReport hands it to the activity.
        reportWriter = new PdfReportGenerator3(requireContext());
        reportWriter.hideNet = true;
        reportWriter.generateReport();
        reportWriter.addLogo();
        reportWriter.setDocumentInfo("Income Records", "Transactions Report",
                "My Cattle Manager");
        String pdfTittleSubTitle = farmName + "\n" + farmLocation;
        reportWriter.addTitle(pdfTittleSubTitle, "Income Records\n" + reportDate,
                Utils2.getCurrentDateTime());
        // The four column headers go in with the cursor from queryRecords, so the table shows the
        // same selection as the screen would for the current filters.
        reportWriter.addIncomeTable(new String[]{
                "Date", "Source",
                "Amount", "Notes"}, records);
        reportWriter.addWebsiteFooter();

        reportWriter.closeDocument();
        reportWriter.openReport(requireActivity());
    }

    @Override
    public void onDateRangeSelected(Date start, Date end) {
        // The stored end is one day before the end the dialog reports: an end of the 11th is saved
        // as the 10th, and an end on March 1 becomes the last day of February. The start is kept
        // as given, both are formatted with Utils2.formatDate, and the list reloads.
        Calendar end_e = Calendar.getInstance();
        end_e.setTime(end);
        end_e.add(Calendar.DATE, -1);
        startDate = Utils2.formatDate(start);
        endDate = Utils2.formatDate(end_e.getTime());
        reloadData();
    }

    /**
     * Turns a period key into a start and end string. Preset keys ignore the passed dates and use
     * Utils2.presetDateRange with a per-key code. group_by_custom returns the passed dates as they
     * are, even if null. group_by_all and any unknown key give two nulls. Being static, it reads
     * no fragment state, so callers choose which dates to pass.
     */
    static String[] periodDates(String period, String startDate, String endDate) {
        switch (period) {
            case "group_by_6_months":
                return Utils2.presetDateRange(6);
            case "group_by_12_months":
                return Utils2.presetDateRange(12);
            case "group_by_3_months":
                return Utils2.presetDateRange(3);
            case "group_by_month":
                return Utils2.presetDateRange(1);
            case "group_by_7_days":
                return Utils2.presetDateRange(-1);
            case "group_by_last_month":
                return Utils2.presetDateRange(0);
            case "group_by_current_year":
                return Utils2.presetDateRange(14);
            case "group_by_last_year":
                return Utils2.presetDateRange(15);
            case "group_by_last_3_years":
                return Utils2.presetDateRange(16);
            case "group_by_last_6_years":
                return Utils2.presetDateRange(17);
            case "group_by_custom":
                return new String[]{startDate, endDate};
            default:
                return new String[]{null, null};
        }
    }

    /**
     * Runs from the rationale dialog's Yes button and uses request code 200, the code
     * onRequestPermissionsResult handles.
     */
    private void onPermissionRationaleConfirmed(DialogInterface dialog, int which) {
        requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    /**
     * On TIRAMISU or later the SDK check alone lets export go ahead without looking at either
     * permission; below that, either permission being granted is enough.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkStoragePermissionsAndExport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            exportReport();
        } else {
            // The rationale dialog appears only when both permissions ask for a rationale;
            // otherwise the request goes out at once. Either way the outcome arrives in
            // onRequestPermissionsResult with code 200.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                // Cancelable with only a Yes button, so dismissing it requests nothing and no
                // export happens.
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    onPermissionRationaleConfirmed(dialog, which);
                });
                builder.create().show();
                Log.e("", "permission denied, show dialog");
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
        }
    }

    /**
     * Reads period and dates at creation time, so each restartLoader picks up the latest values.
     * Unlike queryRecords, a custom period with a blank date is not swapped for 7 days here;
     * periodDates passes the blank dates through. A non-null query selects the search constructor,
     * and the computed dates are then ignored.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] datePeriod = periodDates(this.period, this.startDate, this.endDate);

        String v1 = datePeriod[0];
        String v2 = datePeriod[1];
        if (query != null) {
            return new IncomeLoader(getActivity(), query, typeFilter, v1, v2);
        } else {
            return new IncomeLoader(getActivity(), typeFilter, v1, v2);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data is being released.
        recyclerAdapter.changeCursor(null);
    }

    /**
     * Makes the same selection as IncomeLoader but synchronously on the calling thread, and
     * exportReport builds the PDF table from it. It tests query with a blank check where the
     * loader uses a null check.
     */
    public Cursor queryRecords() {
        Cursor c = null;
        if (Utils2.isBlank(this.query)) {
            // A custom range without both dates falls back to the last 7 days
            if ("group_by_custom".equals(this.period)) {
                if (Utils2.isBlank(this.startDate) || Utils2.isBlank(this.endDate)) {
                    // The fallback is written back to this.period, so later loads, titles and menu
                    // checks all use 7 days from here on. exportReport calls this before it builds
                    // its title.
                    this.period = "group_by_7_days";
                }
            }

            String[] datePeriod = periodDates(this.period, this.startDate, this.endDate);

            String v1 = datePeriod[0];
            String v2 = datePeriod[1];

            c = dbAdapter.fetchAllRecordsByTypeAndPeriod(typeFilter, v1, v2);
        } else {
            // A search ignores typeFilter and the period, as in the loader.
            c = dbAdapter.fetchByFilter(query);
        }
        return c;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lets onCreateOptionsMenu and onOptionsItemSelected run for this fragment.
        setHasOptionsMenu(true);
        // Starts with no cursor, and onLoadFinished supplies one. Passing this makes onDataChanged
        // the adapter's data-changed callback.
        recyclerAdapter = new IncomeRecyclerAdapter(null, this);
        recyclerAdapter.activity = getActivity();

        mEmptyTextView.setText(R.string.label_no_incomes);
        mRecyclerView.setAdapter(recyclerAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Shown by the recycler view in place of an empty list, with the label_no_incomes text.
        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
    }

    @Override
    public boolean onClose() {
        // Setting a null query with submit true goes through onQueryTextChange, which clears query
        // and restarts the loader. Returning true keeps SearchView from also applying its default
        // close behaviour.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loader 0 early; onStart restarts it again each time the fragment starts.
        reloadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Search is wired only when the menu already holds a menu_search item with a SearchView
        // action view. Otherwise the method returns before applyMenuCheckState and super run.
        final SearchManager searchManager = (SearchManager) WalletApplication
                .getAppContext().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        if (searchView == null) {
            return;
        }
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // Appliquer le check sur les items de menu selon l'état courant
        applyMenuCheckState(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ButterKnife then fills mRecyclerView and mEmptyTextView from this layout, so both ids
        // must exist in it.
        View view = inflater.inflate(R.layout.fragment_show_pig_events, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based like Calendar's, so month passes straight through. The
        // local Calendar shadows the field, hence this.startDate. The value is stored in
        // Date.toString() form, not the Utils2.formatDate form used by onDateRangeSelected, and no
        // reload follows.
        Calendar startDate = Calendar.getInstance();
        startDate.set(year, month, dayOfMonth);
        this.startDate = startDate.getTime().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated built the adapter.
        if (recyclerAdapter != null)
            recyclerAdapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every branch, unknown ids included, returns true, so no item falls through to default
        // menu handling.
        switch (item.getItemId()) {

            // TYPE SUBMENU ----------------------------------------------------------------------------------
            case R.id.all_incomes: {
                item.setChecked(true);
                // Only the type changes; the period, the dates and any active search stay as they
                // are, and a search ignores the type anyway.
                typeFilter = "";
                reloadData();
                return true;
            }
            case R.id.pig: {
                item.setChecked(true);
                typeFilter = "PIG";
                reloadData();
                return true;
            }
            case R.id.other: {
                item.setChecked(true);
                typeFilter = "OTHER";
                reloadData();
                return true;
            }
            case R.id.category: {
                item.setChecked(true);
                typeFilter = "CATEGORY";
                reloadData();
                return true;
            }
            // TIME FILTERING -------------------------------------------------------------------------------------------
            case R.id.group_by_custom: {
                item.setChecked(true);
                // Clears the old range and opens the range dialog without reloading; the list
                // refreshes in onDateRangeSelected. If the dialog closes without a choice, the
                // period stays custom with null dates.
                period = "group_by_custom";
                startDate = null;
                endDate = null;
                // Lower bound of the selectable range, in epoch millis
                DateRangePickerDialogFragment
                        .newInstance(1577826000000L, new DateBuilder().plus(1).toDate().getTime(), this)
                        .show(getParentFragmentManager(), "range_dialog");
                return true;
            }
            case R.id.group_by_all: {
                item.setChecked(true);
                // periodDates returns two nulls for this key, and buildReportTitle adds no date
                // line for it.
                period = "group_by_all";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.group_by_current_year: {
                item.setChecked(true);
                period = "group_by_current_year";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.group_by_month: {
                item.setChecked(true);
                period = "group_by_month";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.group_by_3_months: {
                item.setChecked(true);
                period = "group_by_3_months";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.group_by_6_months: {
                item.setChecked(true);
                period = "group_by_6_months";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.group_by_12_months: {
                item.setChecked(true);
                period = "group_by_12_months";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.group_by_7_days: {
                item.setChecked(true);
                period = "group_by_7_days";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.group_by_last_month: {
                item.setChecked(true);
                period = "group_by_last_month";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.group_by_last_year: {
                item.setChecked(true);
                period = "group_by_last_year";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.group_by_last_3_years: {
                item.setChecked(true);
                period = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.group_by_last_6_years: {
                item.setChecked(true);
                period = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                reloadData();
                return true;
            }
            case R.id.print_pdf: {
                // Goes through the permission checks in printReport before any export.
                printReport();
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Normalizes empty text to null, then returns early when nothing changed. Typing "p" into
        // an empty box sets query and restarts, typing the same text again does nothing, and
        // clearing the box sets query back to null and restarts.
        final String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        if (query == null && newFilter == null) {
            return true;
        }
        if (query != null && query.equals(newFilter)) {
            return true;
        }
        query = newFilter;
        LoaderManager.getInstance(this)
                .restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled; the list already follows each keystroke
        // through onQueryTextChange.
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // The code 200 must match both requestPermissions calls. An empty result, as from a
        // cancelled request, counts as not granted; otherwise one granted permission is enough.
        if (requestCode == 200) {
            boolean anyPermissionGranted = false;

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    anyPermissionGranted = true;
                    break;
                }
            }

            if (anyPermissionGranted) {
                // Permission granted, you can proceed with exporting the report
                exportReport();
            } else {
                // No granted permission closes the hosting activity, not just this screen.
                requireActivity().finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Refetches on every start, so coming back to this screen shows current records.
        reloadData();
    }

    /**
     * Uses the fragment's period but the dates passed in. Each known key gives the title_data
     * format filled with that period's label. Every key except group_by_all adds a second line
     * "(start - end)" with short dates, where a null bound becomes empty. An unknown key returns
     * an empty string. For example, group_by_custom with both dates null ends in "( - )".
     */
    public String buildReportTitle(String startDate, String endDate) {
        Context context = requireContext();

        String[] datePeriod = periodDates(this.period, startDate, endDate);

        String v1 = datePeriod[0];
        String v2 = datePeriod[1];

        System.out.println("p1: " + v1 + ", p2: " + v2);

        String date1 = v1 == null ? "" : Utils2.formatDateShort(v1);
        String date2 = v2 == null ? "" : Utils2.formatDateShort(v2);

        String title = "";

        switch (period) {
            case "group_by_all":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_all));
                break;
            case "group_by_custom":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_custom_date_range))
                        + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
            case "group_by_last_year":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_year))
                        + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
            case "group_by_12_months":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_12_months))
                        + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
            case "group_by_month":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_current_month))
                        + " " + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
            case "group_by_3_months":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_3_months))
                        + " " + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
            case "group_by_6_months":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_6_months))
                        + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
            case "group_by_7_days":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_7_days))
                        + " " + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
            case "group_by_last_month":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_month))
                        + " " + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
            case "group_by_current_year":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_current_year))
                        + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
            case "group_by_last_3_years":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_3_years))
                        + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
            case "group_by_last_6_years":
                title = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_6_years))
                        + "\n" + "(" + date1 + " - " + date2 + ")";
                break;
        }


        return title;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // Swaps in the loader's cursor, null included, then redraws every row.
        recyclerAdapter.changeCursor(c);
        recyclerAdapter.notifyDataSetChanged();
    }

    public void printReport() {
        // The app-level export permission is checked first; without it a warning naming that
        // permission is shown and nothing is fetched.
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            // Export goes ahead at once if either storage permission is granted; only the case
            // where both are denied enters checkStoragePermissionsAndExport.
            if (!hasStoragePermissions()) {
                exportReport();
            } else {
                checkStoragePermissionsAndExport();
            }
        } else {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
        }
    }

    public void reloadData() {
        // Builds a new loader 0 through onCreateLoader from the current fields, so callers must
        // change the fields before calling this.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }
    /**
     * Checks the type and period items that match the current state, so a recreated menu shows the
     * active filters; unknown values fall back to the all items. Each chosen id must exist in the
     * menu, because findItem's result is used without a null check.
     */
    void applyMenuCheckState(Menu menu) {
        // 1) Cocher le bon item dans le groupe "TYPE"
        int typeItemId;
        switch (typeFilter) {
            case "":
                typeItemId = R.id.all_incomes;
                break;
            case "PIG":
                typeItemId = R.id.pig;
                break;
            case "OTHER":
                typeItemId = R.id.other;
                break;
            case "CATEGORY":
                typeItemId = R.id.category;
                break;
            default:
                typeItemId = R.id.all_incomes;
                break;
        }
        menu.findItem(typeItemId).setChecked(true);

        // 2) Cocher le bon item dans le groupe "PERIOD"
        int periodItemId;
        switch (period) {
            case "group_by_custom":
                periodItemId = R.id.group_by_custom;
                break;
            case "group_by_all":
                periodItemId = R.id.group_by_all;
                break;
            case "group_by_current_year":
                periodItemId = R.id.group_by_current_year;
                break;
            case "group_by_month":
                periodItemId = R.id.group_by_month;
                break;
            case "group_by_3_months":
                periodItemId = R.id.group_by_3_months;
                break;
            case "group_by_6_months":
                periodItemId = R.id.group_by_6_months;
                break;
            case "group_by_12_months":
                periodItemId = R.id.group_by_12_months;
                break;
            case "group_by_7_days":
                periodItemId = R.id.group_by_7_days;
                break;
            case "group_by_last_month":
                periodItemId = R.id.group_by_last_month;
                break;
            case "group_by_last_year":
                periodItemId = R.id.group_by_last_year;
                break;
            case "group_by_last_3_years":
                periodItemId = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                periodItemId = R.id.group_by_last_6_years;
                break;
            default:
                periodItemId = R.id.group_by_all;
                break;
        }
        menu.findItem(periodItemId).setChecked(true);
    }
}
