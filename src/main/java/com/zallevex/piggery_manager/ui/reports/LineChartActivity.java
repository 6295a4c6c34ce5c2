/*
 * Shows income against expenses (with feed costs folded into expenses) as a two-line chart for a
 * reporting period picked from the options menu. The groupBy key decides the period bounds through
 * getPeriodBounds, whether buildChartData runs the yearly, daily or monthly queries, the title
 * text and which menu item is checked. updateChart is the single refresh path: it sets the title,
 * rebuilds the data and the shared labels and labelCount fields, then styles the axes from them.
 * Views bound by ButterKnife and the two adapters fetched in onCreate must exist before
 * updateChart runs.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import dates.DateBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.Utils2;

/**
 * Runs behind the biometric lock screen of its parent and receives both single-date picks and
 * date-range picks from dialogs.
 */
public class LineChartActivity extends BiometricLockActivity implements DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {
    /**
     * Current period key; it starts from the app-wide default report period and is replaced by
     * each preset menu choice.
     */
    String groupBy = WalletApplication.getDefaultTransactionsReportPeriod();
    /**
     * Custom range bounds, written by onDateRangeSelected through Utils2.formatDate and reset to
     * null by every preset menu choice.
     */
    String startDate = null, endDate = null;
    IncomeAdapter incomeAdapter;
    ExpenseAdapter expenseAdapter;
    /**
     * X-axis labels, one per plotted row, refilled by each buildChartData call and handed to the
     * axis formatter in updateChart.
     */
    List<String> labels = new ArrayList<>();
    /**
     * Starts at 3 but is overwritten with the expense row count on every data build, so the
     * initial value only matters before the first build.
     */
    int labelCount = 3;
    @BindView(R.id.report_title)
    TextView reportTitle;
    @BindView(R.id.line_chart)
    LineChart mChart;

    /**
     * Maps a period key to a two-element {start, end} array from Utils2.presetMonthStartRange; the
     * result depends on groupBy alone, and group_by_all, group_by_custom or any unlisted key yield
     * {null, null}.
     */
    static String[] getPeriodBounds(String groupBy, String startDate, String endDate) {
        String[] dates = {null, null};
        switch (groupBy) {
            case "group_by_7_days":
                dates = Utils2.presetMonthStartRange(-1);
                break;
            case "group_by_month":
                dates = Utils2.presetMonthStartRange(1);
                break;
            case "group_by_last_month":
                dates = Utils2.presetMonthStartRange(0);
                break;
            case "group_by_3_months":
                dates = Utils2.presetMonthStartRange(3);
                break;
            case "group_by_6_months":
                dates = Utils2.presetMonthStartRange(6);
                break;
            case "group_by_current_year":
                dates = Utils2.presetMonthStartRange(14);
                break;
            case "group_by_last_year":
                dates = Utils2.presetMonthStartRange(15);
                break;
            case "group_by_last_3_years":
                dates = Utils2.presetMonthStartRange(16);
                break;
            case "group_by_last_6_years":
                dates = Utils2.presetMonthStartRange(17);
                break;
            case "group_by_12_months":
                dates = Utils2.presetMonthStartRange(12);
                break;
            default:
                break;
        }
        return dates;
    }

