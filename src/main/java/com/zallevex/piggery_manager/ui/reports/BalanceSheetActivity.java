/*
 * Shows an income-versus-expense report for a chosen period and exports it as a PDF. A period key
 * (groupByKey), plus startDate and endDate for a custom range, is turned by periodBounds into a
 * pair of bounds that every database query here uses. refreshReport sets the title and calls
 * updateTotals, which computes net worth from adapter totals and rebuilds both tables.
 * populateIncomeTable must run before populateExpenseTable because it creates the three maps that
 * both fill. Those maps feed the summary PDF, while the detailed PDF queries fresh cursors, and
 * summaryOnly picks which one runs after the permission checks.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.report2.PdfReportGenerator3;

import app.util.Utils2;

import model.FeedNameModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;

import dates.DateBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Receives two date callbacks: onDateSet from a date picker and onDateRangeSelected from
 * DateRangePickerDialogFragment. Only the second one refreshes the report.
 */
public class BalanceSheetActivity extends BiometricLockActivity
        implements DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {

    /**
     * Bound by ButterKnife in onCreate. Income rows go into the table with id table_assets and
     * expense rows into table_liabilities.
     */
    @BindView(R.id.table_assets)
    TableLayout mIncomeTabLayout;
    @BindView(R.id.table_liabilities)
    TableLayout mExpensesTabLayout;
    /**
     * Shows income minus expenses as computed in updateTotals, not the difference of the two table
     * totals.
     */
    @BindView(R.id.total_liability_and_equity)
    TextView mNetWorth;
    @BindView(R.id.report_title)
    TextView reportTitle;
    /**
     * Keyed by display name, with amounts stored as strings. All three are null until the first
     * refresh, are recreated on every populateIncomeTable call, and are read by exportSummaryPdf,
     * so the summary PDF shows whatever the last refresh produced.
     */
    Map<String, String> incomeAmounts, expenseAmounts, totalAmounts;
    private PdfReportGenerator3 pdfReport;

    /**
     * Singleton adapters fetched once at construction. The table and total methods use these
     * fields, while getIncomeCursor and getExpenseCursor call getInstance again.
     */
    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
    IncomeCategoryAdapter incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();
    ExpenseCategoryAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
    FeedAdapter feedAdapter = FeedAdapter.getInstance();
    FeedNameAdapter feedNameAdapter = FeedNameAdapter.getInstance();

    /**
     * Starts at the app's default period key, and menu selections replace it. Any value that
     * periodBounds does not recognise is treated like group_by_all.
     */
    String groupByKey = WalletApplication.getDefaultTransactionsReportPeriod();
    /**
     * Read only when groupByKey is group_by_custom. They hold Utils2.formatDate strings set in
     * onDateRangeSelected and are reset to null whenever a menu period is picked.
     */
    String startDate = null;
    String endDate = null;
    /**
     * Read when the export finally runs, including from onRequestPermissionsResult after the
     * system dialog. It must therefore be set before exportReport is called.
     */
    private boolean summaryOnly = true; // default to summary

    /**
     * Runs the chosen export once storage access is settled. From Android 13 (TIRAMISU) it exports
     * without checking storage permissions. Below that, it asks only when both read and write are
     * denied; if either is granted, it exports at once.
     */
    private void ensureStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (summaryOnly) exportSummaryPdf();
            else exportDetailedPdf();
            return;
        }

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {

            // The explanation dialog appears only when the system says a rationale is due for both
            // permissions; otherwise the system request is made directly. Both paths use request
            // code 200, which onRequestPermissionsResult matches.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                // Confirming the dialog repeats the request through
                // onPermissionRationaleConfirmed. Cancelling it leaves no request pending, so no
                // export happens.
                builder.setPositiveButton(android.R.string.yes, this::onPermissionRationaleConfirmed);
                builder.create().show();

                Log.e("", "permission denied, show dialog");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        200
                );
            }
        } else {
            // Permission is already available
            if (summaryOnly) exportSummaryPdf();
            else exportDetailedPdf();
        }

    }

    /**
     * Returns true only when both write and read permissions are denied, so exportReport treats
     * false as enough access to export. For example, write denied but read granted gives false.
     */
    private boolean hasStoragePermissions() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Builds the detailed PDF from cursors queried now for the current period, not from the maps
     * filled by the tables. Unset farm name and location preferences fall back to the placeholder
     * text shown here. The generator calls run in a fixed sequence: create, logo, metadata, title,
     * tables, footer, close, then open for viewing.
     */
    private void exportDetailedPdf() {
        Utils2.showToast("Generating report ....");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String exportedFarmName = sharedPref.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String exportedFarmLocation = sharedPref.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        String period = buildPeriodTitle(startDate, endDate);

        // Generate PDF
        pdfReport = new PdfReportGenerator3(getApplicationContext());
        pdfReport.generateReport();
        pdfReport.addLogo();
        pdfReport.setDocumentInfo("Transactions Report", "Transactions Report", "Piggery Manager");
        pdfReport.addTitle(exportedFarmName + "\n" + exportedFarmLocation, "Transactions Report" + "\n" + period, Utils2.getCurrentDateTime());
        // The four header labels name the columns for each income record. This activity never
        // closes the cursor passed here.
        pdfReport.addIncomeTable(new String[]{"Date", "Source", "Amount", "Notes"}, getIncomeCursor());
        pdfReport.endDocument();

        // Expense
        pdfReport.addExpenseTable(new String[]{"Date", "Name", "Amount", "Notes"}, getExpenseCursor());

        pdfReport.addWebsiteFooter();
        pdfReport.closeDocument();
        pdfReport.openReport(this);
    }

    /**
     * Builds the summary PDF from incomeAmounts, expenseAmounts and totalAmounts as last filled by
     * the table methods. It needs at least one refresh to have run, which onCreate provides.
     */
    private void exportSummaryPdf() {
        Utils2.showToast("Generating report ....");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String exportedFarmName = sharedPref.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String exportedFarmLocation = sharedPref.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        String period = buildPeriodTitle(startDate, endDate);

        pdfReport = new PdfReportGenerator3(getApplicationContext());
        pdfReport.generateReport();
        pdfReport.addLogo();
        pdfReport.setDocumentInfo("Transactions Report", "Transactions Report", "My Piggery Manager");
        pdfReport.addTitle(exportedFarmName + "\n" + exportedFarmLocation, "Transactions Summary" + "\n" + period, Utils2.getCurrentDateTime());
        // The LinkedHashMaps keep the rows in the order they were added to the on-screen tables,
        // so the PDF lists items in the same sequence.
        pdfReport.addSummaryTable(new String[]{"Item", "Total"}, incomeAmounts, expenseAmounts, totalAmounts);
        pdfReport.addWebsiteFooter();
        pdfReport.closeDocument();
        pdfReport.openReport(this);
    }

    /**
     * Returns all income records in the current period for the detailed PDF. This method does not
     * close the cursor.
     */
    public Cursor getIncomeCursor() {
        String[] period = periodBounds(groupByKey, startDate, endDate);
        String p1 = period[0];
        String p2 = period[1];

        return IncomeAdapter.getInstance().fetchIncomeByPeriod(p1, p2);
    }

    /** Convert a preset key into [period1, period2]. */
    static String[] periodBounds(String key, String start, String end) {
        // Returns a two-element array {from, to}. Preset keys take their bounds from
        // Utils2.presetDateRange, group_by_custom passes the stored strings through unchanged, and
        // group_by_all or any unknown key gives {null, null}. It is static and has no side
        // effects, so it is called again wherever bounds are needed, even several times in one
        // refresh.
        switch (key) {
            // The integer arguments are preset codes passed straight to Utils2.presetDateRange.
            // They are not month counts for every key, so they must stay in step with that method.
            case "group_by_month":      return Utils2.presetDateRange(1);
            case "group_by_last_month": return Utils2.presetDateRange(0);
            case "group_by_3_months":   return Utils2.presetDateRange(3);
            case "group_by_6_months":   return Utils2.presetDateRange(6);
            case "group_by_12_months":  return Utils2.presetDateRange(12);
            case "group_by_last_year":  return Utils2.presetDateRange(15);
            case "group_by_current_year": return Utils2.presetDateRange(14);
            case "group_by_last_3_years": return Utils2.presetDateRange(16);
            case "group_by_last_6_years": return Utils2.presetDateRange(17);
            case "group_by_7_days":     return Utils2.presetDateRange(-1);
            // Before a range is picked, both values are null, so the custom key passes null bounds
            // to the queries just as group_by_all does.
            case "group_by_custom":     return new String[]{start, end};
            case "group_by_all":
            default:                    return new String[]{null, null};
        }
    }

    /**
     * Builds the report heading from the groupByKey field; the parameters only matter for the
     * custom key, since periodBounds ignores them otherwise. Each known key formats title_data
     * with its period label and appends the from-to dates on a new line. group_by_all has no
     * dates, and an unknown key gives an empty title.
     */
    public String buildPeriodTitle(String startDate, String endDate) {
        String[] period = periodBounds(groupByKey, startDate, endDate);
        String p1 = period[0];
        String p2 = period[1];

        System.out.println("p1: " + p1 + ", p2: " + p2);

        // A null bound shows as empty text, so a custom key before any selection yields a title
        // ending in "( - )".
        String sDate = p1 == null ? "" : Utils2.formatDateShort(p1);
        String eDate = p2 == null ? "" : Utils2.formatDateShort(p2);

        switch (groupByKey) {
            case "group_by_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_month)) + " \n(" + sDate + " - " + eDate + ")";
            case "group_by_all":
                return String.format(getString(R.string.title_data), getString(R.string.period_all));
            case "group_by_last_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_month)) + " \n(" + sDate + " - " + eDate + ")";
            case "group_by_3_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_3_months)) + " \n(" + sDate + " - " + eDate + ")";
            case "group_by_6_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_6_months)) + "\n(" + sDate + " - " + eDate + ")";
            case "group_by_12_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_12_months)) + "\n(" + sDate + " - " + eDate + ")";
            case "group_by_last_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_year)) + "\n(" + sDate + " - " + eDate + ")";
            case "group_by_7_days":
                return String.format(getString(R.string.title_data), getString(R.string.period_7_days)) + " \n(" + sDate + " - " + eDate + ")";
            case "group_by_current_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_year)) + "\n(" + sDate + " - " + eDate + ")";
            case "group_by_last_3_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_3_years)) + "\n(" + sDate + " - " + eDate + ")";
            case "group_by_last_6_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_6_years)) + "\n(" + sDate + " - " + eDate + ")";
            case "group_by_custom":
                return String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range)) + "\n(" + sDate + " - " + eDate + ")";
            default:
                return "";
        }
    }

    /**
     * Same as getIncomeCursor but for expense records; the cursor is handed to the PDF generator
     * without being closed here.
     */
    private Cursor getExpenseCursor() {
        String[] period = periodBounds(groupByKey, startDate, endDate);
        String p1 = period[0];
        String p2 = period[1];

        return ExpenseAdapter.getInstance().fetchExpensesByPeriod(p1, p2);
    }

    /**
     * Callback for the rationale dialog's positive button. The outcome arrives in
     * onRequestPermissionsResult under code 200.
     */
    private void onPermissionRationaleConfirmed(DialogInterface dialog, int which) {
        // ask again to the system to explicit request permission
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                200);
    }

    /**
     * Rebuilds the expense table in three sections (expense categories, feeds, other expenses),
     * then adds a bold total row. It writes into expenseAmounts and totalAmounts without creating
     * them, so populateIncomeTable must run first in the same refresh or these puts hit null maps.
     */
    private void populateExpenseTable(TableLayout tabLayout, final String[] period) {
        LayoutInflater inflater = getLayoutInflater();

        tabLayout.removeAllViews();

        // Expenses
        Cursor expenseCursor = expenseAdapter.fetchCategoryExpenseSheet(period[0], period[1]);
        // Running total of every row from all three sections. It is the figure shown on the total
        // row and stored in totalAmounts, summed from the per-row cursors rather than from
        // getExpenseTotal.
        double cumalativeExpenseAmount = 0;
        while (expenseCursor.moveToNext()) {
            String categoryId = expenseCursor.getString(expenseCursor.getColumnIndexOrThrow("category_id"));
            double categoryCumalativeAmount = expenseCursor.getDouble(expenseCursor.getColumnIndexOrThrow("total"));
            cumalativeExpenseAmount += categoryCumalativeAmount;

            // Each category row needs a separate lookup to turn category_id into a display name.
            // That lookup cursor is closed once the row is built.
            Cursor categoryCursor = expenseCategoryAdapter.getExpenseCategory(categoryId);
            String categoryName = expenseCategoryAdapter.buildModelInstance(categoryCursor).getName();

            View expenseRow = inflater.inflate(R.layout.row_balance_sheet, tabLayout, false);
            TextView accountName = expenseRow.findViewById(R.id.account_name);
            accountName.setText(categoryName);
            TextView balance = expenseRow.findViewById(R.id.account_balance);
            Utils2.setAccountAmount(balance, categoryCumalativeAmount, true);
            tabLayout.addView(expenseRow);
            Utils2.closeCursor(categoryCursor);
            // Keys are display names, so two rows with the same name keep only the later amount in
            // the map, at the earlier row's position, while the screen still shows both rows.
            // Amounts become strings by concatenation, so 150.0 becomes the text 150.0.
            expenseAmounts.put(categoryName, categoryCumalativeAmount + "");
        }
        Utils2.closeCursor(expenseCursor);

        // Feeding
        Cursor feedingCursor = feedAdapter.getFeedExpenseSheet(period[0], period[1]);
        // One row per feed name, carrying its summed cost and summed quantity.
        while (feedingCursor.moveToNext()) {
            String feedNameId = feedingCursor.getString(feedingCursor.getColumnIndexOrThrow("feed_name_id"));
            double categoryCumalativeAmount = feedingCursor.getDouble(feedingCursor.getColumnIndexOrThrow("total"));
            float totalQty = feedingCursor.getFloat(feedingCursor.getColumnIndexOrThrow("total_quantity"));

            Cursor feedNameCursor = feedNameAdapter.getFeedName(feedNameId);
            FeedNameModel feedName = feedNameAdapter.buildModelInstance(feedNameCursor);
            String qty = "";

            cumalativeExpenseAmount += categoryCumalativeAmount;
            Utils2.closeCursor(feedNameCursor);

            // The quantity suffix is added only for a positive total: a feed with quantity 0 shows
            // its name alone. With quantity 25, the label becomes the name followed by the
            // formatted 25 in parentheses, and that longer label is also the map key.
            if (totalQty > 0) {
                qty = " (" + Utils2.formatNumber(totalQty) + ")";
            }
            String categoryName = feedName.getName() + qty;

            View expenseRow = inflater.inflate(R.layout.row_balance_sheet, tabLayout, false);
            TextView accountName = expenseRow.findViewById(R.id.account_name);
            accountName.setText(categoryName);
            TextView balance = expenseRow.findViewById(R.id.account_balance);
            Utils2.setAccountAmount(balance, categoryCumalativeAmount, true);
            tabLayout.addView(expenseRow);
            expenseAmounts.put(categoryName, categoryCumalativeAmount + "");
        }
        Utils2.closeCursor(feedingCursor);

        // Other Expenses
        Cursor otherExpenseCursor = expenseAdapter.fetchOtherIExpensesSheet(period[0], period[1]);
        // Other expenses arrive already named, so no lookup cursor is needed.
        while (otherExpenseCursor.moveToNext()) {
            String expenseName = otherExpenseCursor.getString(otherExpenseCursor.getColumnIndexOrThrow("name"));
            double expenseCumalativeAmount = otherExpenseCursor.getDouble(otherExpenseCursor.getColumnIndexOrThrow("total"));
            cumalativeExpenseAmount += expenseCumalativeAmount;

            View expenseRow = inflater.inflate(R.layout.row_balance_sheet, tabLayout, false);
            TextView accountName = expenseRow.findViewById(R.id.account_name);
            accountName.setText(expenseName);
            TextView balance = expenseRow.findViewById(R.id.account_balance);
            Utils2.setAccountAmount(balance, expenseCumalativeAmount, true);
            tabLayout.addView(expenseRow);
            expenseAmounts.put(expenseName, expenseCumalativeAmount + "");
        }
        Utils2.closeCursor(otherExpenseCursor);

        // Add simple expense total
        View cumalativeExpenseRow = inflater.inflate(R.layout.row_simple_total, tabLayout, false);
        // The cast works because the row was inflated with tabLayout as its parent. The top margin
        // of 20 pixels separates the total from the rows above.
        TableLayout.LayoutParams params = (TableLayout.LayoutParams) cumalativeExpenseRow.getLayoutParams();
        params.setMargins(params.leftMargin, 20, params.rightMargin, params.bottomMargin);
        cumalativeExpenseRow.setLayoutParams(params);

        TextView cumalativeExpenseAccountName = cumalativeExpenseRow.findViewById(R.id.account_name);
        cumalativeExpenseAccountName.setText(R.string.label_balance_sheet_total);
        cumalativeExpenseAccountName.setTypeface(null, Typeface.BOLD);
        TextView cumalativeExpenseBalance = cumalativeExpenseRow.findViewById(R.id.account_balance);
        cumalativeExpenseBalance.setTypeface(null, Typeface.BOLD);
        // Any colour applied by setCurrencyAmountColor is replaced by the theme accent set on the
        // next line, so the accent colour is the one that remains.
        Utils2.setCurrencyAmountColor(cumalativeExpenseBalance, cumalativeExpenseAmount);
        cumalativeExpenseBalance.setTextColor(getResources().getColor(R.color.theme_accent));
        tabLayout.addView(cumalativeExpenseRow);

        // Write cumalative to hashmap
        totalAmounts.put("expenses_total", cumalativeExpenseAmount + "");

        Utils2.closeCursor(expenseCursor);
    }

    /**
     * Rebuilds the income table in three sections (income categories, one combined pig-sale row,
     * other income), then adds a bold total row. It first replaces all three maps, discarding
     * amounts from the previous period, which is why it runs before populateExpenseTable.
     */
    private void populateIncomeTable(TableLayout tabLayout, final String[] period) {
        tabLayout.removeAllViews();

        incomeAmounts = new LinkedHashMap<>();
        expenseAmounts = new LinkedHashMap<>();
        totalAmounts = new LinkedHashMap<>();

        LayoutInflater inflater = getLayoutInflater();

        // income
        Cursor cursor = incomeAdapter.fetchCategoryIncomesSheet(period[0], period[1]);
        // Sum of all income rows shown on screen. The net worth line does not use it; updateTotals
        // relies on getIncomeTotal instead.
        double cumalativeIncomeAmount = 0;
        while (cursor.moveToNext()) {
            String categoryId = cursor.getString(cursor.getColumnIndexOrThrow("category_id"));
            double categoryCumalativeAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
            cumalativeIncomeAmount += categoryCumalativeAmount;

            Cursor categoryCursor = incomeCategoryAdapter.getIncomeCategory(categoryId);
            String categoryName = incomeCategoryAdapter.buildModelInstance(categoryCursor).getName();

            View incomeRow = inflater.inflate(R.layout.row_balance_sheet, tabLayout, false);
            TextView accountName = incomeRow.findViewById(R.id.account_name);
            accountName.setText(categoryName);
            TextView balance = incomeRow.findViewById(R.id.account_balance);
            Utils2.setAccountAmount(balance, categoryCumalativeAmount, true);
            tabLayout.addView(incomeRow);
            Utils2.closeCursor(categoryCursor);
            incomeAmounts.put(categoryName, categoryCumalativeAmount + "");
        }

        // Income Goats
        Cursor goatsCursor = incomeAdapter.fetchGoatIncomesSheet(period[0], period[1]);
        // Each cursor row adds one to the count, so the number in the label is a row count, not a
        // quantity. Three rows of 90, 60 and 50 give one row labelled with the pig_income text and
        // (3), with amount 200.
        int numOfGoats = 0;
        double goatsAmount = 0;
        while (goatsCursor.moveToNext()) {
            goatsAmount += goatsCursor.getDouble(goatsCursor.getColumnIndexOrThrow("total"));
            numOfGoats++;
        }
        cumalativeIncomeAmount = cumalativeIncomeAmount + goatsAmount;
        // With no rows, the pig section adds nothing to the table or the map.
        if (numOfGoats > 0) {
            String categoryName = getResources().getString(R.string.pig_income) + " (" + numOfGoats + ")";

            View incomeRow = inflater.inflate(R.layout.row_balance_sheet, tabLayout, false);
            TextView accountName = incomeRow.findViewById(R.id.account_name);
            accountName.setText(categoryName);
            TextView balance = incomeRow.findViewById(R.id.account_balance);
            Utils2.setAccountAmount(balance, goatsAmount, true);
            tabLayout.addView(incomeRow);
            incomeAmounts.put(categoryName, goatsAmount + "");
        }

        // Other income
        Cursor otherIncomeCursor = incomeAdapter.fetchOtherIncomesSheet(period[0], period[1]);
        while (otherIncomeCursor.moveToNext()) {
            String type = otherIncomeCursor.getString(otherIncomeCursor.getColumnIndexOrThrow("name"));
            double incomeAmount = otherIncomeCursor.getDouble(otherIncomeCursor.getColumnIndexOrThrow("total"));

            View incomeRow = inflater.inflate(R.layout.row_balance_sheet, tabLayout, false);
            TextView accountName = incomeRow.findViewById(R.id.account_name);
            accountName.setText(type);
            TextView balance = incomeRow.findViewById(R.id.account_balance);
            Utils2.setAccountAmount(balance, incomeAmount, true);
            tabLayout.addView(incomeRow);
            incomeAmounts.put(type, incomeAmount + "");
            cumalativeIncomeAmount += incomeAmount;
        }

        // Add simple income total
        View cumalativeIncomeRow = inflater.inflate(R.layout.row_simple_total, tabLayout, false);
        TableLayout.LayoutParams params = (TableLayout.LayoutParams) cumalativeIncomeRow.getLayoutParams();
        params.setMargins(params.leftMargin, 20, params.rightMargin, params.bottomMargin);
        cumalativeIncomeRow.setLayoutParams(params);

        TextView cumalativeIncomeAccountName = cumalativeIncomeRow.findViewById(R.id.account_name);
        cumalativeIncomeAccountName.setText(R.string.label_balance_sheet_total);
        cumalativeIncomeAccountName.setTypeface(null, Typeface.BOLD);
        TextView cumalativeIncomeBalance = cumalativeIncomeRow.findViewById(R.id.account_balance);
        cumalativeIncomeBalance.setTypeface(null, Typeface.BOLD);
        // No colour override follows, so the income total keeps whatever setCurrencyAmountColor
        // applies.
        Utils2.setCurrencyAmountColor(cumalativeIncomeBalance, cumalativeIncomeAmount);
        tabLayout.addView(cumalativeIncomeRow);

        // Write cumalative to hashmap
        totalAmounts.put("income_total", cumalativeIncomeAmount + "");

        // The category, pig and other-income cursors are closed only here, after the whole table
        // is built.
        Utils2.closeCursor(cursor);
        Utils2.closeCursor(otherIncomeCursor);
        Utils2.closeCursor(goatsCursor);
    }

    /**
     * Ticks the menu item for groupByKey when the menu is created, and any unknown key ticks
     * group_by_all, matching periodBounds. Adding a period key means updating this switch,
     * periodBounds, buildPeriodTitle and onOptionsItemSelected together.
     */
    void checkGroupByMenuItem(Menu menu) {
        int id;
        switch (groupByKey) {
            case "group_by_month":
                id = R.id.group_by_month;
                break;
            case "group_by_last_month":
                id = R.id.group_by_last_month;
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
            case "group_by_7_days":
                id = R.id.group_by_7_days;
                break;
            case "group_by_current_year":
                id = R.id.group_by_current_year;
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
            case "group_by_custom":
                id = R.id.group_by_custom;
                break;
            default:
                id = R.id.group_by_all;
        }
        // findItem returns null when the inflated menu has no item with this id, so the menu
        // resource must hold every id above.
        menu.findItem(id).setChecked(true);
    }

    /**
     * The single refresh path: title first, then net worth and both tables. It is called from
     * onCreate, from each preset menu choice and from onDateRangeSelected.
     */
    void refreshReport() {
        reportTitle.setText(buildPeriodTitle(startDate, endDate));

        updateTotals();
    }

    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        // The picker's end date is moved back one day before storing, so a range the picker ends
        // on day N is queried and titled as ending on day N-1.
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        cal.add(Calendar.DATE, -1);
        // Both values are stored as Utils2.formatDate strings, which periodBounds passes straight
        // to the queries for the custom key.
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

        // Binding must follow setContentView and precede refreshReport, which writes into the
        // bound title, net worth and table views.
        setContentView(R.layout.activity_balance_sheet);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_transactions_report));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns a bar here because a toolbar was just set as the action bar.
        final ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // This first refresh also creates the maps that the summary export reads.
        refreshReport();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_actions_detailed_summary, menu);

        checkGroupByMenuItem(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Sets startDate from the picked day and triggers no refresh. The value only counts once
        // groupByKey is group_by_custom and a later refresh runs.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, dayOfMonth);
        startDate = cal.getTime().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each preset clears the custom range, records its key and refreshes at once. Returning
        // true marks the event handled, and the final false passes unknown ids on.
        switch (id) {
            case android.R.id.home:
                // Up navigation reports RESULT_CANCELED to the caller before finishing.
                setResult(RESULT_CANCELED);
                finish();
                return super.onOptionsItemSelected(item);
            case R.id.menu_group_reports_by:
                // do nothing -> it is sub menu title
                return true;
            case R.id.group_by_month:
                item.setChecked(true);
                groupByKey = "group_by_month";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_all:
                item.setChecked(true);
                groupByKey = "group_by_all";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_month:
                item.setChecked(true);
                groupByKey = "group_by_last_month";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_3_months:
                item.setChecked(true);
                groupByKey = "group_by_3_months";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_6_months:
                item.setChecked(true);
                groupByKey = "group_by_6_months";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_12_months:
                item.setChecked(true);
                groupByKey = "group_by_12_months";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_year:
                item.setChecked(true);
                groupByKey = "group_by_last_year";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_7_days:
                item.setChecked(true);
                groupByKey = "group_by_7_days";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_current_year:
                item.setChecked(true);
                groupByKey = "group_by_current_year";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                groupByKey = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                groupByKey = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_custom:
                item.setChecked(true);
                groupByKey = "group_by_custom";
                // The custom choice clears the old range and opens the picker without refreshing,
                // so the screen keeps the previous period's figures until onDateRangeSelected
                // runs. groupByKey is already custom, though, so an export started before picking
                // uses null bounds.
                startDate = null;
                endDate = null;
                // The picker's limits are a fixed epoch-millisecond lower bound and an upper bound
                // built with DateBuilder. This activity receives the chosen range.
                DateRangePickerDialogFragment.newInstance(1577826000000L,
                        new DateBuilder().plus(1).toDate().getTime(), this)
                        .show(getSupportFragmentManager(), "range_dialog");
                return true;
            case R.id.pdf_summary:
                // summaryOnly must be set before exportReport, since the export may run later from
                // the permission callback.
                summaryOnly = true;
                item.setChecked(true);
                exportReport();
                return true;
            case R.id.pdf_detailed:
                summaryOnly = false;
                item.setChecked(true);
                exportReport();
                return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            // An empty result, as when the request is cancelled, counts as denied. One granted
            // entry is enough for the export to run. No grant closes the whole activity, not only
            // the export.
            boolean haveAny = false;
            // OR-ing over all entries means the order of the returned permissions does not matter.
            for (int i = 0; i < grantResults.length; i++) {
                haveAny |= grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }

            if (haveAny) {
                if (summaryOnly) exportSummaryPdf();
                else exportDetailedPdf();
            } else {
                // Permission request was denied.
                finish();
            }
        } else {
            // For other permissions
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // At export time, check permission and act accordingly.
    public void exportReport() {
        // The app-level export permission is checked first. Without it, no storage prompt appears;
        // a warning toast shows the permission name between two text resources.
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            // hasStoragePermissions is true only when both storage permissions are denied, so this
            // branch runs when at least one is granted.
            if (!hasStoragePermissions()) {
                // Permission granted
                if (summaryOnly) exportSummaryPdf();
                else exportDetailedPdf();
            } else {
                // Request permission if needed (result arrives in onRequestPermissionsResult)
                ensureStoragePermission();
            }
        } else {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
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
     * Net worth comes from the adapters' total queries, not from the row sums built by the tables:
     * income total minus the sum of expense total and feed total. For example, income 500,
     * expenses 200 and feed 100 give 200.
     */
    void updateTotals() {
        // calculate total current net worth
        double netWorth;

        String[] period = periodBounds(groupByKey, startDate, endDate);
        double totalExpenseAmount = expenseAdapter.getExpenseTotal(period[0], period[1]);
        double totalIncomeAmount = incomeAdapter.getIncomeTotal(period[0], period[1]);

        // Feeding
        double totalFeedAmount = feedAdapter.getFeedExpenseTotal(period[0], period[1]);
        totalExpenseAmount += totalFeedAmount;

        netWorth = totalIncomeAmount - totalExpenseAmount;

        // Income must be populated before expenses, because it recreates the maps that
        // populateExpenseTable writes into.
        populateIncomeTable(mIncomeTabLayout, periodBounds(groupByKey, startDate, endDate));
        populateExpenseTable(mExpensesTabLayout, periodBounds(groupByKey, startDate, endDate));
        // Net worth is written last, after both tables have been rebuilt.
        Utils2.setCurrencyAmountColor(mNetWorth, netWorth);
    }
}
