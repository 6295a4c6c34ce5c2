/*
 * Shows the user's expense records in a list and filters them by expense type, by a named period
 * preset or custom date range, and by a live search query, and it can export the same selection as
 * a PDF report. The fields typeFilter, periodKey, startDate, endDate and searchQuery are shared
 * state. Menu, search and date-range callbacks change these fields and then restart loader 0.
 * onCreateLoader reads the fields to build an ExpenseCursorLoader, and onLoadFinished swaps the
 * resulting cursor into the adapter. The PDF path runs a synchronous query through
 * loadExpenseCursor after the app-level export permission check and any storage permission
 * request.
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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.report2.PdfReportGenerator3;
import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Calendar;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class ExpenseFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, DatePickerDialog.OnDateSetListener,
        DateRangePickerDialogFragment.DateRangeListener, ExpenseRecyclerAdapter.OnDeleteListener {

    /**
     * Tag for storage permission requests, so onRequestPermissionsResult can tell its own results
     * apart from results it passes to the superclass.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 200;

    /**
     * Filled by ButterKnife.bind in onCreateView through ExpenseFragment_ViewBinding; null before
     * that and after unbind.
     */
    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    /**
     * Created in onActivityCreated with no cursor; rows arrive later through onLoadFinished.
     */
    public ExpenseRecyclerAdapter adapter;
    /**
     * Assigned in onCreateOptionsMenu; onClose dereferences it, so it only works once the menu
     * exists.
     */
    private SearchView searchView;
    /**
     * Null means no search; onQueryTextChange turns an empty query into null. While it is non-null
     * the loader matches only this text and ignores the type and period filters.
     */
    private String searchQuery;
    /**
     * Replaced on every generateReport call.
     */
    private PdfReportGenerator3 pdfBuilder;

    /**
     * An empty string means all types; the menu sets it to CATEGORY, FEEDS or OTHER, and
     * updateMenuChecks maps those values back to menu items.
     */
    String typeFilter = "";
    /**
     * Period preset key that resolvePeriodRange, buildPeriodTitle and updateMenuChecks each match
     * by string; an unknown key resolves to an unbounded range and checks the "all" item.
     */
    String periodKey = WalletApplication.getDefaultRecordsPeriod();
    /**
     * Used only by the group_by_custom preset; preset menu items reset it to null and
     * onDateRangeSelected fills it.
     */
    String startDate = null;
    String endDate = null;

    /**
     * Singleton used for the synchronous query behind the PDF export.
     */
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();

    /**
     * Static nested class, so the background load holds no implicit reference to the fragment; it
     * copies the filter values it needs at construction.
     */
    private static final class ExpenseCursorLoader extends DatabaseCursorLoader {
        String type;
        private String filter;
        private String startDate;
        private String endDate;

        /**
         * Leaves filter null, which makes loadInBackground run the type-and-period query.
         */
        public ExpenseCursorLoader(Context context, String type, String startDate, String endDate) {
            super(context);
            this.type = type;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        /**
         * The filter argument comes before type, which is the reverse of the field order used
         * elsewhere.
         */
        public ExpenseCursorLoader(Context context, String filter, String type, String startDate, String endDate) {
            super(context);
            this.type = type;
            this.filter = filter;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        /**
         * Runs off the main thread. It returns null when the user lacks the view-expenses
         * permission, and onLoadFinished then swaps in no data.
         */
        @Override
        public Cursor loadInBackground() {
            // Sets the inherited mDatabaseAdapter on every load; the casts below rely on it being
            // an ExpenseAdapter.
            mDatabaseAdapter = ExpenseAdapter.getInstance();

            Cursor cursor = null;
            if (WalletApplication.hasPermission(WalletApplication.viewExpensesPermission)) {
                if (filter != null) {
                    cursor = ((ExpenseAdapter) mDatabaseAdapter).fetchByFilter(filter);
                } else {
                    cursor = ((ExpenseAdapter) mDatabaseAdapter).fetchAllRecordsByTypeAndPeriod(type, startDate, endDate);
                }
            }
            // Only a real cursor is registered for content changes; a null result from the
            // permission check skips this step.
            if (cursor != null) {
                registerContentObserver(cursor);
            }
            return cursor;
        }
    }

    /**
     * Called by the recycler adapter after a row is deleted, so the list is reloaded to drop that
     * row.
     */
    @Override
    public void onDeleted() {
        reloadData();
    }

    /**
     * Arrives from the range dialog opened by the custom period item, which has already set
     * periodKey to group_by_custom, so only the dates change here.
     */
    @Override
    public void onDateRangeSelected(Date start, Date end) {
        Calendar c = Calendar.getInstance();
        c.setTime(end);
        // The end date is moved back one day before formatting; for example, an end of 11 March is
        // stored as 10 March.
        c.add(Calendar.DAY_OF_MONTH, -1);

        startDate = Utils2.formatDate(start);
        endDate = Utils2.formatDate(c.getTime());

        // Restarting the loader makes onCreateLoader read the new startDate and endDate.
        reloadData();
    }

    /**
     * The id and args are ignored because the fragment only uses loader 0, and every filter value
     * is read from fields.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // resolve preset -> (start,end)
        String[] range = resolvePeriodRange(periodKey, startDate, endDate);
        String p1 = range[0], p2 = range[1];
        // A search takes priority; the loader then queries by text and does not use p1 or p2.
        if (searchQuery != null) {
            return new ExpenseCursorLoader(getActivity(), searchQuery, typeFilter, p1, p2);
        }
        return new ExpenseCursorLoader(getActivity(), typeFilter, p1, p2);
    }

    /**
     * Resolve (start,end) for the selected period preset.
     *
     * @return [p1, p2] where both may be null for "all"
     */
    static String[] resolvePeriodRange(
            String period,
            String customStart,
            String customEnd) {

        // Each key is paired with a fixed argument to Utils2.presetDateRange; keep this list in
        // step with buildPeriodTitle and updateMenuChecks. A null period throws
        // NullPointerException.
        switch (period) {
            // The "all" key and any unknown key (see default) both give null bounds.
            case "group_by_all":
                return new String[]{null, null};

            // Returns the caller's strings unchanged, and either one may be null if no range has
            // been picked.
            case "group_by_custom":
                return new String[]{customStart, customEnd};

            // Each preset forwards a fixed argument to Utils2.presetDateRange and returns its
            // two-element result as is.
            case "group_by_7_days":
                return Utils2.presetDateRange(-1);

            case "group_by_month":
                return Utils2.presetDateRange(1);

            case "group_by_3_months":
                return Utils2.presetDateRange(3);

            case "group_by_6_months":
                return Utils2.presetDateRange(6);

            case "group_by_12_months":
                return Utils2.presetDateRange(12);

            case "group_by_current_year":
                return Utils2.presetDateRange(14);

            case "group_by_last_month":
                return Utils2.presetDateRange(0);

            case "group_by_last_year":
                return Utils2.presetDateRange(15);

            case "group_by_last_3_years":
                return Utils2.presetDateRange(16);

            case "group_by_last_6_years":
                return Utils2.presetDateRange(17);

            default:
                return new String[]{null, null};
        }
    }

    /**
     * The loader is about to release its cursor, so the adapter must stop reading it.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Runs the same query as the loader, but synchronously on the calling thread; generateReport
     * uses it to fill the PDF table.
     */
    public Cursor loadExpenseCursor() {
        Cursor cursor;
        // A blank query counts as no search, so the type and period filters apply.
        if (Utils2.isBlank(searchQuery)) {
            // Safety: if Custom but dates missing -> fallback
            if ("group_by_custom".equals(periodKey) &&
                    (Utils2.isBlank(startDate) || Utils2.isBlank(endDate))) {
                // Custom mode without both dates changes periodKey for good, not just for this
                // query. The next menu sync and every later load then use the 7-day preset too.
                periodKey = "group_by_7_days";
            }

            String[] range = resolvePeriodRange(periodKey, startDate, endDate);
            String p1 = range[0], p2 = range[1];

            cursor = expenseAdapter.fetchAllRecordsByTypeAndPeriod(typeFilter, p1, p2);

        } else {
            // With a search active, the type and period are ignored, matching the loader's
            // behaviour.
            String filterMe = searchQuery;
            cursor = expenseAdapter.fetchByFilter(filterMe);
        }
        return cursor;
    }

    /**
     * Runs after onCreateView, so the bound views are non-null here. onLoadFinished dereferences
     * adapter, so loader results must not be delivered before this method has run.
     */
    @Override
    public void onActivityCreated(Bundle arg) {
        super.onActivityCreated(arg);
        setHasOptionsMenu(true);

        // The fragment is passed as the delete listener, so deletions trigger onDeleted and a
        // reload.
        adapter = new ExpenseRecyclerAdapter(null, this);
        adapter.activity = getActivity();
        mEmptyTextView.setText(R.string.label_no_expenses);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
    }

    @Override
    public boolean onClose() {
        // Clearing the query with submit set to true triggers onQueryTextChange, which resets
        // searchQuery to null and restarts the loader.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        // Returning true overrides the SearchView's default close behaviour of clearing and
        // collapsing itself.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queues loader 0 as soon as the fragment is created; onStart restarts it again.
        reloadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is not inflated here, so the search item and every type and period item must
        // already be in the menu.
        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);

        // Get the SearchView and set the searchable configuration
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Without a search action view, the method returns early and skips updateMenuChecks as
        // well.
        if (searchView == null)
            return;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);


        // The menu can be rebuilt, so the check marks are restored from the current filter fields.
        updateMenuChecks(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_pig_events, container, false);
        // Must run before onActivityCreated, which uses both bound views.
        ButterKnife.bind(this, v);

        return v;
    }

    /**
     * Stores only startDate and starts no reload; the dialogs that drive the list use
     * onDateRangeSelected instead.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        startDate = c.getTime().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where the fragment is destroyed before onActivityCreated created the
        // adapter.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    /**
     * Each type item stores its filter and reloads. Each preset period item also clears the custom
     * dates, so a later custom choice starts from none. Unrecognised item ids are still reported
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // ===== TYPE =====
            case R.id.all_types:
                item.setChecked(true);
                typeFilter = "";
                reloadData();
                return true;

            case R.id.category_expense:
                item.setChecked(true);
                typeFilter = "CATEGORY";
                reloadData();
                return true;

            case R.id.feeds_expense:
                item.setChecked(true);
                typeFilter = "FEEDS";
                reloadData();
                return true;

            case R.id.other_expense:
                item.setChecked(true);
                typeFilter = "OTHER";
                reloadData();
                return true;

            // ===== PERIOD =====
            case R.id.group_by_all:
                // Clearing startDate and endDate keeps an old custom range from reappearing if the
                // custom preset is chosen again.
                item.setChecked(true);
                periodKey = "group_by_all";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            case R.id.group_by_7_days:
                item.setChecked(true);
                periodKey = "group_by_7_days";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            case R.id.group_by_month:
                item.setChecked(true);
                periodKey = "group_by_month";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            case R.id.group_by_3_months:
                item.setChecked(true);
                periodKey = "group_by_3_months";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            case R.id.group_by_6_months:
                item.setChecked(true);
                periodKey = "group_by_6_months";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            case R.id.group_by_12_months:
                item.setChecked(true);
                periodKey = "group_by_12_months";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            case R.id.group_by_current_year:
                item.setChecked(true);
                periodKey = "group_by_current_year";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            case R.id.group_by_last_year:
                item.setChecked(true);
                periodKey = "group_by_last_year";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            case R.id.group_by_last_month:
                item.setChecked(true);
                periodKey = "group_by_last_month";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            case R.id.group_by_last_3_years:
                item.setChecked(true);
                periodKey = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            case R.id.group_by_last_6_years:
                item.setChecked(true);
                periodKey = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                reloadData();
                return true;

            // The list does not reload here. If the dialog is dismissed, periodKey stays custom
            // with null dates. The loader then queries an unbounded range, while loadExpenseCursor
            // falls back to the 7-day preset.
            case R.id.group_by_custom:
                item.setChecked(true);
                // The range dialog supplies startDate/endDate
                periodKey = "group_by_custom";
                startDate = null;
                endDate = null;
                Calendar
                        today = new dates.DateBuilder().plus(1).toCalendar();
                long minDate = 1577826000000L; // 1 Jan 2020 00:00 (UTC+3)
                // The upper bound for the picker comes from dates.DateBuilder().plus(1).
                Date maxDate = today.getTime();
                DateRangePickerDialogFragment dialog = DateRangePickerDialogFragment
                        .newInstance(minDate, maxDate.getTime(), this);
                dialog.show(getParentFragmentManager(), "range_dialog");
                return true;

            // ===== PRINT =====
            case R.id.print_pdf:
                exportPdf();
                return true;

            default:
                return true;
        }
    }

    /**
     * Filters live on every keystroke. An empty query becomes null, and an unchanged query or a
     * repeated empty query returns without reloading. For example, going from "fe" to "fee"
     * restarts the loader, and clearing the box restarts it with the period query.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (TextUtils.isEmpty(query)) {
            query = null;
        }

        if (searchQuery == null && query == null) {
            return true;
        } else if (searchQuery != null && searchQuery.equals(query)) {
            return true;
        }

        searchQuery = query;
        LoaderManager.getInstance(this).restartLoader(0, null, this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra because onQueryTextChange has already applied the text.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty result arrays or no granted permission finish the hosting activity instead of
        // generating the report; one granted permission is enough.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // Received permission result for storage permission.
            // Check if any of the requested permissions has been granted

            if (permissions.length > 0 && grantResults.length > 0) {
                // One granted entry is enough, which covers the case where only one of the two
                // storage permissions was allowed.
                boolean permissionsGranted = false;
                for (int result:
                        grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = true;
                    }
                }

                if (permissionsGranted) {
                    generateReport();
                    return;
                }
            }
            // A denial, or a cancelled request with empty arrays, closes the whole hosting
            // activity rather than just the export.
            requireActivity().finish();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment becomes visible again, picking up records changed
        // elsewhere.
        reloadData();
    }

    /**
     * The parameters shadow the startDate and endDate fields, but periodKey is still read from the
     * field. Every preset except "all" appends "(start - end)" on a new line. For example, a
     * custom key with null dates yields "( - )" because each null bound becomes an empty string.
     */
    public String buildPeriodTitle(String startDate, String endDate) {
        Context ctx = requireContext();

        String[] range = resolvePeriodRange(periodKey, startDate, endDate);
        String p1 = range[0]; // start
        String p2 = range[1]; // end
        // Writes to standard output, not the Android log.
        System.out.println("p1: " + p1 + ", p2: " + p2);

        // Safe converter that tolerates null
        String p1Short = p1 == null ? "" : Utils2.formatDateShort(p1);
        String p2Short = p2 == null ? "" : Utils2.formatDateShort(p2);

        String title = "";

        switch (periodKey) {
            case "group_by_all":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_all));
                break;

            case "group_by_7_days":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_7_days))
                        + " \n(" + p1Short + " - " + p2Short + ")";
                break;

            case "group_by_month":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_current_month))
                        + " \n(" + p1Short + " - " + p2Short + ")";
                break;

            case "group_by_3_months":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_3_months))
                        + " \n(" + p1Short + " - " + p2Short + ")";
                break;

            case "group_by_6_months":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_6_months))
                        + "\n(" + p1Short + " - " + p2Short + ")";
                break;

            case "group_by_12_months":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_12_months))
                        + "\n(" + p1Short + " - " + p2Short + ")";
                break;

            case "group_by_current_year":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_current_year))
                        + "\n(" + p1Short + " - " + p2Short + ")";
                break;

            case "group_by_last_month":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_last_month))
                        + " \n(" + p1Short + " - " + p2Short + ")";
                break;

            case "group_by_last_year":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_last_year))
                        + "\n(" + p1Short + " - " + p2Short + ")";
                break;

            case "group_by_last_3_years":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_last_3_years))
                        + "\n(" + p1Short + " - " + p2Short + ")";
                break;

            case "group_by_last_6_years":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_last_6_years))
                        + "\n(" + p1Short + " - " + p2Short + ")";
                break;

            case "group_by_custom":
                title = String.format(ctx.getString(R.string.title_data),
                        ctx.getString(R.string.period_custom_date_range))
                        + "\n(" + p1Short + " - " + p2Short + ")";
                break;

            default:
                // An unknown key gives an empty title, so the PDF heading ends after "Expense
                // Records".
                title = "";
        }

        return title;
    }


    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // The new cursor replaces the old one, and the full notify below redraws every row.
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();

    }

    /**
     * The app-level export permission is checked first, and a user without it gets a warning toast
     * that names the missing permission. Otherwise, hasStoragePermissions decides between
     * generating the report directly and going through exportWithPermissionCheck.
     */
    public void exportPdf() {
        /*
         * First check if the user has permission to do this
         */
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            if (!hasStoragePermissions()) {
                generateReport();
            } else {
                exportWithPermissionCheck();
            }
        } else {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
        }
    }

    // true when neither storage permission has been granted
    private boolean hasStoragePermissions() {
        // Both checks must fail for this to return true, so one granted storage permission is
        // enough to make it false.
        return ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * We perform this operation in two parts.
     * <p>
     * The first part checks if the permission is available and requests it and
     * the second part generates the report
     */
    private void exportWithPermissionCheck() {

        // On API level 33 and above, the report is generated without any storage permission
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            generateReport();
            return;
        }

        /* Check if the permission for external storage is NOT granted*/
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // The explanation dialog appears only when the system asks for a rationale for
                // both permissions; its positive button makes the same request as the direct
                // branch.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);

                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onPermissionDialogConfirmed(dialog, which));
                builder.create().show();

                Log.e("", "permission denied, show dialog");
            } else {

                // You can directly ask for the permission.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_CODE);
            }


        } else {
            // Permission has already been granted
            generateReport();
        }
    }

    /**
     * The dialog and button arguments are unused. The request uses the same code, so its result is
     * handled by onRequestPermissionsResult like the direct request.
     */
    private void onPermissionDialogConfirmed(DialogInterface dialog, int which) {
        requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_PERMISSIONS_CODE);
    }

    private void generateReport() {
        Utils2.showToast("Generating report ....");
        // The farm name and location come from default shared preferences; when unset, placeholder
        // text prompting the user to fill them in is printed instead.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String farmName = p.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String farmLocation = p.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        // loadExpenseCursor can change periodKey from custom to 7 days, so it runs before the title
        // is built.
        Cursor expenses = loadExpenseCursor();
        // With a search active, the period title is left empty because the search query ignores
        // the period.
        String title = Utils2.isBlank(searchQuery) ? buildPeriodTitle(startDate, endDate) : "";

        pdfBuilder = new PdfReportGenerator3(requireContext());
        pdfBuilder.hideNet = true;
        // The builder calls run in document order, ending with closeDocument before openReport
        // hands the file to the activity.
        pdfBuilder.generateReport();
        pdfBuilder.addLogo();
        pdfBuilder.setDocumentInfo("Expense Records", "Transactions Report", "My Cattle Manager");
        pdfBuilder.addTitle(farmName + "\n" + farmLocation, "Expense Records\n" + title, Utils2.getCurrentDateTime());
        pdfBuilder.addExpenseTable(new String[]{"Date", "Name", "Amount", "Notes"}, expenses);
        pdfBuilder.addWebsiteFooter();
        pdfBuilder.closeDocument();
        pdfBuilder.openReport(requireActivity());

    }

    public void reloadData() {
        // Restarting, rather than initialising, discards any loader already running. The
        // replacement is built from the current fields, so no args bundle is needed.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }


    /**
     * Turns the stored filters back into checked menu items. Unknown values fall back to "all",
     * and each id found must exist in the menu because findItem's result is used directly.
     */
    void updateMenuChecks(Menu menu) {
        // ===== TYPE =====
        int typeItemId;
        switch (typeFilter) {
            case "CATEGORY":
                typeItemId = R.id.category_expense;
                break;
            case "FEEDS":
                typeItemId = R.id.feeds_expense;
                break;
            case "OTHER":
                typeItemId = R.id.other_expense;
                break;
            default:
                typeItemId = R.id.all_types; // "" means All Types
        }
        menu.findItem(typeItemId).setChecked(true);

        // ===== PERIOD =====
        int periodItemId;
        switch (periodKey) {
            case "group_by_all":
                periodItemId = R.id.group_by_all;
                break;
            case "group_by_7_days":
                periodItemId = R.id.group_by_7_days;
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
            case "group_by_current_year":
                periodItemId = R.id.group_by_current_year;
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
            case "group_by_custom":
                periodItemId = R.id.group_by_custom;
                break;
            default:
                periodItemId = R.id.group_by_all;
                break;
        }
        menu.findItem(periodItemId).setChecked(true);
    }

}