    /**
     * Runs three queries for the current range, walks them row by row in step, and returns an
     * income line and an expense line whose x values are row indexes into labels.
     */
    private LineData buildChartData() {
        // Cleared first because the list lives across refreshes; without this a second refresh
        // would append new labels after the old ones and x index i would point at a stale label.
        if (!labels.isEmpty()) labels.clear();
        Cursor incomeExpenseCursor, expenseCursor, incomeCursor;
        List<Entry> incomeValues, expenseValues;
        // Either bound may be null, for example under group_by_all, and is passed to the adapter
        // queries as is.
        String[] range = getPeriodBounds(groupBy, startDate, endDate);
        expenseValues = new ArrayList<>();
        incomeValues = new ArrayList<>();

        // The three-year and six-year keys use yearly rows, the current-month, last-month and
        // 7-day keys use daily rows, and every other key, including all and custom, falls through
        // to monthly rows.
        if ("group_by_last_3_years".equals(groupBy) || "group_by_last_6_years".equals(groupBy)) {
            incomeExpenseCursor = expenseAdapter.getFeedExpensesLineChartYearly(range[0], range[1]);
            expenseCursor = expenseAdapter.getExpensesLineChartYearly(range[0], range[1]);
            incomeCursor = incomeAdapter.getIncomesLineChartYearly(range[0], range[1]);
        } else if ("group_by_month".equals(groupBy) || "group_by_7_days".equals(groupBy) || "group_by_last_month".equals(groupBy)) {
            incomeExpenseCursor = expenseAdapter.getFeedExpensesLineChartDaily(range[0], range[1]);
            expenseCursor = expenseAdapter.getExpensesLineChartDaily(range[0], range[1]);
            incomeCursor = incomeAdapter.getIncomesLineChartDaily(range[0], range[1]);
        } else {
            incomeExpenseCursor = expenseAdapter.getFeedExpensesLineChartMonthly(range[0], range[1]);
            expenseCursor = expenseAdapter.getExpensesLineChartMonthly(range[0], range[1]);
            incomeCursor = incomeAdapter.getIncomesLineChartMonthly(range[0], range[1]);
        }
        int i = 0;
        String incomeExpenseLabel;
        String incomeExpenseValue;
        String expenseValue;
        String incomeValue;
        // The expense cursor alone sets both the row count and the label count; the income and
        // feed cursors are read at the same index i, so the code relies on all three returning the
        // same periods in the same order.
        this.labelCount = expenseCursor.getCount();
        while (i < expenseCursor.getCount()) {
            expenseCursor.moveToPosition(i);

            incomeCursor.moveToPosition(i);
            incomeExpenseCursor.moveToPosition(i);
            // The period label for row i comes from the expense row's month_a column.
            incomeExpenseLabel = expenseCursor.getString(expenseCursor.getColumnIndexOrThrow("month_a"));
            incomeExpenseValue = expenseCursor.getString(expenseCursor.getColumnIndexOrThrow("total"));
            // A null total becomes "0" because Float.parseFloat throws on null.
            expenseValue = incomeExpenseValue == null ? "0" : incomeExpenseValue;

            // The same variable is reused for the feed total; for example an expense total of
            // "120.5" and a total_feeds of "30" give a point of 150.5 at x = i.
            incomeExpenseValue = incomeExpenseCursor.getString(incomeExpenseCursor.getColumnIndexOrThrow("total_feeds"));
            incomeExpenseValue = incomeExpenseValue == null ? "0" : incomeExpenseValue;

            labels.add(incomeExpenseLabel);
            // plotted expenses include the feed expenses of the same period
            expenseValues.add(new Entry(i, Float.parseFloat(expenseValue) + Float.parseFloat(incomeExpenseValue)));
            incomeValue = incomeCursor.getString(expenseCursor.getColumnIndexOrThrow("total"));
            // A missing income is plotted as 0, so both lines always hold exactly one entry per
            // label.
            if (incomeValue != null) {
                incomeValues.add(new Entry(i, Float.parseFloat(incomeValue)));
            } else {
                incomeValues.add(new Entry(i, 0));
            }
            i++;
        }

        // Income uses the theme primary colour and expenses the accent colour; both get the same
        // line width and value text size, so only colour tells them apart.
        LineDataSet incomeSet = new LineDataSet(incomeValues, "Incomes");
        incomeSet.setColors(getResources().getColor(R.color.theme_primary));
        incomeSet.setLineWidth(2f);
        incomeSet.setValueTextSize(14f);

        LineDataSet barSet1 = new LineDataSet(expenseValues, "Expenses");
        barSet1.setColors(getResources().getColor(R.color.theme_accent));
        barSet1.setLineWidth(2f);
        barSet1.setValueTextSize(14f);

        // All three cursors are closed only after every row has been copied into Entry objects,
        // which keep plain floats.
        Utils2.closeCursor(incomeExpenseCursor);
        Utils2.closeCursor(expenseCursor);
        Utils2.closeCursor(incomeCursor);

        // Income is the first data set and expenses the second, which sets their order in the
        // legend.
        return new LineData(incomeSet, barSet1);
    }

