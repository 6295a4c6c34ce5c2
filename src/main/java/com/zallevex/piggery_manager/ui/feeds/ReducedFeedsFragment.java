/*
 * Lists feed reduction records in a RecyclerView and exports them to a PDF report. A loader
 * queries ReducedFeedsAdapter either by search text or by status plus a date period. The options
 * menu changes statusFilter or groupBy and then restarts the loader. resolvePeriodBounds turns
 * groupBy, plus a custom range, into the start and end strings that the loader, the report query
 * and the report title all use. printPdf checks ads state, the export permission and storage
 * access before generateReport builds the PDF from loadReportRecords.
 */
package com.zallevex.piggery_manager.ui.feeds;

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
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.util.Utils2;

import dates.DateBuilder;

import app.report2.PdfReportGenerator2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragment to show reduced feeds records
 */
public class ReducedFeedsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, DatePickerDialog.OnDateSetListener,
        DateRangePickerDialogFragment.DateRangeListener, ReducedFeedsRecyclerAdapter.DeleteCallback {
    /**
     * Created in onActivityCreated with no cursor, so it is null until then. onLoadFinished,
     * onLoaderReset and onDeleted all work through it.
     */
    public ReducedFeedsRecyclerAdapter recyclerAdapter;
    private SearchView searchView;
    /**
     * Null means no search. onQueryTextChange turns empty text into null, so the status and period
     * query runs. A non-null value makes the search path win over statusFilter and the period.
     */
    private String searchQuery;
    /**
     * The same adapter instance is used for report queries on the calling thread, while the loader
     * fetches its own instance in loadInBackground.
     */
    ReducedFeedsAdapter feedsAdapter = ReducedFeedsAdapter.getInstance();
    @BindView(R.id.feeds_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    /**
     * An empty string means every type. Otherwise it holds one of CONSUMED, EXPIRED, LOST or
     * OTHER, set from the menu and mapped back to a checked item by checkMenuItems.
     */
    String statusFilter = "";
    /**
     * Holds a group_by_* key. resolvePeriodBounds, buildReportTitle and checkMenuItems all switch
     * on it. A key they don't know means no bounds, no title and the "all" menu item.
     */
    String groupBy = WalletApplication.getDefaultRecordsPeriod();
    /**
     * Only read while groupBy is group_by_custom. onDateRangeSelected fills it with
     * Utils2.formatDate strings, and every preset menu choice clears it back to null.
     */
    String startDate = null;
    String endDate = null;
    private PdfReportGenerator2 reportBuilder;

    /**
     * True only when neither the write nor the read storage permission is granted. If either one
     * is granted, printPdf goes straight to generateReport.
     */
    private boolean lacksStoragePermission() {
        return PackageManager.PERMISSION_GRANTED !=
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PackageManager.PERMISSION_GRANTED !=
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Builds and opens the PDF. The steps run in a fixed order: create the file, add content,
     * close the document, then open the report. Opening it before closeDocument would hand over an
     * unfinished file.
     */
    private void generateReport() {
        Utils2.showToast("Generating report ....");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The farm name and location come from default preferences. When unset, the report prints
        // a prompt text in their place.
        String farmName = (sharedPreferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!"));
        String farmLocation = (sharedPreferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!"));

        // This must run before buildReportTitle. loadReportRecords may switch an incomplete custom
        // period to group_by_7_days, and the title then describes the period that was actually
        // queried.
        Cursor cursorRecords = loadReportRecords();

        // While a search is active the records ignore the period, so the period title is left
        // empty.
        String reportTitle = Utils2.isBlank(searchQuery) ? buildReportTitle(startDate, endDate) : "";

        reportBuilder = new PdfReportGenerator2(requireContext());
        reportBuilder.createPdfFile();
        reportBuilder.addLogo();
        reportBuilder.setDocumentInfo("Feeds Reduction Records", "Transactions Report", "My Cattle Manager");
        reportBuilder.addTitle(farmName + "\n" + farmLocation, "Feeds Reduction Records" + "\n" + reportTitle, Utils2.getCurrentDateTime());
        // The five column headers go with the cursor's rows, and addFeedReductionsTable fills them
        // from the cursor.
        reportBuilder.addFeedReductionsTable(new String[]{"Date", "Type", "Qty", "Remark", "Notes"}, cursorRecords);
        reportBuilder.addWebsiteFooter();
        reportBuilder.closeDocument();

        reportBuilder.openReport(requireActivity());
    }


    @Override
    public void onFeedDeleted() {
        // Re-running the query after a delete makes the list drop the removed row.
        restartLoader();
    }


    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        Calendar end = Calendar.getInstance();
        end.setTime(endDate); // picker end (exclusive)
        end.add(Calendar.DATE, -1);

        this.startDate = Utils2.formatDate(startDate);
        this.endDate   = Utils2.formatDate(end.getTime()); // make it inclusive
        restartLoader();
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String[] r = resolvePeriodBounds(groupBy, startDate, endDate);
        String p1 = r[0], p2 = r[1];

        // With a search query the five-argument constructor is used. Status and bounds are still
        // passed in, but loadInBackground ignores them whenever searchQuery is set.
        return (searchQuery != null)
                ? new ReducedFeedsLoader(getActivity(), searchQuery, statusFilter, p1, p2)
                : new ReducedFeedsLoader(getActivity(), statusFilter, p1, p2);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's cursor so it no longer refers to one the loader is about to release.
        recyclerAdapter.swapCursor(null);
    }

    /**
     * Runs the same choice as the loader, but on the calling thread, for the PDF. It returns
     * search results when searchQuery is non-blank. Otherwise it returns records filtered by
     * status and period.
     */
    public Cursor loadReportRecords() {
        if (Utils2.isBlank(searchQuery)) {
            // Custom period sanity
            if ("group_by_custom".equals(groupBy)
                    && (Utils2.isBlank(startDate) || Utils2.isBlank(endDate))) {
                // A custom period with a missing date falls back to the last 7 days. groupBy
                // itself is changed, so the report title and later queries use the fallback too.
                groupBy = "group_by_7_days";
            }

            String[] r = resolvePeriodBounds(groupBy, startDate, endDate);
            String p1 = r[0], p2 = r[1];

            // Status + period query
            return feedsAdapter.fetchAllRecordsByTypeAndPeriod(statusFilter, p1, p2);
        }
        // Search path
        String safe = searchQuery;
        // The search path passes only the query text. statusFilter and the period play no part
        // here.
        return feedsAdapter.fetchByFilter(safe);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // The fragment passes itself as the delete callback, so onFeedDeleted runs when the
        // adapter reports a deletion.
        recyclerAdapter = new ReducedFeedsRecyclerAdapter(null, this);
        recyclerAdapter.activity = getActivity(); // Provide the activity context

        mEmptyTextView.setText(R.string.label_no_expenses);
        mRecyclerView.setAdapter(recyclerAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // EmptyRecyclerView shows mEmptyTextView instead of the list when the adapter has no rows.
        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
    }

    @Override
    public boolean onClose() {
        // Clearing the text with submit set to true sends empty text through onQueryTextChange,
        // which resets searchQuery to null and reloads the unfiltered list. Returning true tells
        // SearchView that the listener handled the close.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The loader is started here and again in onStart. Each call uses restartLoader with id 0,
        // so the newer request replaces the pending one.
        restartLoader();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Without an action view the method returns early, so checkMenuItems and the super call
        // are both skipped.
        if (searchView == null) {
            return;
        }
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        // listening to search query text change
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // Re-checks the status and period items that match the current fields, so a rebuilt menu
        // shows the active filters.
        checkMenuItems(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_show_reduced_feeds, container, false);
        // Binds the mRecyclerView and mEmptyTextView fields through
        // ReducedFeedsFragment_ViewBinding. They stay null until this runs.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        // Stores the picked day as Date.toString text. This only sets startDate; it does not
        // restart the loader.
        startDate = calendar.getTime().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only after onActivityCreated, so a fragment destroyed earlier skips
        // releasing the cursor.
        if (recyclerAdapter != null) {
            recyclerAdapter.swapCursor(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each filter or period choice checks its item, updates one field and restarts the loader.
        // Period choices also clear the custom dates. Unknown ids are consumed by returning true
        // without any change.
        switch (item.getItemId()) {
            // Select type to filter
            case R.id.print_pdf:
                printPdf();
                return true;
            case R.id.all:
                item.setChecked(true);
                statusFilter = "";
                restartLoader();
                return true;
            case R.id.consumed:
                item.setChecked(true);
                statusFilter = "CONSUMED";
                restartLoader();
                return true;
            case R.id.expired:
                item.setChecked(true);
                statusFilter = "EXPIRED";
                restartLoader();
                return true;
            case R.id.lost:
                item.setChecked(true);
                statusFilter = "LOST";
                restartLoader();
                return true;
            case R.id.other:
                item.setChecked(true);
                statusFilter = "OTHER";
                restartLoader();
                return true;
            // Select grouping method
            case R.id.group_by_7_days:
                item.setChecked(true);
                groupBy = "group_by_7_days";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_month:
                item.setChecked(true);
                groupBy = "group_by_month";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_3_months:
                item.setChecked(true);
                groupBy = "group_by_3_months";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_6_months:
                item.setChecked(true);
                groupBy = "group_by_6_months";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_12_months:
                item.setChecked(true);
                groupBy = "group_by_12_months";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_last_month:
                item.setChecked(true);
                groupBy = "group_by_last_month";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_current_year:
                item.setChecked(true);
                groupBy = "group_by_current_year";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_last_year:
                item.setChecked(true);
                groupBy = "group_by_last_year";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                groupBy = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                groupBy = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_all:
                item.setChecked(true);
                groupBy = "group_by_all";
                startDate = null;
                endDate = null;
                restartLoader();
                return true;
            case R.id.group_by_custom:
                item.setChecked(true);
                groupBy = "group_by_custom";
                // The list is not reloaded here. The dates stay null until onDateRangeSelected supplies
                // them and restarts the loader. If none arrive, loadReportRecords falls back to 7
                // days.
                startDate = null;
                endDate = null;
                long OneJanuary2020EpochMillis = 1577826000000L;
                // Passing this fragment as the listener routes the chosen range back through
                // onDateRangeSelected.
                DateRangePickerDialogFragment.newInstance(OneJanuary2020EpochMillis, new DateBuilder().plus(1).toDate().getTime(), this)
                        .show(getParentFragmentManager(), "range_dialog");
                return true;
            default:
                return true;
        }
    }


    @Override
    public boolean onQueryTextChange(String s) {

        // Called when the action bar search text has changed.
        String filter = !TextUtils.isEmpty(s) ? s : null;

        // Don't do anything if the filter hasn't actually changed.
        // Prevents restarting the loader when restoring state.
        if (searchQuery == null && filter == null) {
            return true;
        }
        // Skips the reload when the text is the same as the current search, for example when the
        // same query is set again.
        if (searchQuery != null && searchQuery.equals(filter)) {
            return true;
        }
        searchQuery = filter;
        // Uses the same loader id 0 as restartLoader, so the search result replaces the list's
        // current query.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Don't care about this.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        // 200 is the request code used by both requestPermissions calls in this fragment. Other
        // codes go to the superclass.
        if (requestCode == 200) {

            // If either permission is granted, the report is generated. Empty arrays, which come
            // from an interrupted request, or all-denied results fall through and finish the host
            // activity.
            if (permissions.length > 0 && grantResults.length > 0) {
                boolean anyGranted = false;

                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        anyGranted = true;
                        break;
                    }
                }
                if (anyGranted) {
                    // A permission granted: continue
                    generateReport();
                    return;
                }
            }

            // No permission granted: close the activity
            requireActivity().finish();

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start picks up any changes made while the fragment was hidden.
        restartLoader();
    }


    /**
     * Builds the period part of the PDF title from the fragment's groupBy field, not from a
     * parameter. Only the custom case reads the date arguments.
     */
    public String buildReportTitle(String startDate, String endDate) {
        Context ctx = requireContext();

        String[] r = resolvePeriodBounds(groupBy, startDate, endDate);
        String p1 = r[0], p2 = r[1];
        System.out.println("p1: " + p1 + ", p2: " + p2);

        // Null bounds, as in group_by_all or an unset custom range, give empty from and to text
        // instead of a formatted date.
        String from = (p1 == null) ? "" : Utils2.formatDateShort(p1);
        String to = (p2 == null) ? "" : Utils2.formatDateShort(p2);

        switch (groupBy) {
            case "group_by_7_days":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_7_days))
                        + " \n(" + from + " - " + to + ")";

            case "group_by_month":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_current_month))
                        + " \n(" + from + " - " + to + ")";

            case "group_by_3_months":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_3_months))
                        + " \n(" + from + " - " + to + ")";

            case "group_by_6_months":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_6_months))
                        + "\n(" + from + " - " + to + ")";

            case "group_by_12_months":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_12_months))
                        + "\n(" + from + " - " + to + ")";

            case "group_by_last_month":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_last_month))
                        + " \n(" + from + " - " + to + ")";

            case "group_by_current_year":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_current_year))
                        + "\n(" + from + " - " + to + ")";

            case "group_by_last_year":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_last_year))
                        + "\n(" + from + " - " + to + ")";

            case "group_by_last_3_years":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_last_3_years))
                        + "\n(" + from + " - " + to + ")";

            case "group_by_last_6_years":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_last_6_years))
                        + "\n(" + from + " - " + to + ")";

            case "group_by_custom":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_custom_date_range))
                        + "\n(" + from + " - " + to + ")";

            // group_by_all has no range, so its title has no date bracket.
            case "group_by_all":
                return String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_all));

            default:
                return "";
        }
    }

    /**
     * Maps groupBy + custom range into [start, end] bounds.
     */
    static String[] resolvePeriodBounds(String groupBy, String customStart, String customEnd) {
        switch (groupBy) {
            case "group_by_all":
                return new String[]{null, null};

            case "group_by_custom":
                // Set from the date range picker
                return new String[]{customStart, customEnd};

            case "group_by_7_days":
                return Utils2.presetMonthStartRange(-1); // last7d

            case "group_by_month":
                return Utils2.presetMonthStartRange(1); // thisMonth

            case "group_by_3_months":
                return Utils2.presetMonthStartRange(3);  // 3mo

            case "group_by_6_months":
                return Utils2.presetMonthStartRange(6);  // 6mo

            case "group_by_12_months":
                return Utils2.presetMonthStartRange(12); // 12mo

            case "group_by_last_month":
                return Utils2.presetMonthStartRange(0); // lastMonth

            case "group_by_current_year":
                return Utils2.presetMonthStartRange(14); // thisYear

            case "group_by_last_year":
                return Utils2.presetMonthStartRange(15); // lastYear

            case "group_by_last_3_years":
                return Utils2.presetMonthStartRange(16); // 3y

            case "group_by_last_6_years":
                return Utils2.presetMonthStartRange(17); // 6y

            default:
                return new String[]{null, null};
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Gives the adapter the new cursor, then tells it that all rows may have changed.
        recyclerAdapter.swapCursor(cursor);
        recyclerAdapter.notifyDataSetChanged(); // Notify the adapter that data has changed
    }

    /**
     * Entry point for the print_pdf menu item.
     */
    public void printPdf() {

        // Checks run in order: ads state, then the export-reports permission, then storage.
        // Only the storage branch can lead to generateReport.
        if (WalletApplication.shouldShowAds()) {
            WalletApplication.showRenewDialog(requireContext());
        } else if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {

            if (lacksStoragePermission()) {
                // exportWithPermission checks the storage permissions again and adds the API 33
                // case before asking the user.
                exportWithPermission();
            } else {
                generateReport();
            }

        } else {
            Utils2.showWarningToast(
                    getString(R.string.not_allowed)
                            + WalletApplication.exportReportsPermission
                            + getString(R.string.ask_farm_owner)
            );
        }
    }

    private void requestStoragePermission(DialogInterface dialog, int which) {
        // Reached only from the rationale dialog's positive button. It asks for both storage
        // permissions under request code 200.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    private void exportWithPermission() {
        // Android 13+ (API 33) needs no storage permission for the report
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED) {

            generateReport();

        } else {

            // User previously denied: explain why
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) && ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
            )) {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(requireContext());
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle(getString(R.string.permission_necessary));
                alertBuilder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                alertBuilder.setPositiveButton(android.R.string.yes,
                        (dialog, which) -> requestStoragePermission(dialog, which));

                AlertDialog alert = alertBuilder.create();
                alert.show();
                Log.e("", "permission denied, show dialog");

            } else {

                // Otherwise request the permissions directly
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        200
                );
            }
        }
    }


    /**
     * Static, so it holds no reference to the fragment. It copies the query inputs at
     * construction, which is why every filter change needs a restartLoader to take effect.
     */
    private static final class ReducedFeedsLoader extends DatabaseCursorLoader {
        String status;
        private String startDate;
        private String endDate;
        private String searchQuery;

        public ReducedFeedsLoader(Context context, String status, String startDate, String endDate) {
            super(context);
            this.status = status;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public ReducedFeedsLoader(Context context, String searchQuery, String status, String startDate, String endDate) {
            super(context);
            this.status = status;
            this.searchQuery = searchQuery;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        @Override
        public Cursor loadInBackground() {
            ReducedFeedsAdapter tempAdapter;
            Cursor cursor;
            tempAdapter = ReducedFeedsAdapter.getInstance();
            // The adapter is stored in the base loader's mDatabaseAdapter field before querying.
            this.mDatabaseAdapter = tempAdapter;
            // A non-null searchQuery selects the text filter, and status and dates are then
            // ignored. Otherwise status and the two bounds are passed to the period query.
            if (searchQuery != null) {
                String safe = searchQuery;
                cursor = tempAdapter.fetchByFilter(safe);
            } else {
                cursor = tempAdapter.fetchAllRecordsByTypeAndPeriod(status, startDate, endDate);
            }

            // A null cursor is returned without being registered through the base loader's
            // registerContentObserver.
            if (cursor != null) {
                registerContentObserver(cursor);
            }
            return cursor;
        }
    }

    /**
     * Every reload goes through loader id 0, so each call replaces the previous query with one
     * built from the current fields.
     */
    public void restartLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Maps the current statusFilter and groupBy back to menu item ids. An empty or unknown status
     * selects "all", and an unknown period selects group_by_all.
     */
    void checkMenuItems(Menu menu) {
        int checkedStatusItem;
        switch (statusFilter) {
            case "CONSUMED":
                checkedStatusItem = R.id.consumed;
                break;
            case "EXPIRED":
                checkedStatusItem = R.id.expired;
                break;
            case "LOST":
                checkedStatusItem = R.id.lost;
                break;
            case "OTHER":
                checkedStatusItem = R.id.other;
                break;
            default:
                checkedStatusItem = R.id.all;
                break;
        }
        menu.findItem(checkedStatusItem).setChecked(true);

        int groupByItem;
        switch (groupBy) {
            case "group_by_7_days":
                groupByItem = R.id.group_by_7_days;
                break;
            case "group_by_month":
                groupByItem = R.id.group_by_month;
                break;
            case "group_by_3_months":
                groupByItem = R.id.group_by_3_months;
                break;
            case "group_by_6_months":
                groupByItem = R.id.group_by_6_months;
                break;
            case "group_by_12_months":
                groupByItem = R.id.group_by_12_months;
                break;
            case "group_by_last_month":
                groupByItem = R.id.group_by_last_month;
                break;
            case "group_by_current_year":
                groupByItem = R.id.group_by_current_year;
                break;
            case "group_by_last_year":
                groupByItem = R.id.group_by_last_year;
                break;
            case "group_by_last_3_years":
                groupByItem = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                groupByItem = R.id.group_by_last_6_years;
                break;
            case "group_by_custom":
                groupByItem = R.id.group_by_custom;
                break;
            default:
                groupByItem = R.id.group_by_all;
                break;
        }
        menu.findItem(groupByItem).setChecked(true);
    }


}
