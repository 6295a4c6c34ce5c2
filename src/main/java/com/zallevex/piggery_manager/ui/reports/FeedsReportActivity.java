/*
 * Shows a feeds report screen with three tables: per-feed totals added and reduced, additions over
 * time and reductions over time. It can also export the same report to a PDF file. Four fields
 * hold the shared state: groupBy (the period key), startDate and endDate (the custom range) and
 * selectedFeedId ("default" meaning every feed name). The feed spinner, the period menu and the
 * range picker each change that state and call refreshReport, which rebuilds the title and all
 * three tables. Each refresh resolves the period bounds again through getPeriodRange, so the
 * screen and the PDF read the same range. PDF export first checks the app's export permission,
 * then storage permission, and only then reaches generateReport.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import app.report2.PdfReportGenerator2;

import dates.DateBuilder;

import enums.FilterType;

/**
 * Both listener interfaces feed the period state: the range picker's callback sets the custom
 * bounds and refreshes the report, while onDateSet only records a start value.
 */
public class FeedsReportActivity extends BiometricLockActivity
        implements DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {
    /**
     * ButterKnife.bind in onCreate fills these bound views, so they stay null until that call and
     * must not be touched earlier.
     */
    @BindView(R.id.table_records)
    TableLayout tableLayout;
    @BindView(R.id.table_records_additions)
    TableLayout tableLayoutAdditions;
    @BindView(R.id.table_records_reductions)
    TableLayout tableLayoutReductions;
    @BindView(R.id.toolbar_spinner)
    CustomSearchableSpinner feedNameSpinner;
    @BindView(R.id.report_title)
    TextView reportTitle;
    /**
     * Period key that drives getPeriodRange, the row grouping in both detail tables, the report
     * title and the checked menu item. It must not be null, because every switch on it would throw
     * NullPointerException.
     */
    String groupBy = WalletApplication.getDefaultFeedsReportPeriod();
    /**
     * Used only by the group_by_custom period. Every period menu pick clears it, and
     * onDateRangeSelected sets it.
     */
    String startDate = null;
    String endDate = null;
    /**
     * "default" stands for all feed names. Any other value is a key taken from feedNameMap through
     * the spinner selection.
     */
    String selectedFeedId = "default";
    FeedNameAdapter feedNameAdapter = FeedNameAdapter.getInstance();
    FeedAdapter feedAdapter = FeedAdapter.getInstance();
    ReducedFeedsAdapter reducedFeedsAdapter = ReducedFeedsAdapter.getInstance();
    /**
     * Filled together with feedNameList by Utils2.populateSpinnerByType. It keeps insertion order
     * so keys line up with spinner entries, and onCreate looks up its "default" key to find the
     * starting position.
     */
    LinkedHashMap<String, String> feedNameMap = new LinkedHashMap<>();
    List<String> feedNameList = new ArrayList<>();
    /**
     * A new generator is created for every export, so no content carries over from an earlier
     * report.
     */
    private PdfReportGenerator2 pdfBuilder;

    /**
     * On API 33 (TIRAMISU) and higher, no storage check is made and the report is built at once.
     * Below that, either read or write permission being granted is enough. If the rationale should
     * be shown for both permissions, a dialog is shown whose positive button makes the request.
     * Otherwise the request is made directly. Every request uses code 200, which
     * onRequestPermissionsResult relies on.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            generateReport();
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            generateReport();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The dialog can be cancelled, and cancelling sends no request, so nothing more
            // happens until the user exports again.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.permission_necessary));
            builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onPermissionDialogClick(dialog, which));
            builder.create().show();
            Log.e("", "permission denied, show dialog");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        }
    }

    /**
     * Returns true only when neither storage permission is granted, so one granted permission
     * counts as not denied. This matches the "either is enough" rule in requestStoragePermissions.
     */
    private boolean isStoragePermissionDenied() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds and opens the PDF from the current period and feed selection. The farm name and
     * location come from default shared preferences, with a fallback text telling the user to set
     * them. The file is created before any content is added and closed before openReport shows it.
     */
    private void generateReport() {
        Utils2.showToast("Generating report ....");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String farmName = preferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String farmLocation = preferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        String selectedType = "";
        // With "default" selected, selectedType stays empty, so the PDF title reads "Type: " with
        // nothing after it.
        if (!"default".equals(selectedFeedId)) {
            Cursor cursor = feedNameAdapter.getFeedName(selectedFeedId);
            // The name is read straight from the returned cursor. A null cursor leaves the type
            // empty, and closeCursor is still called with it.
            if (cursor != null) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                selectedType = name;
            }
            Utils2.closeCursor(cursor);
        }
        // The title and range come from the same groupBy and custom dates as the screen, so the
        // PDF covers the period on display.
        String title = getReportTitle(startDate, endDate);
        String[] ps = getPeriodRange(groupBy, startDate, endDate);

        pdfBuilder = new PdfReportGenerator2(getApplicationContext());
        pdfBuilder.createPdfFile();
        pdfBuilder.addLogo();
        pdfBuilder.setDocumentInfo("Feeds Report", "Feeds Report", "Piggery Manager");
        pdfBuilder.addTitle(farmName + "\n" + farmLocation, "Feeds Report\n Type: " + selectedType + "\n" + title,
                Utils2.getCurrentDateTime());
        pdfBuilder.addLeftParagraph("Summary");
        // The summary table gets the raw range bounds and the feed id to do its own totals. The
        // two detail tables below receive already-open cursors that the activity does not keep.
        pdfBuilder.addFeedSummaryTable(new String[]{"Type", "Totol Added", "Total Reduced"}, ps[0], ps[1],
                selectedFeedId);
        pdfBuilder.addFeedAdditionsTable(new String[]{"Date", "Type", "Qty", "Price", "Notes"}, getFeedsCursor());
        pdfBuilder.finishDocument();
        pdfBuilder.addFeedReductionsTable(new String[]{"Date", "Type", "Qty", "Remark", "Notes"},
                getReducedFeedsCursor());

        pdfBuilder.addWebsiteFooter();
        pdfBuilder.closeDocument();
        pdfBuilder.openReport(this);
    }

    /**
     * Resolves the range again on each call, so the cursor always follows the current groupBy and
     * custom dates.
     */
    private Cursor getFeedsCursor() {
        String[] ps = getPeriodRange(groupBy, startDate, endDate);
        String p1 = ps[0];
        String p2 = ps[1];
        return feedAdapter.getFeedsByPeriod(p1, p2, selectedFeedId);
    }

    // Resolves the start and end of the period; a custom period uses the given dates
    static String[] getPeriodRange(String period, String startDate, String endDate) {
        // Static and reads no activity state. Every preset passes its own code to
        // Utils2.presetMonthStartRange and takes the two bounds it returns. A key with no case,
        // such as group_by_all, leaves both bounds null.
        String p1 = null;
        String p2 = null;
        switch (period) {
            case "group_by_7_days":
                String[] presetDateRange = Utils2.presetMonthStartRange(-1);
                p1 = presetDateRange[0];
                p2 = presetDateRange[1];
                break;
            case "group_by_month":
                presetDateRange = Utils2.presetMonthStartRange(1);
                p1 = presetDateRange[0];
                p2 = presetDateRange[1];
                break;
            case "group_by_12_months":
                presetDateRange = Utils2.presetMonthStartRange(12);
                p1 = presetDateRange[0];
                p2 = presetDateRange[1];
                break;
            case "group_by_3_months":
                presetDateRange = Utils2.presetMonthStartRange(3);
                p1 = presetDateRange[0];
                p2 = presetDateRange[1];
                break;
            case "group_by_6_months":
                presetDateRange = Utils2.presetMonthStartRange(6);
                p1 = presetDateRange[0];
                p2 = presetDateRange[1];
                break;
            case "group_by_last_month":
                presetDateRange = Utils2.presetMonthStartRange(0);
                p1 = presetDateRange[0];
                p2 = presetDateRange[1];
                break;
            case "group_by_last_year":
                presetDateRange = Utils2.presetMonthStartRange(15);
                p1 = presetDateRange[0];
                p2 = presetDateRange[1];
                break;
            case "group_by_last_3_years":
                presetDateRange = Utils2.presetMonthStartRange(16);
                p1 = presetDateRange[0];
                p2 = presetDateRange[1];
                break;
            case "group_by_last_6_years":
                presetDateRange = Utils2.presetMonthStartRange(17);
                p1 = presetDateRange[0];
                p2 = presetDateRange[1];
                break;
            case "group_by_current_year":
                presetDateRange = Utils2.presetMonthStartRange(14);
                p1 = presetDateRange[0];
                p2 = presetDateRange[1];
                break;
            // Before a range is picked, the custom dates are null, so this case also yields {null,
            // null}.
            case "group_by_custom":
                p1 = startDate;
                p2 = endDate;
                break;
        }
        // Always a two-element array, {start, end}. Either entry may be null, and the callers pass
        // those nulls on to the adapters and the title.
        return new String[]{p1, p2};
    }

    /**
     * Mirrors getFeedsCursor for the reductions data, using the same period rule and feed filter.
     */
    private Cursor getReducedFeedsCursor() {
        String[] ps = getPeriodRange(groupBy, startDate, endDate);
        String p1 = ps[0];
        String p2 = ps[1];
        return reducedFeedsAdapter.getReducedFeedsByPeriod(p1, p2, selectedFeedId);
    }

    /**
     * Positive button of the rationale dialog. It sends the same request with code 200 that
     * requestStoragePermissions sends.
     */
    private void onPermissionDialogClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    /**
     * Clears the table first, so repeated refreshes replace rows instead of stacking them. The
     * grouping follows the period length: day rows for the 7-day, month, last-month and custom
     * periods, and year rows for the 3- and 6-year periods. Every other key gets month rows,
     * including group_by_all and the 3-, 6- and 12-month periods. For example, "group_by_3_months"
     * matches neither of the first two tests and ends up calling getFeedAdditions.
     */
    private void populateAdditionsTable(TableLayout tbl, String[] periodRange) {
        tbl.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        Cursor cursor;
        View row;
        String reportBy;

        /* populate data */
        if (groupBy.equals("group_by_7_days") || groupBy.equals("group_by_month")
                || groupBy.equals("group_by_last_month") || groupBy.equals("group_by_custom")) {
            reportBy = "Day";
            cursor = feedAdapter.getDailyFeedAdditions(periodRange[0], periodRange[1], selectedFeedId);
        } else if ("group_by_last_3_years".equals(groupBy) || "group_by_last_6_years".equals(groupBy)) {
            reportBy = "Year";
            cursor = feedAdapter.getFeedAdditionsYearly(periodRange[0], periodRange[1], selectedFeedId);
        } else {
            reportBy = "Month";
            cursor = feedAdapter.getFeedAdditions(periodRange[0], periodRange[1], selectedFeedId);
        }

        // Header row as the first row
        row = inflater.inflate(R.layout.row_feeds_sheet, tbl, false);
        TextView col = row.findViewById(R.id.month);
        col.setText(reportBy);
        col.setTypeface(Typeface.DEFAULT_BOLD);
        col = row.findViewById(R.id.total);
        TextView col1 = row.findViewById(R.id.consumed);
        col1.setTextColor(getResources().getColor(R.color.theme_primary));
        col.setTextColor(getResources().getColor(R.color.theme_primary));
        col.setText("Type");
        col1.setText("Quantity");
        col1.setTypeface(Typeface.DEFAULT_BOLD);
        col.setTypeface(Typeface.DEFAULT_BOLD);
        tbl.addView(row);

        // The cursor must supply feed_name_id, month_a and total_added. If a column is missing,
        // getColumnIndexOrThrow throws IllegalArgumentException.
        while (cursor.moveToNext()) {
            String typeId = cursor.getString(cursor.getColumnIndexOrThrow("feed_name_id"));
            // Rows with a blank feed name id are skipped without a row, so the table can hold
            // fewer rows than the cursor.
            if (!Utils2.isBlank(typeId)) {
                // This value is shown under the Day, Month or Year header chosen above.
                String month = cursor.getString(cursor.getColumnIndexOrThrow("month_a"));
                float added = cursor.getFloat(cursor.getColumnIndexOrThrow("total_added"));
                String catName = "";
                // One name lookup runs per data row. A null cursor leaves the type column empty,
                // but the row is still added.
                Cursor cursor2 = feedNameAdapter.getFeedName(typeId);
                if (cursor2 != null) {
                    catName = cursor2.getString(cursor2.getColumnIndexOrThrow("name"));
                }
                Utils2.closeCursor(cursor2);
                row = inflater.inflate(R.layout.row_feeds_sheet, tbl, false);
                col = row.findViewById(R.id.month);
                col.setText(month);
                col = row.findViewById(R.id.total);
                col.setText(catName);
                col = row.findViewById(R.id.consumed);
                col.setText(Utils2.formatNumber(added));
                tbl.addView(row);
            }
        }
        // Closed only after the loop has read every row.
        Utils2.closeCursor(cursor);
    }

    /**
     * The header reads Type, Added and Reduced. With one feed selected, a single row is shown,
     * using the uid read from that feed's name record. With "default", each feed name gets one row
     * in case-insensitive name order, and each row makes its own two total queries. For example,
     * three feed names give a header plus three rows and six total queries.
     */
    private void populateSummaryTable(TableLayout tbl, String[] periodRange) {
        tbl.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        String[] perioRange = periodRange;
        View row = inflater.inflate(R.layout.row_feeds_sheet_summary, tbl, false);
        TextView col = row.findViewById(R.id.month);
        col.setText("Type");
        col.setTypeface(Typeface.DEFAULT_BOLD);
        col = row.findViewById(R.id.total);
        TextView col1 = row.findViewById(R.id.consumed);
        // The Reduced column uses the accent colour and Added uses the primary colour, which
        // matches the data rows added below.
        col1.setTextColor(getResources().getColor(R.color.theme_accent));
        col.setTextColor(getResources().getColor(R.color.theme_primary));
        col.setText("Added");
        col1.setText("Reduced");
        col1.setTypeface(Typeface.DEFAULT_BOLD);
        col.setTypeface(Typeface.DEFAULT_BOLD);
        tbl.addView(row);
        String catId;
        String catName;
        float added;
        float reduced;
        Cursor cur;
        if (!"default".equals(selectedFeedId)) {
            cur = feedNameAdapter.getFeedName(selectedFeedId);
            catName = cur.getString(cur.getColumnIndexOrThrow("name"));
            catId = cur.getString(cur.getColumnIndexOrThrow("uid"));
            added = feedAdapter.getFeedTotal(perioRange[0], perioRange[1], catId);
            reduced = reducedFeedsAdapter.getReducedFeedTotal(perioRange[0], perioRange[1], catId);
            row = inflater.inflate(R.layout.row_feeds_sheet_summary, tbl, false);
            col = row.findViewById(R.id.month);
            col.setText(catName);
            col = row.findViewById(R.id.total);
            col.setText(Utils2.formatNumber(added));
            col = row.findViewById(R.id.consumed);
            col.setText(Utils2.formatNumber(reduced));
            col.setTextColor(getResources().getColor(R.color.theme_accent));
            tbl.addView(row);
        } else {
            // Passes an ordering clause, so rows come back sorted by name without regard to case.
            cur = feedNameAdapter.fetchAllRecords("name COLLATE NOCASE ASC");
            while (cur.moveToNext()) {
                catName = cur.getString(cur.getColumnIndexOrThrow("name"));
                catId = cur.getString(cur.getColumnIndexOrThrow("uid"));
                added = feedAdapter.getFeedTotal(perioRange[0], perioRange[1], catId);
                reduced = reducedFeedsAdapter.getReducedFeedTotal(perioRange[0], perioRange[1], catId);
                row = inflater.inflate(R.layout.row_feeds_sheet_summary, tbl, false);
                col = row.findViewById(R.id.month);
                col.setText(catName);
                col = row.findViewById(R.id.total);
                col.setText(Utils2.formatNumber(added));
                col = row.findViewById(R.id.consumed);
                col.setText(Utils2.formatNumber(reduced));
                col.setTextColor(getResources().getColor(R.color.theme_accent));
                tbl.addView(row);
            }
        }
        // A single close covers both branches, because cur holds whichever cursor the branch
        // opened.
        Utils2.closeCursor(cur);
    }

    /**
     * Mirrors populateAdditionsTable, but reads the reductions data, takes quantities from the
     * "total" column and colours them with the accent colour.
     */
    private void populateReductionsTable(TableLayout tbl, String[] periodRange) {
        tbl.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        String reportBy;
        Cursor cursor;
        View row;
        /* populate data */
        if (groupBy.equals("group_by_7_days") || groupBy.equals("group_by_month") || groupBy.equals("group_by_last_month") || groupBy.equals("group_by_custom")) {
            reportBy = "Day";
            cursor = reducedFeedsAdapter.getDailyFeedReductions(periodRange[0], periodRange[1],
                    selectedFeedId);
        } else if ("group_by_last_3_years".equals(groupBy) || "group_by_last_6_years".equals(groupBy)) {
            reportBy = "Year";
            cursor = reducedFeedsAdapter.getFeedReductionsYearly(periodRange[0], periodRange[1],
                    selectedFeedId);
        } else {
            reportBy = "Month";
            cursor = reducedFeedsAdapter.getFeedReductions(periodRange[0], periodRange[1], selectedFeedId);
        }

        /* create header row and add it as the first row */
        row = inflater.inflate(R.layout.row_feeds_sheet, tbl, false);
        TextView col = row.findViewById(R.id.month);
        col.setText(reportBy);
        col.setTypeface(Typeface.DEFAULT_BOLD);
        col = row.findViewById(R.id.total);
        TextView col1 = row.findViewById(R.id.consumed);
        col1.setTextColor(getResources().getColor(R.color.theme_accent));
        col.setTextColor(getResources().getColor(R.color.theme_primary));
        col.setText("Type");
        col1.setText("Quantity");
        col1.setTypeface(Typeface.DEFAULT_BOLD);
        col.setTypeface(Typeface.DEFAULT_BOLD);
        tbl.addView(row);

        // Blank feed ids are skipped here as well. Each kept row makes its own name lookup.
        while (cursor.moveToNext()) {
            String typeId = cursor.getString(cursor.getColumnIndexOrThrow("feed_name_id"));
            if (!Utils2.isBlank(typeId)) {
                String month = cursor.getString(cursor.getColumnIndexOrThrow("month_a"));
                float total = cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
                String catName = "";
                Cursor cursor2 = feedNameAdapter.getFeedName(typeId);
                if (cursor2 != null) {
                    catName = cursor2.getString(cursor2.getColumnIndexOrThrow("name"));
                }
                Utils2.closeCursor(cursor2);
                row = inflater.inflate(R.layout.row_feeds_sheet, tbl, false);
                col = row.findViewById(R.id.month);
                col.setText(month);
                col = row.findViewById(R.id.total);
                col.setText(catName);
                col = row.findViewById(R.id.consumed);
                col.setText(Utils2.formatNumber(total));
                col.setTextColor(getResources().getColor(R.color.theme_accent));
                tbl.addView(row);
            }
        }
        Utils2.closeCursor(cursor);
    }

    /**
     * Maps the current period key back to its menu item so the menu shows the active choice. Any
     * key without a case falls to group_by_all, which onCreateOptionsMenu hides, although it is
     * still checked. Each id must exist in the inflated menu, because findItem returns null for an
     * absent id and setChecked would then throw.
     */
    void checkGroupByMenuItem(Menu menu) {
        int resId;
        switch (this.groupBy) {
            case "group_by_7_days":
                resId = R.id.group_by_7_days;
                break;
            case "group_by_month":
                resId = R.id.group_by_month;
                break;
            case "group_by_last_month":
                resId = R.id.group_by_last_month;
                break;
            case "group_by_last_year":
                resId = R.id.group_by_last_year;
                break;
            case "group_by_3_months":
                resId = R.id.group_by_3_months;
                break;
            case "group_by_6_months":
                resId = R.id.group_by_6_months;
                break;
            case "group_by_12_months":
                resId = R.id.group_by_12_months;
                break;
            case "group_by_last_3_years":
                resId = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                resId = R.id.group_by_last_6_years;
                break;
            case "group_by_current_year":
                resId = R.id.group_by_current_year;
                break;
            case "group_by_custom":
                resId = R.id.group_by_custom;
                break;
            default:
                resId = R.id.group_by_all;
        }
        MenuItem item = menu.findItem(resId);
        item.setChecked(true);
    }

    /**
     * Updates the title before the tables. Both paths resolve the range from the same fields, so
     * they always agree.
     */
    void refreshReport() {
        reportTitle.setText(getReportTitle(this.startDate, this.endDate));// change report title value
        populateTables();
    }

    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        cal.add(Calendar.DATE, -1);
        this.startDate = Utils2.formatDate(startDate);
        this.endDate = Utils2.formatDate(cal.getTime());
        refreshReport();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milk_report);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.empty));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        Cursor cursor = FeedNameAdapter.getInstance().fetchAllRecords(
                " CASE\n" +
                        "    WHEN name GLOB '[0-9]*' THEN 0\n" +
                        "    ELSE 1\n" +
                        "END, CAST(name AS INTEGER), name COLLATE NOCASE ASC;",
                true);
        Utils2.populateSpinnerByType(feedNameMap, feedNameList, feedNameSpinner, cursor,
                getString(R.string.search_for_record), this, FilterType.FEED_NAMES.name(), true);
        feedNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection is only applied, and the report refreshed, when the spinner has a
                // displayed child. The listener also turns that child's text white.
                TextView selectedText = (TextView) parent.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.WHITE);
                    selectedFeedId = Utils2.getSelectedKey(feedNameMap, feedNameSpinner);
                    refreshReport();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        }); // spinner ends

        // Starts on the "default" entry, meaning all feeds, and draws the report once for that
        // state.
        int defaultPos = Utils2.findSpinnerPosition(feedNameSpinner, feedNameMap.get("default"));
        feedNameSpinner.setSelection(defaultPos);
        refreshReport();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.report_actions_detailed, menu);
        menu.findItem(R.id.group_by_all).setVisible(false);
        this.checkGroupByMenuItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        startDate = calendar.getTime().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return super.onOptionsItemSelected(item);
        } else if (itemId == R.id.menu_group_reports_by) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.group_by_7_days:
                item.setChecked(true);
                groupBy = "group_by_7_days";
                // Clearing the custom dates keeps an old custom range from appearing in later
                // titles or queries.
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_month:
                item.setChecked(true);
                groupBy = "group_by_month";
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_last_month:
                item.setChecked(true);
                groupBy = "group_by_last_month";
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_last_year:
                item.setChecked(true);
                groupBy = "group_by_last_year";
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_3_months:
                item.setChecked(true);
                groupBy = "group_by_3_months";
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_6_months:
                item.setChecked(true);
                groupBy = "group_by_6_months";
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_12_months:
                item.setChecked(true);
                groupBy = "group_by_12_months";
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                groupBy = "group_by_last_3_years";
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                groupBy = "group_by_last_6_years";
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_current_year:
                item.setChecked(true);
                groupBy = "group_by_current_year";
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_all:
                item.setChecked(true);
                groupBy = "group_by_all";
                startDate = this.endDate = null;
                refreshReport();
                break;
            case R.id.group_by_custom:
                item.setChecked(true);
                groupBy = "group_by_custom";
                // For a custom period the dates are cleared and the tables are not refreshed here.
                // They are rebuilt in onDateRangeSelected once a range is picked. Until then the range
                // bounds stay null.
                startDate = this.endDate = null;
                // The picker reports its result through onDateRangeSelected, because this activity
                // is passed in as the listener.
                DateRangePickerDialogFragment
                        .newInstance(1577826000000L, new DateBuilder()
                                .plus(1).toDate().getTime(), this)
                        .show(getSupportFragmentManager(), "range_dialog");
                break;
            case R.id.print_pdf:
                // Export goes through exportPdf so that both permission gates apply before any
                // file is created.
                exportPdf();
                break;
            default:
                return false;
        }

        return true;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // No granted permission, or empty result arrays as returned for an interrupted request,
        // finishes the activity instead of producing the report; one granted permission is enough.
        // Request 200 is handled here without calling super, and other codes are passed on.
        if (requestCode == 200) {
            if (permissions.length > 0 && grantResults.length > 0) {
                // For example, grantResults {DENIED, GRANTED} sets anyAccepted, so the report is
                // built. All-denied results leave it false, and the activity finishes.
                boolean anyAccepted = false;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        anyAccepted = true;
                    }
                }
                if (anyAccepted) {
                    generateReport();
                    return;
                }
            }
            finish();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Resolves the bounds from the given dates together with the groupBy field, and turns null
     * bounds into empty text. A custom period with no range yet therefore shows "( - )".
     * group_by_all shows only the period name, and a key with no case returns an empty title.
     */
    public String getReportTitle(String startDate, String endDate) {
        String p1 = null;
        String p2 = null;
        String[] ps = getPeriodRange(groupBy, startDate, endDate);
        p1 = ps[0];
        p2 = ps[1];
        // Writes the raw bounds to standard output before they are shortened for display.
        System.out.println("p1: " + p1 + ", p2: " + p2);
        p1 = (p1 == null) ? "" : Utils2.formatDateShort(p1);
        p2 = (p2 == null) ? "" : Utils2.formatDateShort(p2);
        switch (groupBy) {
            case "group_by_all":
                return String.format(getString(R.string.title_data), getString(R.string.period_all));
            case "group_by_7_days":
                return String.format(getString(R.string.title_data), getString(R.string.period_7_days)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_month)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_3_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_3_months)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_6_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_6_months)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_12_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_12_months)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_last_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_month)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_last_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_year)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_last_3_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_3_years)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_last_6_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_6_years)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_current_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_year)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_custom":
                return String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range)) + "\n(" + p1 + " - " + p2 + ")";

        }
        return "";
    }

    /**
     * The app-level export permission is checked first, and a warning naming the missing
     * permission is shown if it fails. Only after that is storage permission checked, so a user
     * without export rights never sees a system permission prompt.
     */
    public void exportPdf() {
        if (!WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
            return;
        }

        if (!isStoragePermissionDenied()) {
            generateReport();
        } else {
            requestStoragePermissions();
        }
    }

    /**
     * Resolves the range once and hands it to all three tables, so they cannot disagree about the
     * period. Each table clears itself first, so the order of the calls affects only which table
     * is drawn first.
     */
    void populateTables() {
        String[] ps = getPeriodRange(groupBy, startDate, endDate);
        this.populateSummaryTable(tableLayout, ps);
        this.populateAdditionsTable(tableLayoutAdditions, ps);
        this.populateReductionsTable(tableLayoutReductions, ps);
    }
}