    /**
     * Sets a wrapping legend with circle markers and 14-point text on the given chart.
     */
    private void styleLegend(LineChart mChart) {
        Legend legend = mChart.getLegend();
        legend.setEnabled(true);
        legend.setWordWrapEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(14f);
    }

    private void applyLegendStyle() {
        styleLegend(mChart);
    }

    /**
     * Posts the legend styling to the UI thread only once the chart view is bound, and ignores any
     * exception raised while posting.
     */
    void refreshLegend() {
        if (mChart != null) {
            try {
                runOnUiThread(this::applyLegendStyle);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Builds a title from the title_data format filled with the period name, plus the formatted
     * bounds in brackets on a second line; group_by_all has no bracket part and an unknown key
     * returns an empty string.
     */
    public String buildTitle(String startDate, String endDate) {
        String[] range = getPeriodBounds(groupBy, startDate, endDate);
        String p1 = range[0];
        String p2 = range[1];
        System.out.println("p1: " + p1 + ", p2: " + p2);
        // A null bound is shown as empty text, so a period with no bounds prints as "( - )".
        p1 = p1 == null ? "" : Utils2.formatDateShort(p1);
        p2 = p2 == null ? "" : Utils2.formatDateShort(p2);

        switch (groupBy) {
            case "group_by_7_days":
                return String.format(getString(R.string.title_data), getString(R.string.period_7_days)) + " \n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_month)) + " \n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_last_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_month)) + " \n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_3_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_3_months)) + " \n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_6_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_6_months)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_12_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_12_months)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_current_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_year)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_last_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_year)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_last_3_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_3_years)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_last_6_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_6_years)) + "\n" + "(" + p1 + " - " + p2 + ")";
            case "group_by_all":
                return String.format(getString(R.string.title_data), getString(R.string.period_all));
            case "group_by_custom":
                return String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range)) + "\n" + "(" + p1 + " - " + p2 + ")";
        }
        return "";
    }

    /**
     * Uses "Transactions " plus the current title as the image name; a toast appears only when the
     * save succeeds, and a failure shows nothing.
     */
    public void saveChartToGallery() {
        String chartTitle = "Transactions " + buildTitle(startDate, endDate);
        boolean saved = mChart.saveToGallery(chartTitle);

        if (saved) {
            Utils2.showSuccessToast("Saved to Gallery! Check your Gallery for the saved image.");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chart);
        ButterKnife.bind(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_transactions_report));
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        incomeAdapter = IncomeAdapter.getInstance();
        expenseAdapter = ExpenseAdapter.getInstance();

        // This is already on the UI thread, so runOnUiThread runs the legend styling at once,
        // before updateChart later changes the legend text size to 15.
        refreshLegend();
        updateChart();
    }

    /**
     * Checks the menu item that matches groupBy; an unknown key checks the all item.
     */
    void checkCurrentGroupItem(Menu menu) {
        switch (groupBy) {
            case "group_by_7_days":
                menu.findItem(R.id.group_by_7_days).setChecked(true);
                break;
            case "group_by_month":
                menu.findItem(R.id.group_by_month).setChecked(true);
                break;
            case "group_by_last_month":
                menu.findItem(R.id.group_by_last_month).setChecked(true);
                break;
            case "group_by_3_months":
                menu.findItem(R.id.group_by_3_months).setChecked(true);
                break;
            case "group_by_6_months":
                menu.findItem(R.id.group_by_6_months).setChecked(true);
                break;
            case "group_by_12_months":
                menu.findItem(R.id.group_by_12_months).setChecked(true);
                break;
            case "group_by_current_year":
                menu.findItem(R.id.group_by_current_year).setChecked(true);
                break;
            case "group_by_last_year":
                menu.findItem(R.id.group_by_last_year).setChecked(true);
                break;
            case "group_by_last_3_years":
                menu.findItem(R.id.group_by_last_3_years).setChecked(true);
                break;
            case "group_by_last_6_years":
                menu.findItem(R.id.group_by_last_6_years).setChecked(true);
                break;
            case "group_by_all":
                menu.findItem(R.id.group_by_all).setChecked(true);
                break;
            case "group_by_custom":
                menu.findItem(R.id.group_by_custom).setChecked(true);
                break;
            default:
                menu.findItem(R.id.group_by_all).setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.report_actions_detailed, menu);
        // Runs after inflation so that findItem can locate the items.
        checkCurrentGroupItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // DatePicker months are zero-based, as Calendar.set expects, so no adjustment is needed.
        calendar.set(year, monthOfYear, dayOfMonth);
        startDate = calendar.getTime().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.group_by_7_days:
                item.setChecked(true);
                groupBy = "group_by_7_days";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_month:
                item.setChecked(true);
                groupBy = "group_by_month";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_last_month:
                item.setChecked(true);
                groupBy = "group_by_last_month";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_3_months:
                item.setChecked(true);
                groupBy = "group_by_3_months";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_6_months:
                item.setChecked(true);
                groupBy = "group_by_6_months";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_12_months:
                item.setChecked(true);
                groupBy = "group_by_12_months";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_current_year:
                item.setChecked(true);
                groupBy = "group_by_current_year";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_last_year:
                item.setChecked(true);
                groupBy = "group_by_last_year";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                groupBy = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                groupBy = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_all:
                item.setChecked(true);
                groupBy = "group_by_all";
                startDate = null;
                endDate = null;
                updateChart();
                break;
            case R.id.group_by_custom:
                item.setChecked(true);
                groupBy = "group_by_custom";
                startDate = null;
                endDate = null;
                // earliest selectable date is 1 Jan 2020, 00:00 at UTC+3
                DateRangePickerDialogFragment.newInstance(1577826000000L, new DateBuilder().plus(1).toDate().getTime(), this).show(getSupportFragmentManager(), "range_dialog");

                break;
            // The submenu header is consumed without doing anything.
            case R.id.menu_group_reports_by:
                break;
            case R.id.print_pdf:
                saveChartToGallery();
                break;
            // Up navigation reports RESULT_CANCELED to the caller before finishing.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return super.onOptionsItemSelected(item);
            default:
                // Returning false lets other handlers deal with items this activity does not know.
                return false;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide the "all", print and custom range items
        MenuItem allFilterItem = menu.findItem(R.id.group_by_all);
        // Each lookup is null-checked, so a menu without one of these items is left alone instead
        // of throwing.
        if (allFilterItem != null) {
            allFilterItem.setVisible(false);
        }

        MenuItem printPdfItem = menu.findItem(R.id.print_pdf);
        if (printPdfItem != null) {
            printPdfItem.setVisible(false);
        }

        MenuItem createItem = menu.findItem(R.id.group_by_custom);
        if (createItem != null) {
            createItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        // step the end date back by one day
        Calendar c = Calendar.getInstance();
        c.setTime(endDate);
        c.add(Calendar.DAY_OF_MONTH, -1);
        this.startDate = Utils2.formatDate(startDate);
        this.endDate = Utils2.formatDate(c.getTime());
        updateChart();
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
     * The title is set before the data is built, and setData comes before the axis setup; the
     * label formatter reads the labels list that buildChartData has just refilled.
     */
    void updateChart() {
        reportTitle.setText(buildTitle(startDate, endDate));
        LineData cd = buildChartData();
        mChart.getDescription().setEnabled(false);

        mChart.setPinchZoom(false);

        // The offsets add 5 on the left and top and 40 on the right and bottom around the plot
        // area.
        mChart.setExtraOffsets(5f, 5f, 40f, 40f);

        mChart.setData(cd);
        final XAxis xAxis = mChart.getXAxis();
        final AxisBase axisLeft = mChart.getAxisLeft();
        final ComponentBase l = mChart.getLegend();
        // This runs after styleLegend in onCreate, so the legend ends with 15-point text rather
        // than 14.
        l.setTextSize(15f);
        l.setEnabled(true);
        l.setYOffset(20f);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-45f);
        // A granularity of 1 keeps the axis from placing labels at fractional x values, where no
        // row index exists.
        xAxis.setGranularity(1f);
        // Fixing the left axis minimum at zero keeps bars of small totals from appearing to start
        // mid-chart.
        axisLeft.setAxisMinimum(0f);
        xAxis.setLabelCount(labelCount);
        // The right axis is hidden, so only the left axis shows values.
        mChart.getAxisRight().setEnabled(false);
        mChart.animateX(1000);
    }

}
