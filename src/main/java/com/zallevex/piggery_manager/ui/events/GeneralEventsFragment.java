/*
 * Shows pig event records in a RecyclerView, filtered by event type, time period and search text,
 * and exports the same records as a PDF report. The filter state lives in the fields eventType,
 * periodGroup, startDate, endDate and query. Menu, search and date-picker callbacks change that
 * state and call reloadEvents, which restarts loader 0. onCreateLoader builds an EventCursorLoader
 * from the current state, and onLoadFinished hands its cursor to the adapter. The print item runs
 * through subscription, role and storage-permission checks before generateReport queries
 * EventAdapter once per event type and writes one table per type.
 */
package com.zallevex.piggery_manager.ui.events;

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
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.report2.PigReportPdf;
import app.util.Utils2;
import dates.DateBuilder;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is its own listener for every callback it uses: loader results, search text and
 * close, the single-date picker, the range dialog and data changes reported by the list adapter.
 * Each of these ends in a reload or an update of the filter fields.
 */
public class GeneralEventsFragment extends Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, DatePickerDialog.OnDateSetListener,
        DateRangePickerDialogFragment.DateRangeListener,
        EventsRecyclerAdapter.ChangeListener {

    /**
     * Created in onActivityCreated and null before then. That is why onDestroy checks it for null,
     * while the loader callbacks use it directly.
     */
    public EventsRecyclerAdapter adapter;

    /**
     * Taken from EventAdapter.getInstance in the constructor and used only by queryEvents for the
     * report. The list loader fetches its own instance in loadInBackground.
     */
    EventAdapter eventAdapter;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    /**
     * Assigned in onCreateOptionsMenu and read by onClose. It stays null if the menu has no search
     * action view.
     */
    private SearchView searchView;
    /**
     * Null means no search. A non-null value makes onCreateLoader pick the search constructor.
     * onQueryTextChange stores empty text as null, so an empty string never reaches the loader.
     */
    private String query;
    /**
     * The empty string means all types. Otherwise it holds one of the type codes set in
     * onOptionsItemSelected. It drives the list query, the checked menu item and which report
     * sections are written.
     */
    private String eventType = "";
    /**
     * Replaced with a new builder on every generateReport call.
     */
    private PigReportPdf pdfBuilder;
    /**
     * A period key read by getPeriodRange, getPeriodTitle and checkMenuItems. A key that none of
     * their cases name is treated as the whole range by getPeriodRange, and checkMenuItems then
     * checks the "all" period item.
     */
    String periodGroup = WalletApplication.getDefaultRecordsPeriod();
    /**
     * Written by onDateRangeSelected and cleared by every period choice.
     */
    String startDate = null;
    /**
     * Read only when periodGroup is group_by_custom, through getPeriodRange. In the preset cases
     * the stored values are ignored.
     */
    String endDate = null;

    /**
     * The singleton is fetched here so that it is ready before any report is requested.
     */
    public GeneralEventsFragment() {

        eventAdapter = EventAdapter.getInstance();
    }

    /**
     * Returns true only when both storage permissions are missing. A grant of either one is enough
     * for exportPdf to go straight to the report, matching the either-one test in
     * checkPermissionsAndExport.
     */
    private boolean lacksStoragePermissions() {
        return androidx.core.content.ContextCompat.checkSelfPermission(requireContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(requireContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the whole report synchronously, in this order: open the document, add the logo,
     * footer and title, add the tables, add the closing footer, close the document, then open the
     * file for viewing. The tables use the current type and period filters but never the search
     * text.
     */
    private void generateReport() {
        Utils2.showToast("Generating report ....");
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext());

        // These placeholder prompts are printed in the report header when the settings hold no
        // farm name or location.
        String farmName = prefs.getString(getString(R.string.exported_farm_name),
                "Set farm name under app settings!");
        String farmLocation = prefs.getString(getString(R.string.exported_farm_location),
                "Set farm location under app settings!");

        // The period line is added only without an active search; with a search the second title
        // line is left blank. For example, with group_by_all and no search, it is the formatted
        // period_all title.
        String period = Utils2.isBlank(this.query) ? getPeriodTitle(startDate, endDate) : "";

        // Every add call below must fall between writePdf and closeDocument on this same builder
        // instance.
        pdfBuilder = new PigReportPdf(requireContext());
        pdfBuilder.writePdf();

        // Add logo
        pdfBuilder.addLogo();

        String documentTitle = "Events Records";
        pdfBuilder.addFooter(documentTitle, "Transactions Report", "My Cattle Manager");

        pdfBuilder.addTitle(
                farmName + "\n" + farmLocation,
                documentTitle + "\n" + period,
                Utils2.getCurrentDateTime());

        //////////////////////////TREATED RECORDS///////////////////////////////////////
        if (("TREATED".equals(eventType) || Utils2.isBlank(eventType))) {
            // Two empty subtitles go before every table, in each of the thirteen blocks.
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");

            String[] headers = {"Date", "Tag No", "Diagnosis", "Treated By", "Notes"};

            Cursor cursor = queryEvents("TREATED");
            pdfBuilder.addTreatedTable(headers, cursor);
        }

        //////////////////////////WEANED RECORDS///////////////////////////////////////
        if (("WEANED".equals(eventType) || Utils2.isBlank(eventType))) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");

            String[] headers = {"Date", "Tag No", "Notes"};
            Cursor cursor = queryEvents("WEANED");
            pdfBuilder.addWeanedTable(headers, cursor);
        }

        //////////////////////////GAVE BIRTH RECORDS///////////////////////////////////////
        if (("GIVES_BIRTH".equals(eventType) || Utils2.isBlank(eventType))) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");

            String[] headers = {"Date", "Tag No", "Piglets", "Piglet Tag(s)", "Semen/Boar Tag", "Notes"};
            Cursor cursor = queryEvents("GIVES_BIRTH");
            pdfBuilder.addGaveBirthTable(headers, cursor);
        }

        //////////////////////////DRY OFF RECORDS///////////////////////////////////////
        if (("DRY_OFF".equals(eventType) || Utils2.isBlank(eventType))) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");

            String[] headers = {"Date", "Tag No", "Notes"};

            Cursor cursor = queryEvents("DRY_OFF");
            pdfBuilder.addDryOffsTable(headers, cursor);
        }

        ///////////////////////////////////////////////////////////////////
        if ("INSEMINATED".equals(eventType) || Utils2.isBlank(eventType)) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");
            String[] headers = {"Date", "Tag No", "Semen Used", "Technician", "Return Date", "Notes"};
            Cursor cursor = queryEvents("INSEMINATED");
            pdfBuilder.addInseminatedTable(headers, cursor);
        }

        /////////////////////////////////////////////////////////////////////////
        if ("PREGNANT".equals(eventType) || Utils2.isBlank(eventType)) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");
            String[] headers = {"Date", "Tag No", "Service Date", "Delivery Date", "Semen/Boar Tag", "Notes"};
            Cursor cursor = queryEvents("PREGNANT");
            pdfBuilder.addPregnantTable(headers, cursor);
        }

        //////////////////////////////////////////////////////////////////
        if ("ABORTED_PREGNANCY".equals(eventType) || Utils2.isBlank(eventType)) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");
            String[] headers = {"Date", "Tag No", "Notes"};
            Cursor cursor = queryEvents("ABORTED_PREGNANCY");
            pdfBuilder.addAbortionsTable(headers, cursor);
        }

        ////////////////////////////////////////////////////////////////////
        if ("CASTRATED".equals(eventType) || Utils2.isBlank(eventType)) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");
            String[] headers = {"Date", "Tag No", "Notes"};
            Cursor cursor = queryEvents("CASTRATED");
            pdfBuilder.addCastratedTable(headers, cursor);
        }

        //////////////////////////////////////////////////////////////////////
        if ("VACCINATED".equals(eventType) || Utils2.isBlank(eventType)) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");
            String[] headers = {"Date", "Tag No", "Vaccine", "Notes"};
            Cursor cursor = queryEvents("VACCINATED");
            pdfBuilder.addVaccinatedTable(headers, cursor);
        }

        //////////////////////////////////////////////////////////////////////////
        if ("DEWORMING".equals(eventType) || Utils2.isBlank(eventType)) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");
            String[] headers = {"Date", "Tag No", "Medicine", "Notes"};
            Cursor cursor = queryEvents("DEWORMING");
            pdfBuilder.addDewormedTable(headers, cursor);
        }

        //////////////////////////////////////////////////////////////////////////
        if ("HOOF_TRIMMING".equals(eventType) || Utils2.isBlank(eventType)) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");
            String[] headers = {"Date", "Tag No", "Notes"};
            Cursor cursor = queryEvents("HOOF_TRIMMING");
            pdfBuilder.addHoofTrimmingTable(headers, cursor);
        }

        //////////////////////////////////////////////////////////////////////////
        if ("WEIGHED".equals(eventType) || Utils2.isBlank(eventType)) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");

            String[] headers = {"Date", "Tag No", "Result", "Notes"};

            Cursor cursor = queryEvents("WEIGHED");
            pdfBuilder.addWeighedTable(headers, cursor);
        }

        //////////////////////////////////////////////////////////////////////////
        if ("OTHER".equals(eventType) || Utils2.isBlank(eventType)) {
            pdfBuilder.addSubtitle("");
            pdfBuilder.addSubtitle("");

            String[] headers = {"Date", "Tag No", "Event name", "Notes"};

            Cursor gave_birth_cursor = queryEvents("OTHER");
            pdfBuilder.addOtherEventsTable(headers, gave_birth_cursor);
        }

        // footer
        pdfBuilder.addWebsiteFooter();
        // The document is closed before openReport, so the viewer receives the finished file.
        pdfBuilder.closeDocument();

        pdfBuilder.openReport(requireActivity());
    }

    /**
     * Maps a period key to a two-element {start, end} array. Preset keys delegate to
     * Utils2.presetDateRange with a fixed code per key. Only group_by_custom passes the stored
     * dates through, so ("group_by_custom", "A", "B") gives {"A", "B"}. group_by_all, and any key
     * not listed, gives {null, null}, as does group_by_custom before a range has been picked.
     * Because the method is static, callers pass their state in explicitly.
     */
    static String[] getPeriodRange(String periodGroup, String startDate, String endDate) {
        // Period selected
        switch (periodGroup) {
            case "group_by_7_days":
                return Utils2.presetDateRange(-1);
            case "group_by_month":
                return Utils2.presetDateRange(1);
            case "group_by_last_month":
                return Utils2.presetDateRange(0);
            case "group_by_3_months":
                return Utils2.presetDateRange(3);
            case "group_by_6_months":
                return Utils2.presetDateRange(6);
            case "group_by_current_year":
                return Utils2.presetDateRange(14);
            case "group_by_last_year":
                return Utils2.presetDateRange(15);
            case "group_by_12_months":
                return Utils2.presetDateRange(12);
            case "group_by_last_3_years":
                return Utils2.presetDateRange(16);
            case "group_by_last_6_years":
                return Utils2.presetDateRange(17);
            case "group_by_custom":
                return new String[]{startDate, endDate};
            case "group_by_all":
            default:
                return new String[]{null, null};
        }
    }

    /**
     * Uses the fragment's current period state and the given type code, not the eventType field.
     * This lets generateReport ask for each type in turn while the list stays filtered. The cursor
     * goes straight to the PDF builder.
     */
    private Cursor queryEvents(String eventType) {
        String[] period = getPeriodRange(periodGroup, startDate, endDate);
        String rangeStart = period[0];
        String rangeEnd = period[1];

        return eventAdapter.getEventsByTypeAndPeriod(rangeStart, rangeEnd, eventType);
    }

    /**
     * The positive-button handler of the rationale dialog. It asks for both storage permissions
     * with request code 200, the only code onRequestPermissionsResult acts on.
     */
    private void requestStoragePermissions(DialogInterface dialog, int which) {
        requestPermissions(
                new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                }, 200);
    }

    /**
     * On TIRAMISU and later the storage check is skipped and the report is built at once. On
     * earlier versions, either permission already granted is enough. Otherwise the user is asked,
     * with or without an explanation first.
     */
    private void checkPermissionsAndExport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        || androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            generateReport();
        } else if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Reached only when neither permission is granted and the system asks for a rationale
            // for both. Tapping Yes makes the request; cancelling the dialog does nothing further.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.permission_necessary));
            builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestStoragePermissions(dialog, which));
            AlertDialog alert = builder.create();
            alert.show();
            Log.e("", "permission denied, show dialog");
        } else {
            // The system did not ask for a rationale for both permissions, so the request is made
            // directly. The result arrives in onRequestPermissionsResult with code 200.
            requestPermissions(
                    new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 200);
        }
    }

    /**
     * Called by EventsRecyclerAdapter, which received this fragment as its listener in
     * onActivityCreated. Any change it reports restarts the loader, so the list is re-queried.
     */
    @Override
    public void onDataChanged() {
        reloadEvents();
    }

    /**
     * Stores both ends as Utils2.formatDate strings, with the end moved back one day. For example,
     * a picked end on the 11th is saved as the 10th, and an end on the 1st of a month becomes the
     * last day of the month before, because Calendar.add rolls over the month. The reload then
     * shows the new custom range.
     */
    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        cal.add(Calendar.DATE, -1);
        this.startDate = Utils2.formatDate(startDate);
        this.endDate = Utils2.formatDate(cal.getTime());

        reloadEvents();
    }

    /**
     * Called on every restartLoader(0). It resolves the period through getPeriodRange and picks
     * the search constructor whenever query is non-null. Both constructors receive the type and
     * the dates.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Date Range
        String[] period = getPeriodRange(periodGroup, startDate, endDate);
        String p1 = period[0];
        String p2 = period[1];
        if (query != null) {
            return new EventCursorLoader(getActivity(), query, eventType, p1, p2);
        } else {
            return new EventCursorLoader(getActivity(), eventType, p1, p2);
        }
    }

    /**
     * Drops the adapter's cursor when the loader is reset, so the list no longer reads from it.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Builds the adapter with no cursor and binds it to the RecyclerView, which ButterKnife filled
     * in onCreateView. setHasOptionsMenu makes the host call onCreateOptionsMenu. The empty view
     * is shown while the list has no rows.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
        adapter = new EventsRecyclerAdapter(null, this);

        adapter.activity = getActivity();
        adapter.hideViewCattle = false;
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
    }

    /** Handle the Searchview close button **/
    @Override
    public boolean onClose() {
        // Clearing the text fires onQueryTextChange with an empty string, which resets query to
        // null and reloads the unfiltered list. Returning true tells SearchView the close was
        // handled, so its default clear-and-collapse does not run.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    /**
     * Starts loader 0 before any view or adapter exists. Loader results are delivered once the
     * fragment is started, and by then onActivityCreated has created the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloadEvents();
    }

    /**
     * Does not inflate a menu; it works on items already present in the menu it receives.
     * SearchManager comes from the application context, while the searchable info uses the host
     * activity's component name.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().
                getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        // Without a search view the method returns here, skipping the check-mark sync and the call
        // to super.
        if (searchView == null) {
            return;
        }

        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(GeneralEventsFragment.this);
        searchView.setOnCloseListener(GeneralEventsFragment.this);

        // Marks the menu items that match the current type and period, so the checks survive a
        // rebuild of the menu.
        checkMenuItems(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * ButterKnife binds the empty view and the RecyclerView fields from this layout.
     * onActivityCreated relies on that binding.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_pig_events, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Writes only startDate, as the Date.toString text of the chosen day at the current time of
     * day. The month is zero-based, as DatePicker supplies it. It triggers no reload.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        startDate = cal.getTime().toString();
    }

    /**
     * Detaches the cursor from the adapter. The null check covers a fragment destroyed before
     * onActivityCreated ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null)
            adapter.swapCursor(null);

    }

    /** When an option is selected **/
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Each case checks its item, updates one filter field and reloads. Type cases leave the
        // period untouched, and period cases leave the type untouched.
        switch (item.getItemId()) {

            // The empty type code selects all event types, both for the list and for the report
            // sections.
            case R.id.all:
                item.setChecked(true);
                eventType = "";
                reloadEvents();
                break;
            case R.id.aborted:
                item.setChecked(true);
                eventType = "ABORTED_PREGNANCY";
                reloadEvents();
                break;
            case R.id.castrated:
                item.setChecked(true);
                eventType = "CASTRATED";
                reloadEvents();
                break;
            case R.id.deworming:
                item.setChecked(true);
                eventType = "DEWORMING";
                reloadEvents();
                break;
            case R.id.vaccinated:
                item.setChecked(true);
                eventType = "VACCINATED";
                reloadEvents();
                break;
            case R.id.weaned:
                item.setChecked(true);
                eventType = "WEANED";
                reloadEvents();
                break;
            case R.id.treated:
                item.setChecked(true);
                eventType = "TREATED";
                reloadEvents();
                break;
            case R.id.gives_birth:
                item.setChecked(true);
                eventType = "GIVES_BIRTH";
                reloadEvents();
                break;
            case R.id.dry_off:
                item.setChecked(true);
                eventType = "DRY_OFF";
                reloadEvents();
                break;
            case R.id.inseminated:
                item.setChecked(true);
                eventType = "INSEMINATED";
                reloadEvents();
                break;
            case R.id.pregnant:
                item.setChecked(true);
                eventType = "PREGNANT";
                reloadEvents();
                break;
            case R.id.hoof_trimming:
                item.setChecked(true);
                eventType = "HOOF_TRIMMING";
                reloadEvents();
                break;
            case R.id.weighed:
                item.setChecked(true);
                eventType = "WEIGHED";
                reloadEvents();
                break;
            case R.id.other:
                item.setChecked(true);
                eventType = "OTHER";
                reloadEvents();
                break;

            // Every preset period clears the custom dates, so a later switch back to
            // group_by_custom starts with {null, null} until a new range is picked.
            case R.id.group_by_all:
                item.setChecked(true);
                periodGroup = "group_by_all";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            // Custom range clears the old dates and does not reload here; the list refreshes once
            // onDateRangeSelected stores the picked range.
            case R.id.group_by_custom:
                item.setChecked(true);
                periodGroup = "group_by_custom";
                startDate = null;
                endDate = null;
                // The range dialog gets a fixed lower bound and an upper bound one step ahead of
                // today through DateBuilder.plus(1). It reports back through onDateRangeSelected.
                DateRangePickerDialogFragment.newInstance(
                        1577826000000L,
                        new DateBuilder().plus(1).toDate().getTime(),
                        GeneralEventsFragment.this
                ).show(getParentFragmentManager(), "range_dialog");
                break;
            case R.id.group_by_7_days:
                item.setChecked(true);
                periodGroup = "group_by_7_days";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            case R.id.group_by_month:
                item.setChecked(true);
                periodGroup = "group_by_month";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            case R.id.group_by_last_month:
                item.setChecked(true);
                periodGroup = "group_by_last_month";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            case R.id.group_by_3_months:
                item.setChecked(true);
                periodGroup = "group_by_3_months";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            case R.id.group_by_6_months:
                item.setChecked(true);
                periodGroup = "group_by_6_months";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            case R.id.group_by_current_year:
                item.setChecked(true);
                periodGroup = "group_by_current_year";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            case R.id.group_by_last_year:
                item.setChecked(true);
                periodGroup = "group_by_last_year";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            case R.id.group_by_12_months:
                item.setChecked(true);
                periodGroup = "group_by_12_months";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                periodGroup = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                periodGroup = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                reloadEvents();
                break;
            // Export changes no filter state; the report uses the filters already in place.
            case R.id.print_pdf:
                exportPdf();
                break;
        }
        // Returns true for every item, including ids that no case handles.
        return true;
    }

    /** Handles text entry on searchview **/
    @Override
    public boolean onQueryTextChange(String newText) {
        // Treating empty text as null means clearing the field and "no search" lead to the same
        // state.
        if (TextUtils.isEmpty(newText)) {
            newText = null;
        }
        // Skips the restart when nothing changed. For example, after typing "a" and then clearing,
        // query "a" becomes null and the list reloads, but a second empty event returns here.
        if (query == null && newText == null) {
            return true;
        }
        if (query != null && query.equals(newText)) {
            return true;
        }
        query = newText;
        // Restarting loader 0 re-runs onCreateLoader with the new query; there is no debounce, so
        // each keystroke triggers a query.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    /**
     * Callback on searchview submit option; Prevents keyboard from closing
     **/
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Searching already happens as the text changes, so submit only needs to consume the
        // event.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 200, used by both request sites, is handled here. Other codes go to the
        // default implementation.
        if (requestCode == 200) {
            // Empty arrays, as from an interrupted request, or no granted entry fall through to
            // finishing the host activity; the report is built when any entry is granted.
            if (permissions.length > 0 && grantResults.length > 0) {
                boolean permissionGranted = false;
                for (int permission : grantResults) {
                    // The loop stops at the first granted entry. For example, {DENIED, GRANTED}
                    // sets the flag on the second pass, and the report is built.
                    permissionGranted = permission == PackageManager.PERMISSION_GRANTED;
                    if (permissionGranted)
                        break;
                }
                if (permissionGranted) {
                    generateReport();
                    return;
                }
            }
            requireActivity().finish();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reloads each time the fragment becomes visible again, so edits made on other screens appear.
     */
    @Override
    public void onStart() {
        super.onStart();
        reloadEvents();
    }

    /**
     * Builds the report's period line from periodGroup and the given dates. It takes the
     * title_data format with the period label, then adds "(start - end)" on a new line, with each
     * end shortened by Utils2.formatDateShort. A null end prints as an empty string, so a custom
     * period with no range gives "( - )". group_by_all gets no date range, and an unknown key
     * returns the empty string.
     */
    public String getPeriodTitle(String startDate, String endDate) {
        Context mContext = requireContext();
        String period = "";

        // Date Range
        String[] periodRange = getPeriodRange(periodGroup, startDate, endDate);
        String p1 = periodRange[0];
        String p2 = periodRange[1];

        // Writes the resolved range to standard output every time a title is built.
        System.out.println("p1: " + p1 + ", p2: " + p2);

        String dateFormatted = p1 == null ? "" : Utils2.formatDateShort(p1);
        String dateFormatted2 = p2 == null ? "" : Utils2.formatDateShort(p2);

        // Period selected
        switch (periodGroup) {
            case "group_by_7_days":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_7_days))
                        + " \n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            case "group_by_month":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_current_month))
                        + " \n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            case "group_by_last_month":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_last_month))
                        + " \n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            case "group_by_3_months":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_3_months))
                        + " \n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            case "group_by_6_months":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_6_months))
                        + "\n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            case "group_by_current_year":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_current_year))
                        + "\n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            case "group_by_last_year":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_last_year))
                        + "\n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            case "group_by_12_months":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_12_months))
                        + "\n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            case "group_by_last_3_years":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_last_3_years))
                        + "\n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            case "group_by_last_6_years":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_last_6_years))
                        + "\n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            // No date range is appended here, since getPeriodRange returns {null, null} for this
            // key.
            case "group_by_all":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_all));
                break;
            case "group_by_custom":
                period = String.format(mContext.getString(R.string.title_data),
                        mContext.getString(R.string.period_custom_date_range))
                        + "\n(" + dateFormatted + " - " + dateFormatted2 + ")";
                break;
            default:
        }

        return period;
    }

    /**
     * Swaps the new cursor into the adapter and then redraws every row.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks three things in order. If ads should be shown, only the renew dialog appears.
     * Otherwise the user's role must allow exporting reports. Only then is storage checked: with
     * either permission granted the report is built at once, and with both missing the request
     * flow runs first.
     */
    public void exportPdf() {
        if (WalletApplication.shouldShowAds()) {
            WalletApplication.showRenewDialog(requireContext());
        } else {
            if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
                if (!lacksStoragePermissions()) {
                    generateReport();
                } else {
                    checkPermissionsAndExport();
                }
            } else {
                // The warning names the missing role permission between two string resources.
                Utils2.showWarningToast(getString(R.string.not_allowed) +
                        WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
            }
        }
    }

    /**
     * Every reload goes through loader id 0, so a restart replaces the previous query rather than
     * running beside it.
     */
    public void reloadEvents() {
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Maps eventType and periodGroup back to menu ids. Values that match no case fall back to the
     * "all" items. findItem is called with no null check, so the menu must contain every id used
     * here.
     */
    void checkMenuItems(Menu menu) {
        int id = R.id.all;

        switch (eventType) {
            case "TREATED":
                id = R.id.treated;
                break;
            case "INSEMINATED":
                id = R.id.inseminated;
                break;
            case "DRY_OFF":
                id = R.id.dry_off;
                break;
            case "GIVES_BIRTH":
                id = R.id.gives_birth;
                break;
            case "ABORTED_PREGNANCY":
                id = R.id.aborted;
                break;
            case "PREGNANT":
                id = R.id.pregnant;
                break;
            case "CASTRATED":
                id = R.id.castrated;
                break;
            case "VACCINATED":
                id = R.id.vaccinated;
                break;
            case "DEWORMING":
                id = R.id.deworming;
                break;
            case "HOOF_TRIMMING":
                id = R.id.hoof_trimming;
                break;
            case "WEANED":
                id = R.id.weaned;
                break;
            case "WEIGHED":
                id = R.id.weighed;
                break;
            case "OTHER":
                id = R.id.other;
                break;

        }
        menu.findItem(id).setChecked(true);

        int periodItemId = R.id.group_by_all;

        switch (periodGroup) {
            case "group_by_7_days":
                periodItemId = R.id.group_by_7_days;
                break;
            case "group_by_month":
                periodItemId = R.id.group_by_month;
                break;
            case "group_by_last_month":
                periodItemId = R.id.group_by_last_month;
                break;
            case "group_by_3_months":
                periodItemId = R.id.group_by_3_months;
                break;
            case "group_by_6_months":
                periodItemId = R.id.group_by_6_months;
                break;
            case "group_by_current_year":
                periodItemId = R.id.group_by_current_year;
                break;
            case "group_by_last_year":
                periodItemId = R.id.group_by_last_year;
                break;
            case "group_by_12_months":
                periodItemId = R.id.group_by_12_months;
                break;
            case "group_by_last_3_years":
                periodItemId = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                periodItemId = R.id.group_by_last_6_years;
                break;
            case "group_by_all":
                periodItemId = R.id.group_by_all;
                break;
            case "group_by_custom":
                periodItemId = R.id.group_by_custom;
                break;
        }
        // The period check is set separately from the type check, so each group keeps its own
        // checked item.
        menu.findItem(periodItemId).setChecked(true);

    }

    /**
     * Static, so it holds no reference to the fragment. It keeps only the filter values copied in
     * at construction; later changes take effect only through a new loader from onCreateLoader.
     */
    private static final class EventCursorLoader extends DatabaseCursorLoader {
        String eventType;
        private String startDate;
        private String endDate;
        private String query;

        public EventCursorLoader(Context context, String eventId, String startDate, String endDate) {
            super(context);
            this.eventType = eventId;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        /**
         * This is the search form of the loader: the same fields, plus the query that
         * loadInBackground checks first.
         */
        public EventCursorLoader(Context context, String query, String eventId, String startDate, String endDate) {
            super(context);
            this.eventType = eventId;
            this.query = query;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        /**
         * Runs off the main thread. It chooses the search path whenever query is non-null;
         * otherwise it fetches the records for the stored type and date range.
         */
        @Override
        public Cursor loadInBackground() {
            Cursor c;
            // Stored in the inherited mDatabaseAdapter field and cast back to EventAdapter for the
            // two fetch calls.
            mDatabaseAdapter = EventAdapter.getInstance();

            if (query != null) {
                String sanitizedQuery = query;
                // On this path the cursor comes from fetchByFilter with the query text alone; the
                // type and dates are not passed to it.
                c = ((EventAdapter) mDatabaseAdapter)
                        .fetchByFilter(sanitizedQuery);
            } else {
                c = ((EventAdapter) mDatabaseAdapter)
                        .fetchAllRecordsByTypeAndPeriod(eventType, startDate, endDate);
            }

            // Reload when the underlying data changes
            if (c != null) {
                // Watching the cursor makes the loader load again when the data changes. A null
                // cursor is returned without an observer.
                registerContentObserver(c);
            }
            return c;
        }
    }

}
