/*
 * Shows income against total expenses (general plus feed) for a chosen period as a pie chart with
 * three total labels, and exports the same period to a PDF. The shared state is the period key in
 * period, plus startDate and endDate for the custom range. Each menu choice resets that state and
 * calls refreshReport, which rebuilds the title and reloads the totals. getPeriodDates turns the
 * state into the two bounds passed to the income, expense and feed adapters, so the chart, totals,
 * title and PDF tables all read the same range. Exporting first checks an app-level permission,
 * then storage permission, before generateReport builds and opens the document.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import dates.DateBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.report2.PdfReportGenerator3;

import utils.ChartValueFormatter;
import app.util.Utils2;

public class TransactionsReportActivity extends BiometricLockActivity implements DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {
    /**
     * Shared adapter instances used by loadTotals; the two cursor getters fetch their own
     * instances through getInstance instead.
     */
    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
    FeedAdapter feedAdapter = FeedAdapter.getInstance();
    @BindView(R.id.pie_chart)
    PieChart mChart;
    @BindView(R.id.total_assets)
    TextView mTotalAssets;
    @BindView(R.id.total_liabilities)
    TextView mTotalLiabilities;
    @BindView(R.id.net_worth)
    TextView mNetWorth;
    @BindView(R.id.btn_balance_sheet)
    Button mBalanceSheetButton;
    @BindView(R.id.btn_line_chart)
    Button mLineChartButton;
    @BindView(R.id.report_title)
    TextView reportTitle;
    /**
     * Starts from the app-wide default; checkSelectedPeriodMenu, getPeriodDates and
     * buildPeriodTitle all switch on this key, so it should be one of the strings they handle.
     */
    String period = WalletApplication.getDefaultTransactionsReportPeriod();
    /**
     * Only read when period is group_by_custom; every other menu choice sets both back to null
     * before refreshing.
     */
    String startDate = null, endDate = null;
    /**
     * Recreated on each export, so only the latest report's generator is held.
     */
    private PdfReportGenerator3 reportBuilder;

    /**
     * Builds two slices, income first and expenses second; colors and value colors are matched to
     * slices by index, so a new slice needs an entry in both lists.
     */
    private PieData buildPieData(double totalIncome, double totalExpenses) {
        PieDataSet dataSet = new PieDataSet(null, "");
        List<Integer> colors = new ArrayList<>();
        List<Integer> valuesColor = new ArrayList<>();
        dataSet.addEntry(new PieEntry((float) totalIncome, getResources().getString(R.string.income)));
        dataSet.addEntry(new PieEntry((float) totalExpenses, getResources().getString(R.string.Expense)));
        colors.add(getResources().getColor(R.color.theme_primary));
        colors.add(getResources().getColor(R.color.account_gold));

        valuesColor.add(getResources().getColor(R.color.bpWhite));
        valuesColor.add(getResources().getColor(R.color.bpWhite));

        dataSet.setColors(colors);
        dataSet.setSliceSpace(2f);
        dataSet.setValueTextSize(14f);
        dataSet.setValueTextColors(valuesColor);

        // Slice values are drawn through ChartValueFormatter rather than the chart's default
        // number format.
        dataSet.setValueFormatter(new ChartValueFormatter());

        return new PieData(dataSet);
    }

    /**
     * Slice labels are hidden, so slice names appear only in the legend, which wraps its
     * circle-shaped entries across lines.
     */
    private void styleChart(PieChart chart) {
        chart.setCenterTextSize(18f);
        chart.setDrawSliceText(false);

        // Legend configuration
        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        legend.setWordWrapEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(14f);
    }

    /**
     * Takes no arguments, so styleChartOnUiThread can pass it to runOnUiThread as a method
     * reference.
     */
    private void applyChartStyle() {
        styleChart(mChart);
    }

    private void openBalanceSheet(View view) {
        // The View parameter exists only to match the click listener signature set in onCreate.
        Intent intent = new Intent(this, BalanceSheetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openLineChart(View view) {
        Intent intent = new Intent(this, LineChartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Touches views, so it must run on the main thread; updateChart posts it through
     * runOnUiThread. The small hole radius makes the chart read almost as a full pie.
     */
    private void showChartData(PieChart chart, PieData chartData) {
        chart.invalidate();
        chart.setData(chartData);
        chart.getDescription().setEnabled(false);
        chart.setCenterText("");
        mChart.setHoleRadius(8f);
    }


    /**
     * Shows the single gray slice from buildNoDataPieData and ends with an empty center text.
     */
    private void showNoChartData(PieChart chart) {
        chart.setCenterText(getResources().getString(R.string.label_chart_no_data));
        chart.setData(buildNoDataPieData());
        chart.setCenterText("");
        mChart.setHoleRadius(8f);
    }

    /**
     * Positive-button handler of the rationale dialog; request code 200 is the code that
     * onRequestPermissionsResult handles.
     */
    private void requestStoragePermission(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    /**
     * Both branches touch the chart only through runOnUiThread, so callers need not be on the main
     * thread. A null data set, or one where getYValueSum() reports zero, gets the gray placeholder instead.
     */
    private void updateChart(PieData chartData, PieChart chart) {
        if (chartData == null || chartData.getYValueSum() == 0) {
            runOnUiThread(() -> showNoChartData(chart));
        } else {
            runOnUiThread(() -> showChartData(chart, chartData));
        }
    }

    /**
     * Exports at once from Android 13 (TIRAMISU) on, or when either storage permission is already
     * held. Otherwise it shows a rationale dialog only when the system asks for one for both
     * permissions, and in every other case it requests both directly with code 200.
     */
    private void checkStoragePermissionAndExport() {
        // Check if we have write or read permission; skipped from Android 13 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            generateReport();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // We don't have permission so prompt the user
            AlertDialog.Builder alertBuilder1 = new AlertDialog.Builder(this);
            alertBuilder1.setCancelable(true);
            alertBuilder1.setTitle(getString(R.string.permission_necessary));
            alertBuilder1.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
            // Only the positive button starts the request; cancelling the dialog leaves the export
            // undone.
            alertBuilder1.setPositiveButton(android.R.string.yes, this::requestStoragePermission);
            AlertDialog alert = alertBuilder1.create();
            alert.show();
            Log.e("", "permission denied, show dialog");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    200);
        }
    }

    /**
     * Returns true when neither the write nor the read storage permission is granted.
     */
    private boolean hasStoragePermissions() {
        boolean storageWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean storageRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        // Example: write denied and read granted gives true && false = false, so exportReport
        // treats that case as having permission.
        return storageWrite && storageRead;
    }

    /**
     * Builds the PDF in a fixed order: create the document, then logo, metadata, header, income
     * table, expense table and footer, then close and open it. Farm name and location come from
     * default shared preferences, with prompt strings as fallbacks when unset. The header's period
     * line and both table cursors use the current period state, so they match the on-screen
     * report.
     */
    private void generateReport() {

        Utils2.showToast("Generating report ....");
        SharedPreferences app_preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        String farmName = app_preferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String farmLocation = app_preferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");


        // Uses the fields as they stand at export time, the same input refreshReport uses for the
        // on-screen title.
        String periodTitle = buildPeriodTitle(startDate, endDate);

        reportBuilder = new PdfReportGenerator3(getApplicationContext());
        reportBuilder.generateReport();

        reportBuilder.addLogo();
        reportBuilder.setDocumentInfo("Transactions Report", "Transactions Report", "Piggery Manager");
        reportBuilder.addTitle(farmName + "\n" + farmLocation, "Transactions Report\n" + periodTitle, Utils2.getCurrentDateTime());


        String[] month_headings = {"Date", "Source", "Amount", "Notes"};
        reportBuilder.addIncomeTable(month_headings, getIncomeCursor());
        reportBuilder.endDocument();

        String[] months_headings = {"Date", "Name", "Amount", "Notes"};
        reportBuilder.addExpenseTable(months_headings, getExpenseCursor());

        reportBuilder.addWebsiteFooter();
        reportBuilder.closeDocument();

        reportBuilder.openReport(this);
    }

    /**
     * Static and free of instance state. group_by_custom returns the two given strings unchanged,
     * so they are null when no range has been picked yet. Every other known key delegates to
     * Utils2.presetDateRange with its own code. Any other key, including group_by_all, falls
     * through to the null pair.
     */
    static String[] getPeriodDates(String period, String startDate, String endDate) {
        // Maps a period key to its start and end dates; unknown keys (all time) give no bounds
        switch (period) {
            case "group_by_last_month":
                return Utils2.presetDateRange(0);
            case "group_by_custom":
                return new String[]{startDate, endDate};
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
            case "group_by_last_6_years":
                return Utils2.presetDateRange(17);
            case "group_by_last_3_years":
                return Utils2.presetDateRange(16);
            case "group_by_last_year":
                return Utils2.presetDateRange(15);
            case "group_by_current_year":
                return Utils2.presetDateRange(14);

        }
        return new String[]{null, null};
    }

    /**
     * A single entry of value 1 gives a full gray circle. Values are hidden so that 1 is never
     * shown, and the nonzero sum lets the chart draw.
     */
    private PieData buildNoDataPieData() {
        PieDataSet dataSet = new PieDataSet(null, getResources().getString(R.string.label_chart_no_data));
        dataSet.addEntry(new PieEntry(1, 0));
        dataSet.setColor(Color.LTGRAY);
        dataSet.setDrawValues(false);
        return new PieData(dataSet);
    }

    /**
     * Recomputes the bounds from the current state on each call instead of caching them, so a
     * period change applies to the next export.
     */
    public Cursor getIncomeCursor() {
        String[] periodDates = getPeriodDates(period, startDate, endDate);
        String p1 = periodDates[0];
        String p2 = periodDates[1];

        return IncomeAdapter.getInstance().fetchIncomeByPeriod(p1, p2);
    }

    private Cursor getExpenseCursor() {
        String[] periodDates = getPeriodDates(period, startDate, endDate);
        String p1 = periodDates[0];
        String p2 = periodDates[1];
        return ExpenseAdapter.getInstance().fetchExpensesByPeriod(p1, p2);
    }

    /**
     * Does nothing when the chart view was not bound; any exception thrown while posting is
     * swallowed.
     */
    void styleChartOnUiThread() {
        if (mChart != null) {
            try {
                runOnUiThread(this::applyChartStyle);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binding must follow setContentView, because the listeners and refreshReport below use
        // the bound views. refreshReport runs last, so the first title and chart reflect the
        // default period.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions_report);
        ButterKnife.bind(this);
        Toolbar toolbar_general = findViewById(R.id.toolbar);
        toolbar_general.setTitle(getString(R.string.title_transactions_report));
        setSupportActionBar(toolbar_general);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        mBalanceSheetButton.setOnClickListener(this::openBalanceSheet);
        mLineChartButton.setOnClickListener(this::openLineChart);

        styleChartOnUiThread();

        refreshReport();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_actions_detailed, menu);
        // Marks the menu item for the current period, so a newly created menu shows the active
        // choice.
        checkSelectedPeriodMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The app-level exportReportsPermission is checked before any storage permission. Without it, only
     * a warning toast is shown.
     */
    public void exportReport() {
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            if (!hasStoragePermissions()) {
                // at least one storage permission granted.
                generateReport();
            } else {
                // check storage permission is granted or not.
                checkStoragePermissionAndExport();
            }
        } else {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
        }

    }

    /**
     * Shown expenses are general plus feed totals for the same bounds, and net worth is income
     * minus that sum. Example: income 500, expenses 120 and feed 80 give liabilities 200 and net
     * worth 300.
     */
    void loadTotals() {
        String[] periodDates = getPeriodDates(period, startDate, endDate);
        String p1 = periodDates[0];
        String p2 = periodDates[1];
        double totalExpenseAmount = expenseAdapter.getExpenseTotal(p1, p2);
        double totalFeedExpenseAmount = feedAdapter.getFeedExpenseTotal(p1, p2);
        double totalIncomeAmount = incomeAdapter.getIncomeTotal(p1, p2);
        double totalExpenses = totalExpenseAmount + totalFeedExpenseAmount;
        // The chart update is posted through runOnUiThread inside updateChart, while the three
        // labels are set here on the calling thread.
        updateChartWithTotals(totalIncomeAmount, totalExpenses);
        Utils2.setCurrencyAmountColor(mTotalAssets, totalIncomeAmount);
        Utils2.setCurrencyAmountColor(mTotalLiabilities, totalExpenses);
        Utils2.setCurrencyAmountColor(mNetWorth, totalIncomeAmount - totalExpenses);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        Date date = calendar.getTime();
        startDate = date.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The title and totals both derive from period, startDate and endDate, so those fields must be
     * set before this is called.
     */
    void refreshReport() {
        reportTitle.setText(buildPeriodTitle(startDate, endDate));
        loadTotals();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each period item checks itself, stores its key, clears the custom dates and refreshes.
        // The custom item clears the dates and opens the range picker instead, and its refresh
        // waits for onDateRangeSelected.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return super.onOptionsItemSelected(item);
        } else if (itemId == R.id.group_by_custom) {
            item.setChecked(true);
            period = "group_by_custom";
            startDate = null;
            endDate = null;
            // The picker's upper bound comes from DateBuilder().plus(1); the lower bound is a
            // fixed millisecond value.
            DateRangePickerDialogFragment dialogFragment = DateRangePickerDialogFragment.newInstance(1577826000000L, new DateBuilder().plus(1).toDate().getTime(), this);
            dialogFragment.show(getSupportFragmentManager(), "range_dialog");
        } else if (itemId == R.id.group_by_7_days) {
            item.setChecked(true);
            period = "group_by_7_days";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.group_by_month) {
            item.setChecked(true);
            period = "group_by_month";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.group_by_3_months) {
            item.setChecked(true);
            period = "group_by_3_months";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.group_by_6_months) {
            item.setChecked(true);
            period = "group_by_6_months";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.group_by_12_months) {
            item.setChecked(true);
            period = "group_by_12_months";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.group_by_last_6_years) {
            item.setChecked(true);
            period = "group_by_last_6_years";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.group_by_last_3_years) {
            item.setChecked(true);
            period = "group_by_last_3_years";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.group_by_last_year) {
            item.setChecked(true);
            period = "group_by_last_year";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.group_by_current_year) {
            item.setChecked(true);
            period = "group_by_current_year";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.group_by_all) {
            item.setChecked(true);
            period = "group_by_all";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.group_by_last_month) {
            item.setChecked(true);
            period = "group_by_last_month";
            startDate = null;
            endDate = null;
            refreshReport();
        } else if (itemId == R.id.print_pdf) {
            // Exports whichever period is currently shown.
            exportReport();
        } else if (itemId == R.id.menu_group_reports_by) {
            // No action needed
        } else {
            // The action is not handled here.
            return false;
        }
        // Every handled item, including the submenu parent, reports the event as consumed.
        return true;
    }

    /**
     * Code 200 comes from both storage request paths. Any single granted result is enough to
     * generate the report, while empty results or all denials finish the activity. Example:
     * results {DENIED, GRANTED} set grant and start the export.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        boolean grant = false;
        switch (requestCode) {
            case 200:
                if (permissions.length > 0 && grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            grant = true;
                        }
                    }
                    if (grant) {
                        //storage granted
                        generateReport();
                        return;
                    }
                }
                finish();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void checkSelectedPeriodMenu(Menu menu) {
        // Starts from group_by_all, so a key with no matching case checks the all-time item.
        int id = R.id.group_by_all;
        switch (period) {
            case "group_by_last_month":
                id = R.id.group_by_last_month;
                break;
            case "group_by_custom":
                id = R.id.group_by_custom;
                break;
            case "group_by_7_days":
                id = R.id.group_by_7_days;
                break;
            case "group_by_month":
                id = R.id.group_by_month;
                break;
            case "group_by_3_months":
                id = R.id.group_by_3_months;
                break;
            case "group_by_6_months":
                id = R.id.group_by_6_months;
                break;
            case "group_by_12_months":
                id = R.id.group_by_12_months;
                break;
            case "group_by_last_year":
                id = R.id.group_by_last_year;
                break;
            case "group_by_last_3_years":
                id = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                id = R.id.group_by_last_6_years;
                break;
            case "group_by_current_year":
                id = R.id.group_by_current_year;
        }
        // The chosen id must exist in report_actions_detailed, since the found item is used
        // without a check.
        MenuItem menuItem = menu.findItem(id);
        menuItem.setChecked(true);
    }

    /**
     * updateChart picks the gray placeholder when the slice values sum to zero; for example,
     * income 0 and expenses 0 give the empty circle.
     */
    void updateChartWithTotals(double totalIncome, double totalExpenses) {
        PieData pieData = buildPieData(totalIncome, totalExpenses);
        updateChart(pieData, mChart);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDateRangeSelected(Date rangeStart, Date rangeEnd) {
        // The picker's end date is moved back one calendar day before it is stored; for example, a
        // range ending on the 11th stores the 10th as endDate. Both dates go through
        // Utils2.formatDate, the form the period getters pass on to the adapters.
        Calendar c = Calendar.getInstance();
        c.setTime(rangeEnd);
        c.add(Calendar.DATE, -1);
        startDate = Utils2.formatDate(rangeStart);
        endDate = Utils2.formatDate(c.getTime());
        refreshReport();
    }

    /**
     * The parameters matter only for group_by_custom, since getPeriodDates ignores them for every
     * other key. Null bounds become empty strings, so a custom period without dates shows "( - )".
     * group_by_all has no date line, and an unknown key gives an empty title.
     */
    public String buildPeriodTitle(String startDate, String endDate) {
        String[] periods = getPeriodDates(period, startDate, endDate);
        String p1 = periods[0];
        String p2 = periods[1];
        System.out.println("p1: " + p1 + ", p2: " + p2);
        if (p1 == null) {
            p1 = "";
        } else {
            p1 = Utils2.formatDateShort(p1);
        }
        if (p2 == null) {
            p2 = "";
        } else {
            p2 = Utils2.formatDateShort(p2);
        }
        switch (period) {
            case "group_by_custom":
                return String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range))
                        + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_month)) + " \n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_3_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_3_months)) + " \n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_6_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_6_months)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_12_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_12_months)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_last_6_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_6_years)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_last_3_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_3_years)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_last_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_year)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_current_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_year)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_all":
                return String.format(getString(R.string.title_data), getString(R.string.period_all));
            case "group_by_last_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_month)) + " \n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_7_days":
                return String.format(getString(R.string.title_data), getString(R.string.period_7_days)) + " \n" + "(" + p1 + " - " + p2 + ")";
            default:
                return "";
        }

    }

}
