/*
 * Shows a weight report screen for either one pig or all pigs over a chosen period, and can export
 * the same report as a PDF. Four fields hold the shared state: the period key in groupBy, the
 * custom startDate and endDate, and selectedPigUid from the toolbar spinner. The options menu, the
 * date range dialog and the spinner each change that state and then call refreshReport, which
 * rebuilds the title and the summary counts. Export first checks the app-level export permission,
 * then storage permission. generatePdfReport then writes a growth table for each pig weighed in
 * the period, followed by a table of active pigs with no weighing.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.report.PdfReportBuilder2;
import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;

import dates.DateBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import enums.EventType;

/**
 * Passes itself as the DateRangeListener to DateRangePickerDialogFragment, so a picked custom
 * range comes back through onDateRangeSelected.
 */
public class WeightReportActivity extends BiometricLockActivity implements DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {

    PigAdapter pigAdapter = PigAdapter.getInstance();
    EventAdapter eventAdapter = EventAdapter.getInstance();

    /**
     * Period key matched as a plain string in getPeriodDates, buildReportTitle and
     * checkSelectedGroupItem, so a new period needs a case in each. It starts from the app-wide
     * default and is then replaced by menu choices.
     */
    String groupBy = WalletApplication.getDefaultWeightReportPeriod();
    /**
     * Read only for group_by_custom. Every period menu choice resets both dates to null, and only
     * onDateRangeSelected fills both again.
     */
    String startDate = null;
    String endDate = null;
    @BindView(R.id.table_records)
    TableLayout tableLayout;

    @BindView(R.id.report_title)
    TextView reportTitle;
    @BindView(R.id.toolbar_spinner)
    CustomSearchableSpinner cattleSpinner;

    // Pig spinner entries
    LinkedHashMap<String, String> spinnerLabels = new LinkedHashMap<>();
    List<String> spinnerItems = new ArrayList<>();
    /**
     * The spinner key "default" means no single pig is chosen. It is passed unchanged to the
     * adapters as the pig filter, and in generatePdfReport it picks the "All" label and allows the
     * unweighed-pigs table.
     */
    String selectedPigUid = "default";

    @BindView(R.id.number_of_active_cattle)
    TextView number_of_active_cattle;
    @BindView(R.id.number_of_active_cattle_with_weight_records)
    TextView number_of_active_cattle_with_weight_records;
    @BindView(R.id.number_of_active_cattle_with_no_weight_records)
    TextView number_of_active_cattle_with_no_weight_records;

    @BindView(R.id.btn_export_weight_report)
    TextView btn_export_weight_report;

    /**
     * Replaced by a new builder on every export; nothing reads it between exports.
     */
    private PdfReportBuilder2 pdfReport;

