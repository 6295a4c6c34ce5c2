/*
 * Shows feed stock records in a recycler list, limited to a chosen period or matched by search
 * text, and exports the same selection as a PDF report. Menu choices and the date range dialog set
 * the shared fields groupBy, startDate and endDate, and search changes set query. Each change
 * calls restartLoader; onCreateLoader turns the fields into bounds through periodBounds and builds
 * a RecordsLoader, which queries FeedAdapter in loadInBackground and hands its cursor to
 * onLoadFinished. A non-null query takes priority over the period in both the list and the report.
 * Exporting runs through exportFeeds, the storage permission checks and generateReport, which
 * queries again synchronously through fetchRecords.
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
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.util.Utils2;
import app.report2.PdfReportGenerator2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Lists all feed stock additions using a Cursor loader
 */
public class FeedsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, SearchView.OnCloseListener, DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener, FeedsRecyclerAdapter.OnFeedDeleteListener {

    /**
     * The one loader id shared by reloadData and onQueryTextChange, so each restart replaces the
     * loader of the previous selection instead of adding another.
     */
    private static final int LOADER_ID = 0;
    /**
     * Period key read by periodBounds, buildReportTitle and selectGroupMenuItem. It starts from
     * the application's default period, each menu choice overwrites it, and fetchRecords may reset
     * it to "group_by_7_days".
     */
    String groupBy = WalletApplication.getDefaultRecordsPeriod();
    /**
     * startDate and endDate only feed the bounds when groupBy is "group_by_custom".
     * onDateRangeSelected fills them, and every menu period choice clears them to null.
     */
    String startDate = null;
    String endDate = null;
    public FeedsRecyclerAdapter adapter;
    /**
     * Used only by the synchronous report query in fetchRecords; RecordsLoader fetches its own
     * FeedAdapter instance.
     */
    FeedAdapter feedAdapter = FeedAdapter.getInstance();
    private SearchView searchView;
    /**
     * Null whenever the search box is empty. When it is non-null, both the loader and the report
     * filter by this text and ignore the period.
     */
    private String query;
    /**
     * A new generator is created on every generateReport call, so nothing carries over between
     * exports.
     */
    private PdfReportGenerator2 reportBuilder;
    public FeedsFragment() {
    }
    /**
     * Both views are assigned by FeedsFragment_ViewBinding when onCreateView calls
     * ButterKnife.bind, and are first used in onActivityCreated.
     */
    @BindView(R.id.feeds_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;

    // true only when neither storage permission has been granted
    private boolean hasStoragePermissions() {
        return androidx.core.content.ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Farm name and location come from the default shared preferences; placeholder text asking the
     * user to set them is used when they are unset.
     */
    private void generateReport() {
        Utils2.showToast("Generating report ....");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String farmName = sp.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String location = sp.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        // fetchRecords may switch groupBy from custom to 7 days when a custom bound is blank, so it
        // runs before the title is built.
        Cursor c = fetchRecords();
        String title = "";
        // With an active search the period does not apply, so the title stays empty and the header
        // reads only "Feeds Records".
        if (Utils2.isBlank(this.query)) {
            title = buildReportTitle(this.startDate, this.endDate);
        }
        // The PDF is built in a fixed order: create the file, then the logo, document info, title,
        // table and footer, and finally close. closeDocument runs before openReport so the viewer
        // receives a finished file.
        reportBuilder = new PdfReportGenerator2(requireContext());
        reportBuilder.createPdfFile();
        reportBuilder.addLogo();

        reportBuilder.setDocumentInfo("Feeds Records", "Feeds Records", "My Piggery Manager");
        reportBuilder.addTitle(farmName + "\n" + location, "Feeds Records" + "\n" + title, Utils2.getCurrentDateTime());
        String[] columnHeaders = {"Date", "Type", "Qty", "Price", "Notes"};

        // The table rows come from the cursor returned by fetchRecords, under the five column
        // headers above.
        reportBuilder.addFeedAdditionsTable(columnHeaders, c);
        reportBuilder.addWebsiteFooter();

        reportBuilder.closeDocument();
        //Open pdf file to view it
        reportBuilder.openReport(requireActivity());
    }


    /**
     * Positive button of the rationale dialog. It asks for both storage permissions under request
     * code 200, which onRequestPermissionsResult matches.
     */
    private void onPermissionDialogConfirmed(@SuppressWarnings("unused") DialogInterface dialogInterface, @SuppressWarnings("unused") int i) {
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        requestPermissions(PERMISSIONS, 200);

    }


    /**
     * On API 33 (TIRAMISU) and later, the storage permissions are not checked at all and the
     * report is generated at once. On older releases, either permission being granted is enough.
     */
    private void requestExportPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
        ) {
            generateReport();
        } else {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onPermissionDialogConfirmed(dialog, which));
                AlertDialog dialog = builder.create();
                dialog.show();
                Log.e("", "permission denied, show dialog");
            } else {

                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                requestPermissions(PERMISSIONS, 200);
            }

        }
    }

    /**
     * Called by FeedsRecyclerAdapter after a row is removed. Restarting the loader re-reads the
     * list without the deleted record.
     */
    @Override
    public void onDeleted() {
        reloadData();
    }

    /**
     * Example: a range from the 1st to the 10th is stored as the 1st and the 9th, each formatted
     * by Utils2.formatDate. groupBy is already "group_by_custom" here, because the menu set it
     * before opening the dialog.
     */
    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        // Step the end date back by one day
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        cal.add(Calendar.DATE, -1);
        this.startDate = Utils2.formatDate(startDate);
        this.endDate = Utils2.formatDate(cal.getTime());

        reloadData();
    }

    /**
     * Bounds are computed from the fields at restart time, so callers set the fields before
     * calling reloadData. In the search branch the bounds are still passed, but RecordsLoader uses
     * the query instead.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String[] p = periodBounds(this.groupBy, this.startDate, this.endDate);
        String p1 = p[0];
        String p2 = p[1];
        if (this.query != null) {
            return new RecordsLoader(getActivity(), this.query, p1, p2);
        } else {
            return new RecordsLoader(getActivity(), p1, p2);
        }
    }

    /**
     * Reads no instance state and always returns two elements: start and end. Preset keys delegate
     * to Utils2.presetMonthStartRange with a per-key code. The custom key returns the given
     * strings unchanged, which may be null. Any other key, including "group_by_all", gives two
     * nulls, and those nulls are passed on as the bounds.
     */
    static String[] periodBounds(String groupBy, String startDate, String endDate) {
        return switch (groupBy) {
            case "group_by_7_days" -> Utils2.presetMonthStartRange(-1);
            case "group_by_last_month" -> Utils2.presetMonthStartRange(0);
            case "group_by_month" -> Utils2.presetMonthStartRange(1);
            case "group_by_3_months" -> Utils2.presetMonthStartRange(3);
            case "group_by_6_months" -> Utils2.presetMonthStartRange(6);
            case "group_by_12_months" -> Utils2.presetMonthStartRange(12);
            case "group_by_current_year" -> Utils2.presetMonthStartRange(14);
            case "group_by_last_year" -> Utils2.presetMonthStartRange(15);
            case "group_by_last_3_years" -> Utils2.presetMonthStartRange(16);
            case "group_by_last_6_years" -> Utils2.presetMonthStartRange(17);
            case "group_by_custom" -> new String[]{startDate, endDate};
            default -> new String[]{null, null};
        };
    }

    /**
     * Drops the adapter's reference to the cursor the loader is about to release.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> cursorLoader) {
        adapter.swapCursor(null);
    }

    /**
     * Synchronous counterpart of RecordsLoader for the report, and it makes the same choice
     * between search and period. Example: if custom was selected but no range arrived, startDate
     * is null, so groupBy permanently becomes the 7-day preset. Later loads and the checked menu
     * item then follow that preset too.
     */
    public Cursor fetchRecords() {
        if (Utils2.isBlank(this.query)) {
            if ("group_by_custom".equals(groupBy) && (Utils2.isBlank(startDate) || Utils2.isBlank(this.endDate))) {
                groupBy = "group_by_7_days";
            }

            String[] p = periodBounds(this.groupBy, this.startDate, this.endDate);
            String p1 = p[0];
            String p2 = p[1];
            return feedAdapter.fetchAllRecordsByTypeAndPeriod(p1, p2);
        } else {
            return feedAdapter.fetchByFilter(query);
        }
    }

    /**
     * Runs after onCreateView, so the bound views exist here. The adapter starts with no cursor
     * and is filled in onLoadFinished. setEmptyView lets mEmptyTextView stand in while the list
     * has no rows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        adapter = new FeedsRecyclerAdapter(null, this);
        adapter.activity = getActivity();
        mEmptyTextView.setText(R.string.label_no_expenses);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
    }

    /**
     * Setting an empty query with submit true passes through onQueryTextChange, which nulls query
     * and reloads the period list. Returning true replaces SearchView's default close handling.
     */
    @Override
    public boolean onClose() {
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    /**
     * Starts the loader as soon as the fragment is created; onStart restarts it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloadData();
    }

    /**
     * Returns early when the menu has no search action view. In that case the current period item
     * is not marked checked either.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        if (null == searchView) return;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        selectGroupMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_feeds, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Only startDate changes here, and no reload is triggered.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so month is used as given. The time of day stays at the
        // current time.
        cal.set(year, month, dayOfMonth);
        startDate = cal.getTime().toString();
    }

    /**
     * adapter is still null if onActivityCreated never ran, which is why it is checked before
     * releasing the cursor.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != adapter) adapter.swapCursor(null);
    }

    /**
     * Every period item follows the same steps: mark itself checked, store its key, clear the
     * custom dates and restart the loader. Returns true for every id, including unknown ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.print_pdf:
                exportFeeds();
                break;
            case R.id.group_by_custom:
                item.setChecked(true);
                groupBy = "group_by_custom";
                startDate = null;
                endDate = null;
                // Custom does not reload here; the list refreshes only when the dialog reports a
                // range through onDateRangeSelected. The picker's lower bound is the fixed
                // constant, and its upper bound comes from dates.DateBuilder after plus(1).
                DateRangePickerDialogFragment.newInstance(1577826000000L, new dates.DateBuilder().plus(1).toDate().getTime(), this)
                        .show(getParentFragmentManager(), "range_dialog");
                break;
            case R.id.group_by_all:
                item.setChecked(true);
                groupBy = "group_by_all";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            case R.id.group_by_month:
                item.setChecked(true);
                groupBy = "group_by_month";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            case R.id.group_by_3_months:
                item.setChecked(true);
                groupBy = "group_by_3_months";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            case R.id.group_by_6_months:
                item.setChecked(true);
                groupBy = "group_by_6_months";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            case R.id.group_by_12_months:
                item.setChecked(true);
                groupBy = "group_by_12_months";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            case R.id.group_by_last_month:
                item.setChecked(true);
                groupBy = "group_by_last_month";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            case R.id.group_by_7_days:
                item.setChecked(true);
                groupBy = "group_by_7_days";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            case R.id.group_by_current_year:
                item.setChecked(true);
                groupBy = "group_by_current_year";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            case R.id.group_by_last_year:
                item.setChecked(true);
                groupBy = "group_by_last_year";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                groupBy = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                groupBy = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                reloadData();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Empty text is normalised to null, so clearing the box and a null query count as the same.
     * Example: null to "sow" reloads, "sow" to "sow" does nothing, and "sow" to "" sets null and
     * reloads the period list.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        if (TextUtils.isEmpty(s)) s = null;
        if (query == null && s == null) return true;
        if (query != null && query.equals(s)) return true;
        query = s;
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        return true;
    }

    /**
     * Submitting adds nothing, because the list is already filtered on every keystroke through
     * onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 200 is the value used by both request sites. Example: grantResults of denied and
        // granted still produces the report. Empty arrays, or no grant at all, finish the hosting
        // activity.
        if (requestCode == 200) {
            // If request is cancelled, the result arrays are empty.
            if (permissions.length > 0 && grantResults.length > 0) {
                // The flag means at least one requested permission was granted, not only write
                // access.
                boolean writePermission = false;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        writePermission = true;
                        break;
                    }
                }

                if (writePermission) {
                    // A permission is granted, you can proceed
                    generateReport();
                } else {
                    // No permission is granted, close the activity
                    requireActivity().finish();
                }
            } else {
                // If permissions are not granted, close the activity
                requireActivity().finish();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reloads each time the fragment becomes visible, so records changed on another screen appear
     * on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        reloadData();
    }

    /**
     * The dates come from the arguments, but the period key comes from this.groupBy. Each preset
     * yields the title_data format filled with its localized period name, plus "\n(start - end)"
     * in short dates; some cases put a space before the newline. "group_by_all" gets no date part,
     * and an unknown key returns "".
     */
    public String buildReportTitle(String startDate, String endDate) {
        Context context = requireContext();
        String period = "";
        String[] p = periodBounds(this.groupBy, startDate, endDate);
        String p1 = p[0];
        String p2 = p[1];

        System.out.println("p1: " + p1 + ", " + "p2: " + p2);

        // A null bound becomes an empty string. Example: custom with no dates prints "( - )".
        String startDate1 = p1 == null ? "" : Utils2.formatDateShort(p1);
        String endDate1 = p2 == null ? "" : Utils2.formatDateShort(p2);

        switch (groupBy) {
            case "group_by_custom":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_custom_date_range)) + "\n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_7_days":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_7_days)) + " \n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_last_month":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_month)) + " \n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_month":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_current_month)) + " \n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_3_months":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_3_months)) + " \n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_6_months":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_6_months)) + "\n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_12_months":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_12_months)) + "\n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_current_year":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_current_year)) + "\n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_last_year":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_year)) + "\n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_last_3_years":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_3_years)) + "\n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_last_6_years":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_6_years)) + "\n(" + startDate1 + " - " + endDate1 + ")";
                break;
            case "group_by_all":
                period = String.format(context.getString(R.string.title_data), context.getString(R.string.period_all));
                break;
            default:
                break;
        }
        return period;

    }


    /**
     * notifyDataSetChanged forces every visible row to rebind to the new cursor.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    public void exportFeeds() {
        // Checks run in order: the renew dialog first, then the export-reports permission, then
        // storage access.
        if (WalletApplication.shouldShowAds()) {
            WalletApplication.showRenewDialog(requireContext());
        } else if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            // A false result means at least one storage permission is already granted, so the
            // report is built without asking.
            if (!hasStoragePermissions()) {
                generateReport();
            } else {
                requestExportPermissions();
            }
        } else {
            // The warning text is made from the not_allowed string, the permission name and the
            // ask_farm_owner string.
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
        }

    }

    /**
     * restartLoader discards any load in progress and calls onCreateLoader again with the current
     * fields.
     */
    public void reloadData() {
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }


    /**
     * Marks the menu item matching groupBy. Any unlisted key, including "group_by_all", checks the
     * all-records item.
     */
    void selectGroupMenuItem(Menu menu) {
        int id = switch (groupBy) {
            case "group_by_custom" -> R.id.group_by_custom;
            case "group_by_month" -> R.id.group_by_month;
            case "group_by_3_months" -> R.id.group_by_3_months;
            case "group_by_6_months" -> R.id.group_by_6_months;
            case "group_by_12_months" -> R.id.group_by_12_months;
            case "group_by_last_month" -> R.id.group_by_last_month;
            case "group_by_7_days" -> R.id.group_by_7_days;
            case "group_by_current_year" -> R.id.group_by_current_year;
            case "group_by_last_year" -> R.id.group_by_last_year;
            case "group_by_last_3_years" -> R.id.group_by_last_3_years;
            case "group_by_last_6_years" -> R.id.group_by_last_6_years;
            default -> R.id.group_by_all;
        };
        MenuItem item = menu.findItem(id);
        item.setChecked(true);
    }

    /**
     * Keeps the filter values given at construction, so later changes to the fragment's fields
     * only take effect after a restart. A non-null query wins over the dates.
     */
    private static final class RecordsLoader extends DatabaseCursorLoader {
        private String query;
        private String startDate;
        private String endDate;

        public RecordsLoader(Context context, String startDate, String endDate) {
            super(context);
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public RecordsLoader(Context context, String query, String startDate, String endDate) {
            super(context);
            this.query = query;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        /**
         * Assigns the singleton to mDatabaseAdapter before querying. A null cursor is returned
         * without registering an observer.
         */
        @Override
        public Cursor loadInBackground() {
            FeedAdapter feedAdapter = FeedAdapter.getInstance();
            mDatabaseAdapter = feedAdapter;
            Cursor cursor;
            if (this.query != null) {
                cursor = feedAdapter.fetchByFilter(this.query);
            } else {
                cursor = feedAdapter.fetchAllRecordsByTypeAndPeriod(startDate, endDate);
            }
            if (cursor != null) registerContentObserver(cursor);
            return cursor;
        }
    }
}
