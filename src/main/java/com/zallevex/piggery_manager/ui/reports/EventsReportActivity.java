/*
 * Shows counts of individual pig events, herd-wide (mass) events and archived pigs over a chosen
 * period, and exports the same data as a PDF. The period key in period, plus startDate and endDate
 * for a custom range, is turned into a start/end pair by resolvePeriodDates. Every query path uses
 * that pair: loadCounts fills the screen, the cursor helpers feed the PDF, and getReportTitle
 * builds the heading. Menu choices set the period and call updateReport, while a custom range
 * waits for the picker callback before refreshing. Exporting first checks an app-level permission,
 * then storage permission below Android 13, before generateReport builds and opens the document.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.MassEventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.util.dialog.DateRangePickerDialogFragment;

import dates.DateBuilder;
import app.report2.PigReportPdf;
import app.util.Utils2;

import java.util.Calendar;
import java.util.Date;

/**
 * Screen behind the biometric lock that owns the selected period and is its own listener for both
 * the single-date and the date-range pickers.
 */
public class EventsReportActivity extends BiometricLockActivity implements DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {

    /**
     * Heading text rebuilt by updateReport from getReportTitle for the current period.
     */
    @BindView(R.id.report_title)
    TextView reportTitle;

    /**
     * The counters bound below are filled by loadCounts from three single-row count cursors; each
     * view is keyed to a column name of one adapter's result.
     */
    @BindView(R.id.treated_count)
    TextView treated_count;
    @BindView(R.id.abortions_count)
    TextView abortions_count;
    @BindView(R.id.castrated_count)
    TextView castrated_count;
    @BindView(R.id.deworming_count)
    TextView deworming_count;
    @BindView(R.id.others_count)
    TextView others_count;
    @BindView(R.id.vaccination_count)
    TextView vaccination_count;
    @BindView(R.id.hoof_trimming_count)
    TextView hoof_trimming_count;
    @BindView(R.id.tagging_count)
    TextView tagging_count;
    @BindView(R.id.herd_spraying_count)
    TextView herd_spraying_count;
    @BindView(R.id.treatment_count)
    TextView treatment_count;
    @BindView(R.id.weaned_count)
    TextView weaned_count;
    @BindView(R.id.gave_birth_count)
    TextView gave_birth_count;
    @BindView(R.id.dry_off_count)
    TextView dry_off_count;
    @BindView(R.id.inseminated_count)
    TextView inseminated_count;
    @BindView(R.id.pregnant_count)
    TextView pregnant_count;
    @BindView(R.id.vaccinated_count)
    TextView vaccinated_count;
    @BindView(R.id.weighed_count)
    TextView weighed_count;
    @BindView(R.id.dewormed_count)
    TextView dewormed_count;
    @BindView(R.id.hoof_trimmed_count)
    TextView hoof_trimmed_count;
    @BindView(R.id.mass_events_others_count)
    TextView mass_events_others_count;
    @BindView(R.id.sold_cattle_count)
    TextView sold_cattle_count;
    @BindView(R.id.dead_cattle_count)
    TextView dead_cattle_count;
    @BindView(R.id.lost_cattle_count)
    TextView lost_cattle_count;
    @BindView(R.id.archive_others_count)
    TextView archive_others_count;
    /**
     * The three adapters are assigned in onCreate before the first updateReport, so no count or
     * cursor method may run earlier.
     */
    PigAdapter pigAdapter;
    EventAdapter eventAdapter;
    MassEventAdapter massEventAdapter;
    /**
     * A new PDF builder is created on each export; the field keeps only the most recent one.
     */
    private PigReportPdf pdfReport;
    /**
     * Starts from the app-wide default key; each preset menu item later overwrites it with its own
     * key string.
     */
    String period = WalletApplication.getDefaultEventsReportPeriod();
    /**
     * Only read for "group_by_custom"; every preset menu choice resets both ends to null.
     */
    String startDate = null;
    String endDate = null;