    /**
     * Returns true only when neither storage permission is granted, so holding either one counts
     * as enough.
     */
    private boolean lacksStoragePermissions() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The builder calls run in a fixed order: generatePdf opens the document, content follows,
     * then addFooter and closeDocument. openReport comes last, once the file is complete.
     */
    private void generatePdfReport() {
        Utils2.showToast("Generating report ....");

        // Get shared preferences to fetch the farm info
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // These fallback texts are printed in the PDF header when the farm settings were never
        // saved.
        String farmName = sharedPreferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String farmLocation = sharedPreferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        String pigInfo = "All";
        // For one pig the header shows tag and name, e.g. tag 12 and name Rosie give "12 (Rosie)".
        // If the pig cursor is null, it stays "All".
        if (!"default".equals(selectedPigUid)) {
            Cursor pig = pigAdapter.getPig(selectedPigUid);
            if (pig != null) {
                pigInfo = pig.getString(pig.getColumnIndexOrThrow("tag_no")) + " (" + pig.getString(pig.getColumnIndexOrThrow("name")) + ")";
            }
            Utils2.closeCursor(pig);
        }
        String reportTitle = buildReportTitle(startDate, endDate);
        pdfReport = new PdfReportBuilder2(getApplicationContext());
        pdfReport.generatePdf();
        pdfReport.addLogo();
        pdfReport.setDocumentInfo("Weight Report", "Weight Report", "My Piggery Manager");
        pdfReport.addTitle(farmName + "\n" + farmLocation, "Weight Report\n Pig: " + pigInfo + "\n" + reportTitle, Utils2.getCurrentDateTime());

        // Weighed pigs get a growth table each; the remaining active pigs are listed afterwards
        List<String> weighedEntityIds = new ArrayList<>();
        // The period is resolved from groupBy again, so the PDF covers the same range as the
        // on-screen counts.
        String[] presetDates = getPeriodDates(groupBy, startDate, endDate);
        String p1 = presetDates[0];
        String p2 = presetDates[1];
        Cursor c = eventAdapter.getDistinctCattleUidByTypeAndPeriod(p1, p2, EventType.WEIGHED.name(), selectedPigUid);
        // Each weighed pig id is kept so the query below can leave out pigs that already got a
        // growth table.
        if (c.getCount() > 0) {
            pdfReport.addLeftParagraph(getString(R.string.performance_by_cattle));
            while (c.moveToNext()) {
                String weighedCattleUid = c.getString(c.getColumnIndexOrThrow("pig_id"));
                weighedEntityIds.add(weighedCattleUid);
                pdfReport.addPigGrowthTable(weighedCattleUid, p1, p2);
            }
        }
        Utils2.closeCursor(c);

        // Selects active pig rows other than the "default" row and not among the weighed ids
        // collected above.
        String whereClause = "uid<> 'default' and status = 'active'" + " and uid not in (" + Utils2.quoteAndJoin(weighedEntityIds) + ")";
        Cursor unWeighedEntities = pigAdapter.fetchAllRecords(whereClause);
        // The unweighed table is added only when all pigs are reported. With one pig selected, the
        // cursor is still fetched and closed, but nothing is written.
        if (unWeighedEntities.getCount() > 0 && "default".equals(selectedPigUid)) {
            // Ten empty paragraphs serve as vertical space between the growth tables and the
            // unweighed-pigs table.
            pdfReport.addLeftParagraph("");
            pdfReport.addLeftParagraph("");
            pdfReport.addLeftParagraph("");
            pdfReport.addLeftParagraph("");
            pdfReport.addLeftParagraph("");
            pdfReport.addLeftParagraph("");
            pdfReport.addLeftParagraph("");
            pdfReport.addLeftParagraph("");
            pdfReport.addLeftParagraph("");
            pdfReport.addLeftParagraph("");
            // Column headings for the unweighed table; addNoWeighedEventsTable receives them with
            // the pig cursor.
            String[] headers = {"Tag.", "Name", "Gender", "Stage"};
            pdfReport.addNoWeighedEventsTable(headers, unWeighedEntities);
        }
        Utils2.closeCursor(unWeighedEntities);

        pdfReport.addFooter();
        pdfReport.closeDocument();
        pdfReport.openReport(this);

    }

