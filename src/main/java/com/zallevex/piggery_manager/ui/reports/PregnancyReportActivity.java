/*
 * Shows sows with a pregnancy status in a table and exports the same list as a PDF. A searchable
 * spinner in the toolbar sets selectedPigUid, and each selection reloads the table. The print menu
 * item runs a role check, then a storage permission check, before generateReport builds the
 * document. Both the screen and the PDF go through buildRecordList. It turns a pig cursor into one
 * map per pig, fills delivery date, semen and days remaining from that pig's latest pregnancy or
 * service event, and sorts the maps. Request code 200 links the storage permission request to
 * onRequestPermissionsResult.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.pig.ShowPigActivity;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.report2.PdfReportGenerator;

public class PregnancyReportActivity extends BiometricLockActivity {

    /**
     * Bound by ButterKnife.bind in onCreate; its labels and their uids are filled by
     * Utils2.populatePigSpinnerOptional together with spinnerLabels and spinnerUidsByLabel.
     */
    @BindView(R.id.toolbar_spinner)
    CustomSearchableSpinner cattleSpinner;

    /**
     * Cleared and refilled on every refresh by populateTable, header row first.
     */
    @BindView(R.id.table_records)
    TableLayout tableRecordsContainer;

    /**
     * Replaced by a new generator on every export, so each PDF starts from scratch.
     */
    private PdfReportGenerator pdfReport;

    PigAdapter pigAdapter = PigAdapter.getInstance();

    EventAdapter eventAdapter = EventAdapter.getInstance();

    /**
     * Uid of the pig picked in the spinner. The value "default" means no single pig was picked:
     * generateReport then leaves the pig part of the title empty, and the same value is still
     * passed to getPregnant.
     */
    String selectedPigUid = "default";

    /**
     * Insertion order is kept; Utils2.getSelectedKey reads this map back to turn the spinner's
     * current choice into a uid.
     */
    LinkedHashMap<String, String> spinnerUidsByLabel = new LinkedHashMap<>();
    List<String> spinnerLabels = new ArrayList<>();

    // true when neither storage permission has been granted
    private boolean hasStoragePermissions() {
        return (ContextCompat.checkSelfPermission(PregnancyReportActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(PregnancyReportActivity.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Farm name and location come from default shared preferences, falling back to a prompt text
     * when unset. The table gets its own fresh cursor from getPregnant because buildRecordList
     * reads its cursor to the end and closes it.
     */
    private void generateReport() {
        Utils2.showToast("Generating report ....");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PregnancyReportActivity.this);
        String farmName = settings.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String farmLocation = settings.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        String pigNameAndTagNo = "";
        // Only a picked pig adds a "tag (name)" label to the title, e.g. tag 07 and name Spot give
        // "07 (Spot)"; for "default" the label stays empty.
        if (!"default".equals(selectedPigUid)) {
            Cursor pig = pigAdapter.getPig(selectedPigUid);
            if (pig != null) {
                pigNameAndTagNo = pig.getString(pig.getColumnIndexOrThrow("tag_no")) + " (" + pig.getString(pig.getColumnIndexOrThrow("name")) + ")";
            }
            Utils2.closeCursor(pig);
        }


        // The document steps run in order: generate() starts it, then logo, metadata, title, table
        // and footer are added, and closeDocument() finishes it before openReport is called with
        // this activity.
        pdfReport = new PdfReportGenerator(getApplicationContext());

        pdfReport.generate();
        pdfReport.addLogo();
        pdfReport.setMetadata("Pregnancy Report", "Pregnancy Report",
                "My Piggery Manager");

        pdfReport.addTitle(farmName + "\n" + farmLocation,
                "Pregnancy Report\n" +
                        " Pig: " + pigNameAndTagNo,
                Utils2.getCurrentDateTime());

        // Column headings for the PDF table; the row values are in the maps from buildRecordList,
        // keyed by string resources rather than by these headings.
        String[] names = {"Tag No",
                "Name",
                "Delivery Date",
                "Time Remaining",
                "Semen Used"};

        pdfReport.addTable(names, buildRecordList(pigAdapter.getPregnant(selectedPigUid)));

        pdfReport.addFooter();

        pdfReport.closeDocument();

        pdfReport.openReport(PregnancyReportActivity.this);


    }

    /**
     * Called by the spinner listener and at the end of onCreate; each call queries again, so the
     * table follows the current selectedPigUid.
     */
    void refreshTable() {
        this.loadPregnantRecords();
    }

    /**
     * Sets up the toolbar with a back arrow and an empty title, fills the spinner from the
     * database, then selects the default entry and loads the table.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnancy_report);
        ButterKnife.bind(this);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.empty));
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);


        // populate cattle spinner
        Cursor cursor = this.pigAdapter.fetchAllRecords("status<> 'archived' AND gender = 'FEMALE' and second_stage ='pregnant' or uid = 'default'");
        // AND binds tighter than OR, so the cursor holds non-archived females whose second_stage
        // is pregnant, plus the row whose uid is "default".
        Utils2.populatePigSpinnerOptional(
                spinnerUidsByLabel,
                spinnerLabels,
                cattleSpinner,
                cursor,
                getString(R.string.search_for_record),
                this,
                true
        );

        cattleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's first child shows the current choice; it is recoloured white, and
                // the uid update and reload happen only when that view exists.
                TextView selectedText = (TextView) parent.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.WHITE);

                    selectedPigUid = Utils2.getSelectedKey(spinnerUidsByLabel, cattleSpinner);
                    refreshTable();
                }
            }
        });
        cattleSpinner.setSelection(Utils2.findSpinnerPosition(cattleSpinner, spinnerUidsByLabel.get("default")));


        // Loads the table directly so it is filled even when the listener does not reload it, e.g.
        // when its first child view is still null.
        refreshTable();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.print_only, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // This id is consumed with no action, so it never reaches the other branches.
        if (id == R.id.menu_group_reports_by) {
            return true;
        }

        // Back arrow: the activity ends with RESULT_CANCELED before the base class also sees the
        // item.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return super.onOptionsItemSelected(item);
        }

        if (id == R.id.print_pdf) {
            printPdf();
            return true;
        }


        // Unhandled ids return false without calling the base class.
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 200 is the request code that both permission requests in this class use.
        if (requestCode == 200) {
            // The report is generated when any result is GRANTED. No grant at all, or empty arrays
            // from an interrupted request, closes the activity.
            boolean anyGranted = false;
            if (permissions.length > 0 && grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        anyGranted = true;
                    }
                }

                if (anyGranted) {
                    generateReport();

                } else {
                    // no permission
                    finish();
                }
            } else {
                finish();
            }
            return;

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
     * Consumes the cursor: it is read to the end with moveToNext and then closed, so callers must
     * pass a new cursor each time. Each row becomes a map with the pig's uid, tag, name, semen or
     * father tag, delivery date and days remaining, keyed by string resources. The list is then
     * sorted by delivery date.
     */
    List<Map<String, String>> buildRecordList(Cursor cursor) {
        List<Map<String, String>> recordList = new ArrayList<>();

        while (cursor.moveToNext()) {
            Map<String, String> content = new HashMap<>();
            String tag_no = cursor.getString(cursor.getColumnIndexOrThrow("tag_no"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

            // logic: look for pregnant record else service record
            String deliveryDate;
            String semenUsed;
            long daysRemaining;

            // A pregnancy record takes precedence: its delivery_date and father_tag are used as
            // stored, and days remaining is computed only when the date is non-blank, otherwise it
            // stays -1.
            Cursor pregnantRecord = this.eventAdapter.getLatestPregnancyRecord(uid);
            if (pregnantRecord != null) {
                deliveryDate = pregnantRecord.getString(pregnantRecord.getColumnIndexOrThrow("delivery_date"));
                semenUsed = pregnantRecord.getString(pregnantRecord.getColumnIndexOrThrow("father_tag"));
                daysRemaining = -1;
                if (!Utils2.isBlank(deliveryDate)) {
                    daysRemaining = Utils2.daysUntilOptional(deliveryDate, false);
                }
            } else {
                // Without a pregnancy record, the latest service record supplies the semen value.
                // The delivery date is derived from the insemination date only when
                // daysUntilOptional returns more than 0; otherwise the date stays "-". With no
                // service record at all, the row shows "-", "-" and -1.
                Cursor inseminationRecord = this.eventAdapter.getLatestServiceRecord(uid);
                deliveryDate = "-";
                semenUsed = "-";
                daysRemaining = -1;
                if (inseminationRecord != null) {
                    String inseminationDate = inseminationRecord.getString(inseminationRecord.getColumnIndexOrThrow("date"));
                    semenUsed = inseminationRecord.getString(inseminationRecord.getColumnIndexOrThrow("semen"));
                    if (!Utils2.isBlank(inseminationDate)) {
                        daysRemaining = Utils2.daysUntilOptional(inseminationDate, true);
                        if (daysRemaining > 0) {
                            deliveryDate = Utils2.getDateAfterConfiguredDays(inseminationDate);
                        }
                    }
                }
                Utils2.closeCursor(inseminationRecord);

            }
            // The pregnancy cursor is closed here, after whichever branch ran.
            Utils2.closeCursor(pregnantRecord);


            // The uid key is not shown as a column; openPigDetails reads it when a row is tapped.
            content.put("uid", uid);
            content.put(getString(R.string.label_tag_no), "" + tag_no);
            content.put(getString(R.string.label_name), "" + name);
            content.put(getString(R.string.label_father), "" + semenUsed);
            content.put(getString(R.string.label_delivery_date), deliveryDate);
            // Stored as text, e.g. -1 becomes "-1"; populateTable parses it back with
            // Integer.parseInt.
            content.put(getString(R.string.label_return_date), "" + daysRemaining);
            recordList.add(content);
        }

        Utils2.closeCursor(cursor);

        Collections.sort(recordList, (a, b) -> compareByDeliveryDate(a, b));

        return recordList;
    }

    /**
     * Plain string comparison of delivery dates, with a missing value treated as "-". Since '-'
     * comes before every digit, rows without a delivery date sort ahead of dates that start with a
     * digit.
     */
    private int compareByDeliveryDate(Map<String, String> a, Map<String, String> b) {
        String da = a.get(getString(R.string.label_delivery_date));
        String db = b.get(getString(R.string.label_delivery_date));
        if (da == null) da = "-";
        if (db == null) db = "-";
        return da.compareTo(db);
    }


    /**
     * Opens ShowPigActivity for the tapped row, passing its uid under the pigUid extra.
     */
    private void openPigDetails(Map<String, String> record, View view) {
        Intent intent = new Intent(PregnancyReportActivity.this, ShowPigActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pigUid", record.get("uid"));
        startActivity(intent);
    }

    /**
     * Two checks run in turn: the app role permission for exporting reports, then storage.
     * hasStoragePermissions is true only when neither storage permission is granted, so a single
     * granted one goes straight to generateReport; otherwise ensureStoragePermissionThenReport
     * decides. Without the role permission, a warning toast names the missing permission.
     */
    public void printPdf() {
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            if (!this.hasStoragePermissions()) {
                this.generateReport();
            } else {
                this.ensureStoragePermissionThenReport();
            }

        } else {
            Utils2.showWarningToast(this.getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + this.getString(R.string.ask_farm_owner));
        }
    }

    /**
     * Positive-button handler of the rationale dialog; it asks for both storage permissions under
     * request code 200 and ignores its dialog arguments.
     */
    private void requestStoragePermissions(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(
                PregnancyReportActivity.this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                200
        );
    }

    /**
     * From Android 13 (TIRAMISU) on, the report is generated with no storage check, and below that
     * one granted permission is enough. If the system advises a rationale for both permissions, a
     * cancelable dialog explains it, and only its positive button makes the request. In every
     * other case the request is made at once. Results arrive in onRequestPermissionsResult.
     */
    private void ensureStoragePermissionThenReport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            generateReport();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            generateReport();
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(this.getString(R.string.permission_necessary));
            builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestStoragePermissions(dialog, which));
            builder.create().show();
            Log.e("", "permission denied, show dialog");
            return;
        }

        ActivityCompat.requestPermissions(
                this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                200
        );
    }

    /**
     * Each call takes a new cursor from getPregnant for the current selectedPigUid, since
     * populateTable hands it to buildRecordList, which closes it.
     */
    void loadPregnantRecords() {
        Cursor records = pigAdapter.getPregnant(selectedPigUid);
        populateTable(tableRecordsContainer, records);
    }

    /**
     * Clears the table, then adds a header row built from the same row layout as the data rows,
     * with fixed texts and colours, then one row per record in sorted order. Remaining shows "-"
     * unless the stored day count is above 0: e.g. 5 goes to Utils2.describeDaysAgo, while -1
     * shows "-". A delivery value of "-" or blank is shown as is; anything else goes through
     * Utils2.formatDateShort.
     */
    private void populateTable(TableLayout tableLayout, Cursor cursor) {
        tableLayout.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.row_pregnancy_sheet, tableLayout, false);

        TextView tagNoHeader = header.findViewById(R.id.tag_no);
        TextView deliveryHeader = header.findViewById(R.id.inseminated_date);
        TextView remainingHeader = header.findViewById(R.id.return_date);

        deliveryHeader.setTextColor(getResources().getColor(R.color.theme_primary));
        tagNoHeader.setTextColor(getResources().getColor(R.color.theme_primary));
        remainingHeader.setTextColor(getResources().getColor(R.color.theme_accent));

        tagNoHeader.setText("Tag No.");
        deliveryHeader.setText("Delivery");
        remainingHeader.setText("Remaining");

        tableLayout.addView(header);
        remainingHeader.setTypeface(Typeface.DEFAULT_BOLD);
        deliveryHeader.setTypeface(Typeface.DEFAULT_BOLD);

        List<Map<String, String>> rows = buildRecordList(cursor);

        for (Map<String, String> record : rows) {
            String delivery = record.get(getString(R.string.label_delivery_date));
            int remainingDays = Integer.parseInt(record.get(getString(R.string.label_return_date)));

            String remainingDaysText = "-";
            if (remainingDays > 0) {
                remainingDaysText = "" + Utils2.describeDaysAgo(remainingDays);
            }

            View row = inflater.inflate(R.layout.row_pregnancy_sheet, tableLayout, false);

            TextView tagNoCell = row.findViewById(R.id.tag_no);
            tagNoCell.setText(record.get(getString(R.string.label_tag_no)));

            TextView deliveryCell = row.findViewById(R.id.inseminated_date);
            deliveryCell.setText("-".equals(delivery) || Utils2.isBlank(delivery) ? delivery : Utils2.formatDateShort(delivery));

            TextView remainingCell = row.findViewById(R.id.return_date);
            remainingCell.setText(remainingDaysText);
            ((TextView) row.findViewById(R.id.inseminated_date)).setTextColor(getResources().getColor(R.color.theme_primary));
            ((TextView) row.findViewById(R.id.return_date)).setTextColor(getResources().getColor(R.color.theme_accent));
            ((TextView) row.findViewById(R.id.return_date)).setTypeface(Typeface.DEFAULT_BOLD);

            TableRow trow = row.findViewById(R.id.row);
            // Each row's click opens the pig's detail screen with the uid captured from its own
            // record map.
            trow.setOnClickListener(v -> openPigDetails(record, v));
            tableLayout.addView(row);
        }

    }


}