    /**
     * True when neither storage permission has been granted.
     */
    private boolean hasStoragePermissions() {
        // Both checks must fail for this to be true, so having either permission alone makes it
        // false.
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
               (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds the whole PDF on the calling thread and then hands it to openReport. Each section
     * runs a fresh query for one event type, and a table is only added when that query returns
     * rows, so empty types leave no heading or gap.
     */
    private void generateReport() {
        Utils2.showToast("Generating report ....");


        // Missing preferences fall back to reminder texts, so the title always has two lines of
        // farm data.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String farmName = preferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String farmLocation = preferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        // The same title text shown on screen is reused as the second line of the PDF heading.
        String rTitle = getReportTitle(startDate, endDate);


        // Generate Report
        pdfReport = new PigReportPdf(getApplicationContext());
        // The calls run in this order: start the document, logo, footer, then the title with the
        // current date and time.
        pdfReport.writePdf();
        pdfReport.addLogo();
        pdfReport.addFooter("Events Report", "Events Report", "Piggery Manager");
        pdfReport.addTitle(farmName + "\n" + farmLocation, "Events Report\n" + rTitle, Utils2.getCurrentDateTime());

        pdfReport.addSubtitle("Individual Events");
        // The cursor variable is reused for every section, so each cursor is closed through
        // Utils2.closeCursor before the next query is assigned; dropping a close would leave the
        // previous cursor open.
        Cursor cursor = getEventsCursor("TREATED");
        if (cursor.getCount() > 0) {
            pdfReport.addTreatedTable(new String[]{"Date", "Tag No", "Diagnosis", "Treated By", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("WEANED");
        if (cursor.getCount() > 0) {
            // Two empty paragraphs separate this table from the one before; the same spacing
            // precedes every later individual-event table.
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addWeanedTable(new String[]{"Date", "Tag No",  "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("GIVES_BIRTH");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addGaveBirthTable(new String[]{"Date", "Tag No", "Piglets", "Piglet Tag(s)", "Semen/Boar Tag","Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("DRY_OFF");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addDryOffsTable(new String[]{"Date", "Tag No", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("INSEMINATED");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addInseminatedTable(new String[]{"Date", "Tag No", "Semen Used", "Technician", "Heat Return Date", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("PREGNANT");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addPregnantTable(new String[]{"Date", "Tag No", "Service Date",  "Delivery Date", "Semen/Boar Tag","Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("ABORTED_PREGNANCY");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addAbortionsTable(new String[]{"Date", "Tag No", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("CASTRATED");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addCastratedTable(new String[]{"Date", "Tag No", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("VACCINATED");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addVaccinatedTable(new String[]{"Date", "Tag No", "Vaccine", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("DEWORMING");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addDewormedTable(new String[]{"Date", "Tag No", "Medicine", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("WEIGHED");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addWeighedTable(new String[]{"Date", "Tag No", "Result", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("HOOF_TRIMMING");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addHoofTrimmingTable(new String[]{"Date", "Tag No", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getEventsCursor("OTHER");
        if (cursor.getCount() > 0) {
            pdfReport.addParagraph("");
            pdfReport.addParagraph("");
            pdfReport.addOtherEventsTable(new String[]{"Date", "Tag No", "Event name", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getMassEventsCursor();
        if (cursor.getCount() > 0) {
            // Unlike the individual-event tables, the mass events and archived pigs tables are
            // preceded by finishDocument instead of empty paragraphs.
            pdfReport.finishDocument();
            pdfReport.addMassEventsTable(new String[]{"Date", "Type", "Notes"}, cursor);
        }

        Utils2.closeCursor(cursor);
        cursor = getArchivedCursor();
        if (cursor.getCount() > 0) {
            pdfReport.finishDocument();
            pdfReport.addArchivedPigsTable(new String[]{"Date", "Tag No", "Type", "Notes"}, cursor);
        }
        Utils2.closeCursor(cursor);


        // WEBSITE
        pdfReport.addWebsiteFooter();
        pdfReport.closeDocument();
        pdfReport.openReport(this);
    }

    /**
     * Resolves the period again on each call, so a preset range is recomputed at query time rather
     * than cached.
     */
    private Cursor getArchivedCursor(){
        String[] dates = resolvePeriodDates(this.period, this.startDate, this.endDate);
        String p1 = dates[0];
        String p2 = dates[1];
        return pigAdapter.getArchivedByPeriod(p1, p2);
    }

    /**
     * Returns a two-element {start, end} array and never a null array. Each preset passes a fixed
     * selector to Utils2.presetDateRange. "group_by_custom" returns the picked dates as given, which
     * may still be null. Any other key, including "group_by_all", gives {null, null}.
     */
    static String[] resolvePeriodDates(String period, String selectedStartDate, String selectedEndDate) {
        // Keys must match exactly the strings the menu handler assigns; a misspelt key falls to
        // the default and silently means no date limits.
        switch (period){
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
            case "group_by_custom":
                // These values are whatever onDateRangeSelected stored; they stay null if the
                // picker was closed without choosing a range.
                return new String[]{selectedStartDate, selectedEndDate};
            default:
                return new String[]{null, null};

        }
    }

    /**
     * Returns the rows of one event type, whose name string must match the type stored by
     * EventAdapter, within the current period bounds.
     */
    private Cursor getEventsCursor(String event){
        String[] dates = resolvePeriodDates(this.period, this.startDate, this.endDate);
        String p1 = dates[0];
        String p2 = dates[1];
        return eventAdapter.getEventsByTypeAndPeriod(p1, p2, event);
    }

    /**
     * All mass events in the period, unfiltered by type, used for the single mass events table.
     */
    private Cursor getMassEventsCursor(){
        String[] dates = resolvePeriodDates(this.period, this.startDate, this.endDate);
        String p1 = dates[0];
        String p2 = dates[1];
        return massEventAdapter.getEventsByPeriod(p1, p2);
    }

    /**
     * Re-issues the storage request with the same code 200 that onRequestPermissionsResult
     * handles.
     */
    private void onStoragePermissionDialogOk(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    /**
     * Reached from exportReport when neither storage permission is held below Android 13. A
     * granted request comes back through onRequestPermissionsResult, which then calls
     * generateReport.
     */
    private void checkStoragePermissionAndGenerate(){
        // On Android 13+ no runtime storage permission is requested
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            generateReport();
            return;
        }

        // Same test as hasStoragePermissions, repeated here: a request is only made when neither
        // permission is held.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Cancelling the dialog or tapping outside sends no request, so no report is
                // produced and the screen stays open.
                alertDialog.setCancelable(true);
                alertDialog.setTitle(getString(R.string.permission_necessary));
                alertDialog.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                alertDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> onStoragePermissionDialogOk(dialog, which));
                alertDialog.create().show();
                Log.e("", "permission denied, show dialog");

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
        } else  generateReport();
    }

    void updateReport(){
        // Title and counters are refreshed together, so both always show the same resolved period.
        reportTitle.setText(getReportTitle(startDate, endDate));
        loadCounts();
    }

    /**
     * Stores both ends as formatted strings and refreshes at once; this callback, not the menu
     * handler, triggers the refresh for a custom range.
     */
    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate); //뺄셈 기준이 되는 날짜
        // The end is moved back one day before formatting; for example, an end on day 15 is stored
        // as day 14.
        cal.add(Calendar.DAY_OF_MONTH, -1); // 하루 감소 !
        this.startDate = Utils2.formatDate(startDate);
        this.endDate = Utils2.formatDate(cal.getTime());
        updateReport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be bound after setContentView so the layout exists; the title and counters
        // are then filled for the default period.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_report);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_events_report));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        pigAdapter = PigAdapter.getInstance();
        eventAdapter = EventAdapter.getInstance();
        massEventAdapter = MassEventAdapter.getInstance();
        updateReport();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Marks the menu item for the current period as checked each time the menu is created.
        getMenuInflater().inflate(R.menu.report_actions_detailed, menu);
        checkSelectedGroup(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps only the start, as the text form of the picked Date, and neither sets endDate nor
     * refreshes the report.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        this.startDate = c.getTime().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Sets a cancelled result and finishes, then still passes the item to the superclass
            // for its return value.
            case android.R.id.home: {
                setResult(Activity.RESULT_CANCELED);
                finish();
                result = super.onOptionsItemSelected(item);
                break;
            }
            case R.id.menu_group_reports_by: {
                break;
            }
            case R.id.group_by_all:{
                // Each preset case checks its item, stores its key, clears any custom dates and
                // refreshes at once.
                item.setChecked(true);
                this.period = "group_by_all";
                this.startDate = null;
                this.endDate = null;
                updateReport();
                break;
            }
            case R.id.group_by_month:{
                item.setChecked(true);
                this.period = "group_by_month";
                this.startDate = null;
                this.endDate = null;
                updateReport();
                break;
            }
            case R.id.group_by_last_month:{
                item.setChecked(true);
                this.period = "group_by_last_month";
                this.startDate = null;
                this.endDate = null;
                updateReport();
                break;
            }
            case R.id.group_by_last_year:{
                item.setChecked(true);
                this.period = "group_by_last_year";
                this.startDate = null;
                this.endDate = null;
                updateReport();
                break;
            }
            case R.id.group_by_last_3_years:{
                item.setChecked(true);
                this.period = "group_by_last_3_years";
                this.startDate = null;
                this.endDate = null;
                updateReport();
                break;
            }
            case R.id.group_by_last_6_years:{
                item.setChecked(true);
                this.period = "group_by_last_6_years";
                this.startDate = null;
                this.endDate = null;
                updateReport();
                break;
            }
            case R.id.group_by_12_months: {
                item.setChecked(true);
                this.period = "group_by_12_months";
                this.startDate = null;
                this.endDate = null;
                updateReport();
                break;
            }
            case R.id.group_by_3_months: {
                item.setChecked(true);
                this.period = "group_by_3_months";
                this.startDate = null;
                this.endDate = null;
                updateReport();
                break;
            }
            case R.id.group_by_6_months: {
                item.setChecked(true);
                this.period = "group_by_6_months";
                this.startDate = null;
                this.endDate = null;
                updateReport();
                break;
            }
            case R.id.group_by_current_year: {
                item.setChecked(true);
                this.period = "group_by_current_year";
                this.startDate = null;
                this.endDate = null;
                updateReport();
                break;
            }
            case R.id.group_by_7_days: {
                item.setChecked(true);
                this.period = "group_by_7_days";
                this.startDate = null;
                this.endDate = null;
                updateReport();

                break;
            }
            // Clears both ends before showing the range picker, so until a range is chosen the
            // custom period resolves to {null, null} and shows no date limits.
            case R.id.group_by_custom: {
                item.setChecked(true);
                this.period = "group_by_custom";
                this.startDate = null;
                this.endDate = null;
                // The picker's upper bound is built from DateBuilder; this activity receives the
                // result through onDateRangeSelected.
                DateRangePickerDialogFragment.newInstance(1577826000000L, new DateBuilder().plus(1).toDate().getTime(), this).show(getSupportFragmentManager(), "range_dialog");

                break;
            }
            // Export goes through exportReport, so the app-level and storage permission checks
            // apply.
            case R.id.print_pdf: {
                exportReport();
                result = true;
                break;
            }

            default: {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // An empty result array means the request was cancelled. A cancelled request or no
            // granted permission closes the screen instead of exporting; one grant is enough.
            case 200: {
                // If request is cancelled, the result arrays are empty.
                if (permissions.length > 0 && grantResults.length > 0) {
                    boolean anyGranted = false;
                    // Scans every result so that a grant anywhere in the array counts; e.g.
                    // {DENIED, GRANTED} still generates the report.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) anyGranted = true;
                    }
                    if (anyGranted) {
                        generateReport();
                        return;
                    }
                }
                finish();
                return;
            }
        }
        // Request codes other than 200 are passed to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
     * Formats the heading as the period name plus the resolved range in short form. A null end
     * becomes an empty string, so a custom period without chosen dates shows "( - )".
     * "group_by_all" shows no range, and an unknown key gives an empty title.
     */
    public String getReportTitle(String selectedStartDate, String selectedEndDate) {
        String[] dates = resolvePeriodDates(this.period, selectedStartDate, selectedEndDate);
        String p1= dates[0];
        String p2= dates[1];
        System.out.println("p1: "+p1 + ", p2: "+p2);
        // The null checks keep Utils2.formatDateShort from receiving the null ends that the all
        // and custom periods can yield.
        String f1 = p1 == null ? "" : Utils2.formatDateShort(p1);
        String f2 = p2 == null ? "" : Utils2.formatDateShort(p2);
        switch (period){
            case "group_by_7_days":
                return String.format(getString(R.string.title_data), getString(R.string.period_7_days)) + " \n(" + f1 +" - " + f2 + ")";
            case "group_by_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_month)) + " \n(" + f1 +" - " + f2 + ")";
            case "group_by_3_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_3_months)) + " \n(" + f1 +" - " + f2 + ")";
            case "group_by_6_months":
                // From this case on, the line break carries no leading space, unlike the 7-day,
                // current-month, 3-month and last-month titles.
                return String.format(getString(R.string.title_data), getString(R.string.period_6_months)) + "\n(" + f1 +" - " + f2 + ")";
            case "group_by_12_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_12_months)) + "\n(" + f1 +" - " + f2 + ")";
            case "group_by_current_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_year)) + "\n(" + f1 +" - " + f2 + ")";
            case "group_by_last_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_month)) + " \n(" + f1 +" - " + f2 + ")";
            case "group_by_last_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_year)) + "\n(" + f1 +" - " + f2 + ")";
            case "group_by_last_3_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_3_years)) + "\n(" + f1 +" - " + f2 + ")";
            case "group_by_last_6_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_6_years)) + "\n(" + f1 +" - " + f2 + ")";
            case "group_by_custom":
                return String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range)) + "\n(" + f1 +" - " + f2 + ")";
            case "group_by_all":
                return String.format(getString(R.string.title_data), getString(R.string.period_all));

            default:{
                return "";
            }
        }
    }

    /**
     * A user without the export permission only gets a warning naming that permission. If either
     * storage permission is already held, the report is generated at once; otherwise the version
     * and rationale checks in checkStoragePermissionAndGenerate decide.
     */
    public void exportReport() {
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            if (!hasStoragePermissions()) generateReport();
            else {
                checkStoragePermissionAndGenerate();
            }
        } else {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
        }
    }

    /**
     * Each count query returns one row whose columns are named after the types. When a cursor has
     * no first row, the affected counters keep their previous text. A renamed column makes
     * getColumnIndexOrThrow throw instead of leaving a counter blank.
     */
    void loadCounts(){
        String[] dates = resolvePeriodDates(this.period, this.startDate, this.endDate);
        String p1 = dates[0];
        String p2 = dates[1];

        // Individual-event counts use the same type names as generateReport's queries, except that
        // "OTHERS" is used here where the table query asks for "OTHER".
        Cursor cursor = eventAdapter.getCountByPeriod(p1, p2);
        if(cursor.moveToFirst()){
            treated_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("TREATED")));
            weaned_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("WEANED")));
            gave_birth_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("GIVES_BIRTH")));
            dry_off_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("DRY_OFF")));
            inseminated_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("INSEMINATED")));
            pregnant_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("PREGNANT")));
            abortions_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("ABORTED_PREGNANCY")));
            castrated_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("CASTRATED")));
            vaccinated_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("VACCINATED")));
            weighed_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("WEIGHED")));
            dewormed_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("DEWORMING")));
            hoof_trimmed_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("HOOF_TRIMMING")));
            others_count.setText(cursor.getString(cursor.getColumnIndexOrThrow("OTHERS")));
        }
        Utils2.closeCursor(cursor);

        // Mass-event counts also have a "DEWORMING" and an "OTHERS" column; they go to the
        // separate mass-event counters, not the individual ones.
        Cursor cursor1 = massEventAdapter.getCountByPeriod(p1, p2);

        if(cursor1.moveToFirst()){
            vaccination_count.setText(cursor1.getString(cursor1.getColumnIndexOrThrow("VACCINATION")));
            herd_spraying_count.setText(cursor1.getString(cursor1.getColumnIndexOrThrow("HERD_SPRAYING")));
            deworming_count.setText(cursor1.getString(cursor1.getColumnIndexOrThrow("DEWORMING")));
            treatment_count.setText(cursor1.getString(cursor1.getColumnIndexOrThrow("TREATMENT")));
            hoof_trimming_count.setText(cursor1.getString(cursor1.getColumnIndexOrThrow("HOOF_TRIMMING")));
            tagging_count.setText(cursor1.getString(cursor1.getColumnIndexOrThrow("TAGGING")));
            mass_events_others_count.setText(cursor1.getString(cursor1.getColumnIndexOrThrow("OTHERS")));
        }
        Utils2.closeCursor(cursor1);

        // The archive counts use lowercase column names, unlike the two event count queries.
        Cursor c = pigAdapter.getCountByArchive(p1, p2);
        if(c.moveToFirst()){
            sold_cattle_count.setText(c.getString(c.getColumnIndexOrThrow("sold")));
            lost_cattle_count.setText(c.getString(c.getColumnIndexOrThrow("lost")));
            dead_cattle_count.setText(c.getString(c.getColumnIndexOrThrow("dead")));
            archive_others_count.setText(c.getString(c.getColumnIndexOrThrow("others")));
        }
        Utils2.closeCursor(c);
    }



   /**
    * Maps the period key back to its menu id, using the same keys as resolvePeriodDates. Any
    * unknown key falls back to the "all" item, so exactly one item is checked each time the menu
    * is created.
    */
   void checkSelectedGroup(Menu menu){
        int itemId;
        itemId = switch (this.period) {
            case "group_by_7_days" -> R.id.group_by_7_days;
            case "group_by_month" -> R.id.group_by_month;
            case "group_by_3_months"-> R.id.group_by_3_months;
            case "group_by_6_months"-> R.id.group_by_6_months;
            case "group_by_12_months"-> R.id.group_by_12_months;
            case "group_by_current_year"-> R.id.group_by_current_year;
            case "group_by_last_month"-> R.id.group_by_last_month;
            case "group_by_last_year"-> R.id.group_by_last_year;
            case "group_by_last_3_years"-> R.id.group_by_last_3_years;
            case "group_by_last_6_years"-> R.id.group_by_last_6_years;
            case "group_by_custom"-> R.id.group_by_custom;
            default -> R.id.group_by_all;
        };
        MenuItem item = menu.findItem(itemId);
        item.setChecked(true);
    }

}