    /**
     * Turns a period key into a {start, end} pair. The custom key returns the stored dates as
     * given. Each preset passes its own integer code to Utils2.presetDateRange and uses the two
     * strings it returns. group_by_all and any unknown key match no case, so both entries stay
     * null. Callers must handle that: buildReportTitle turns null into an empty string.
     */
    static String[] getPeriodDates(String groupBy, String startDate, String endDate) {
        String p1 = null, p2 = null;
        switch (groupBy) {
            case "group_by_custom":
                p1 = startDate;
                p2 = endDate;
                break;
            case "group_by_7_days":
                String[] last7Days = Utils2.presetDateRange(-1);
                p1 = last7Days[0];
                p2 = last7Days[1];
                break;
            case "group_by_month":
                String[] thisMonth = Utils2.presetDateRange(1);
                p1 = thisMonth[0];
                p2 = thisMonth[1];
                break;
            case "group_by_last_month":
                String[] lastMonth = Utils2.presetDateRange(0);
                p1 = lastMonth[0];
                p2 = lastMonth[1];
                break;
            case "group_by_3_months":
                String[] last3Months = Utils2.presetDateRange(3);
                p1 = last3Months[0];
                p2 = last3Months[1];
                break;
            case "group_by_6_months":
                String[] last6Months = Utils2.presetDateRange(6);
                p1 = last6Months[0];
                p2 = last6Months[1];
                break;
            case "group_by_12_months":
                String[] last12Months = Utils2.presetDateRange(12);
                p1 = last12Months[0];
                p2 = last12Months[1];
                break;
            case "group_by_current_year":
                String[] currentYear = Utils2.presetDateRange(14);
                p1 = currentYear[0];
                p2 = currentYear[1];
                break;
            case "group_by_last_year":
                String[] lastYear = Utils2.presetDateRange(15);
                p1 = lastYear[0];
                p2 = lastYear[1];
                break;
            case "group_by_last_3_years":
                String[] last3Years = Utils2.presetDateRange(16);
                p1 = last3Years[0];
                p2 = last3Years[1];
                break;
            case "group_by_last_6_years":
                String[] last6Years = Utils2.presetDateRange(17);
                p1 = last6Years[0];
                p2 = last6Years[1];
                break;
        }
        return new String[]{p1, p2};
    }

    private void onExportButtonClick(View v) {
        onExportClicked();
    }


    /**
     * Uses the same request code 200 as the direct request, so the answer reaches the code-200
     * branch of onRequestPermissionsResult.
     */
    private void onStoragePermissionDialogConfirmed(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }


    /**
     * Decides how to get storage access before export. It generates at once when no request is
     * needed. It shows an explanation dialog when the system asks for a rationale on both
     * permissions. Otherwise it asks directly. The asking paths generate later, from
     * onRequestPermissionsResult.
     */
    private void ensureStoragePermissionThenGenerate() {
        // No legacy permission needed on Android 13+ or if either permission is already granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            generatePdfReport();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            // The dialog has only a positive button and can be cancelled. Cancelling sends no
            // request, so no export happens.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.permission_necessary));
            builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
            builder.setPositiveButton(android.R.string.yes, (dialogInterface, i) -> onStoragePermissionDialogConfirmed(dialogInterface, i));
            builder.create().show();
            Log.e("", "permission denied, show dialog");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must follow setContentView because the bound views are looked up in the inflated
        // layout.
        setContentView(R.layout.activity_weight_report);
        ButterKnife.bind(WeightReportActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.empty));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // The spinner entries come from this cursor. spinnerLabels maps each pig key to its shown
        // label, and spinnerItems holds the labels.
        Cursor forWeightReport = pigAdapter.getForWeightReport();
        Utils2.populatePigSpinner(spinnerLabels, spinnerItems, cattleSpinner, forWeightReport, getString(R.string.search_for_record), this, 1);
        cattleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Child 0 is the view showing the current selection; it can be null before the
                // spinner has laid out. Only when it exists is the text turned white, the key read
                // back through spinnerLabels and the report refreshed.
                TextView selectedText = (TextView) adapterView.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.WHITE);
                    selectedPigUid = Utils2.getSelectedKey(spinnerLabels, cattleSpinner);
                    refreshReport();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Finds the position of the label stored under the "default" key, so the screen opens on
        // the all-pigs entry.
        int position = Utils2.findSpinnerPosition(cattleSpinner, spinnerLabels.get("default"));
        cattleSpinner.setSelection(position);

        btn_export_weight_report.setOnClickListener(view -> onExportButtonClick(view));

        // Fills the title and counts right away; a later selection callback refreshes them again.
        refreshReport();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.report_actions_detailed, menu);
        // Ticks the item for the current groupBy so the menu matches the period already shown,
        // including the default period.
        checkSelectedGroupItem(menu);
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
    public void onDateRangeSelected(Date start, Date end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(end);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        startDate = Utils2.formatDate(start);
        endDate = Utils2.formatDate(calendar.getTime());

        refreshReport();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each period case follows the same steps: tick the item, store the key, clear the custom
        // dates and refresh. The custom case instead opens the range dialog and does not refresh;
        // the refresh happens when a range arrives in onDateRangeSelected.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes the screen with a cancelled result.
                setResult(RESULT_CANCELED);
                finish();
                return super.onOptionsItemSelected(item);
            case R.id.group_by_all:
                item.setChecked(true);
                groupBy = "group_by_all";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_7_days:
                item.setChecked(true);
                groupBy = "group_by_7_days";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_month:
                item.setChecked(true);
                groupBy = "group_by_month";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_month:
                item.setChecked(true);
                groupBy = "group_by_last_month";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_3_months:
                item.setChecked(true);
                groupBy = "group_by_3_months";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_6_months:
                item.setChecked(true);
                groupBy = "group_by_6_months";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_12_months:
                item.setChecked(true);
                groupBy = "group_by_12_months";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_current_year:
                item.setChecked(true);
                groupBy = "group_by_current_year";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_year:
                item.setChecked(true);
                groupBy = "group_by_last_year";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                groupBy = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                groupBy = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_custom:
                item.setChecked(true);
                groupBy = "group_by_custom";
                startDate = null;
                endDate = null;
                long endMillis = new DateBuilder().plus(1).toDate().getTime();
                // The dialog gets fixed lower and upper bounds in milliseconds and this activity
                // as listener. The tag "range_dialog" names the fragment in the fragment manager.
                DateRangePickerDialogFragment dateRangePickerDialogFragment = DateRangePickerDialogFragment.newInstance(1577826000000L, endMillis, this);
                dateRangePickerDialogFragment.show(getSupportFragmentManager(), "range_dialog");
                return true;
            case R.id.print_pdf:
                onExportClicked();
                return true;
            // The submenu parent only opens its children, so it is consumed with no other effect.
            case R.id.menu_group_reports_by:
                return true;
            default:
                // Unknown items return false so other menu handlers can still process them.
                return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            // When request is cancelled, the results array are empty
            if (permissions.length > 0
                    && grantResults.length > 0) {
                // A single granted entry is enough to go ahead, matching lacksStoragePermissions,
                // which also accepts either permission.
                boolean permissionDenied = true;
                for (int results : grantResults) {
                    if (results == PackageManager.PERMISSION_GRANTED) {
                        permissionDenied = false;
                        break;
                    }
                }
                // Export continues if at least one requested permission was granted.
                if (!permissionDenied) {
                    generatePdfReport();
                    return;
                }
            }

            // permission denied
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
     * The period comes from the groupBy field; only the custom dates come from the arguments. The
     * title is R.string.title_data formatted with a period label. Every key except group_by_all
     * adds a second line "(start - end)" in the short date format. For example, group_by_month
     * gives the current-month label followed by its range on a new line. An unknown key gives an
     * empty title.
     */
    public String buildReportTitle(String startDateStr, String endDateStr) {
        String[] reportPeriod = getPeriodDates(groupBy, startDateStr, endDateStr);
        String p1 = reportPeriod[0];
        String p2 = reportPeriod[1];
        System.out.println("p1: " + p1 + ", p2: " + p2);
        // Null dates become empty text, so the custom title shows "( - )" before a range has been
        // picked.
        p1 = p1 == null ? "" : Utils2.formatDateShort(p1);
        p2 = p2 == null ? "" : Utils2.formatDateShort(p2);

        switch (groupBy) {
            case "group_by_custom":
                return String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_all":
                return String.format(getString(R.string.title_data), getString(R.string.period_all));
            case "group_by_7_days":
                return String.format(getString(R.string.title_data), getString(R.string.period_7_days)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_month)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_last_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_month)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_3_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_3_months)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_6_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_6_months)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_12_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_12_months)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_current_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_year)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_last_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_year)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_last_3_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_3_years)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_last_6_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_6_years)) + "\n(" + p1 + " - " + p2 + ")";
            default:
                return "";
        }
    }

    /**
     * Two checks apply in order. The app-level export permission is checked first; if it is
     * missing, only a warning is shown. Storage access is checked second.
     */
    public void onExportClicked() {
        // Check for permissions
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            if (!lacksStoragePermissions()) {
                generatePdfReport();
            } else {
                ensureStoragePermissionThenGenerate();
            }
        } else {
            // The warning joins the not-allowed text, the permission name and the ask-owner text
            // with no added spaces.
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
        }
    }

    /**
     * Clears the three counters, then fills them for the current period and pig filter. The count
     * without records is derived by subtraction. For example, 10 active pigs with 7 weighed gives
     * 3 without weight records.
     */
    void updateSummaryCounts() {
        number_of_active_cattle_with_weight_records.setText("");
        number_of_active_cattle_with_no_weight_records.setText("");
        number_of_active_cattle.setText("");

        String[] reportPeriod = getPeriodDates(groupBy, startDate, endDate);
        String p1 = reportPeriod[0];
        String p2 = reportPeriod[1];

        int activeCount = pigAdapter.getTotalActive(selectedPigUid);
        number_of_active_cattle.setText("" + activeCount);

        // Count distinct pigs that have at least one weighing event in the period
        int weighedActiveCount = eventAdapter.getDistinctCattleCountByTypeAndPeriod(p1, p2, EventType.WEIGHED.name(), selectedPigUid);
        number_of_active_cattle_with_weight_records.setText("" + weighedActiveCount);
        number_of_active_cattle_with_no_weight_records.setText("" + (activeCount - weighedActiveCount));
    }

    /**
     * Any key without its own case falls back to ticking group_by_all.
     */
    void checkSelectedGroupItem(Menu menu) {
        MenuItem menuItem;
        switch (groupBy) {
            case "group_by_custom":
                menuItem = menu.findItem(R.id.group_by_custom);
                break;
            case "group_by_all":
                menuItem = menu.findItem(R.id.group_by_all);
                break;
            case "group_by_7_days":
                menuItem = menu.findItem(R.id.group_by_7_days);
                break;
            case "group_by_month":
                menuItem = menu.findItem(R.id.group_by_month);
                break;
            case "group_by_last_month":
                menuItem = menu.findItem(R.id.group_by_last_month);
                break;
            case "group_by_3_months":
                menuItem = menu.findItem(R.id.group_by_3_months);
                break;
            case "group_by_6_months":
                menuItem = menu.findItem(R.id.group_by_6_months);
                break;
            case "group_by_12_months":
                menuItem = menu.findItem(R.id.group_by_12_months);
                break;
            case "group_by_current_year":
                menuItem = menu.findItem(R.id.group_by_current_year);
                break;
            case "group_by_last_year":
                menuItem = menu.findItem(R.id.group_by_last_year);
                break;
            case "group_by_last_3_years":
                menuItem = menu.findItem(R.id.group_by_last_3_years);
                break;
            case "group_by_last_6_years":
                menuItem = menu.findItem(R.id.group_by_last_6_years);
                break;
            default:
                menuItem = menu.findItem(R.id.group_by_all);
                break;
        }
        menuItem.setChecked(true);
    }

    /**
     * Called after every change to groupBy, the custom dates or the selected pig, so the title and
     * counts always reflect those fields.
     */
    void refreshReport() {
        reportTitle.setText(buildReportTitle(startDate, endDate));
        updateSummaryCounts();
    }

}
