/*
 * Lists active female gilts and sows in the lactating or non-lactating stage whose latest birth
 * was at least 60 days ago, with each pig's insemination and aborted-pregnancy counts in a preset
 * date range and a breeding remark. onCreate binds the views through ButterKnife and then calls
 * loadRecords, which builds the table from PigAdapter and EventAdapter cursors; tapping a row
 * opens ShowPigActivity for that pig. The print menu item runs printReport, which checks the
 * export permission and then storage access before a BreedingReport builds the PDF. Request code
 * 200 links the permission requests to onRequestPermissionsResult, which either prints or closes
 * the activity.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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

import app.report2.BreedingReport;

import enums.EventType;

public class InseminationInsightsActivity extends BiometricLockActivity {
    /**
     * Filled by ButterKnife.bind in onCreate; it is null until then, so loadRecords must not run
     * earlier.
     */
    @BindView(R.id.table_records)
    TableLayout tableLayout;
    PigAdapter pigAdapter = PigAdapter.getInstance();
    EventAdapter eventAdapter = EventAdapter.getInstance();
    private BreedingReport pdfBuilder;
    /**
     * Computed once when the activity is created; populateTable passes filters[0] and filters[1]
     * as the range bounds of every event count.
     */
    String[] filters = Utils2.presetDateRange(12);

    /**
     * Returns true if at least one of the two storage permissions is granted (0 means granted);
     * for example write granted and read denied makes the first test false, so the negated
     * conjunction is true.
     */
    private boolean hasStoragePermissions() {
        return !(androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0
                && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0);
    }

    /**
     * Builds a fresh BreedingReport on each call; the builder calls run in a fixed sequence from
     * generateReport through closeDocument before openPdf is called.
     */
    private void generatePdfReport() {
        Utils2.showToast("Generating report ....");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved farm name and location form the report title; when the settings are unset the
        // defaults tell the user where to set them.
        final String ownerName = sharedPref.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        final String ownerNumber = sharedPref.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        pdfBuilder = new BreedingReport(this.getApplicationContext());
        pdfBuilder.generateReport();
        pdfBuilder.addLogo();
        pdfBuilder.setMetadata("Breeding Insights", "Breeding Insights", "My Piggery Manager");
        pdfBuilder.addTitle(ownerName + "\n" + ownerNumber, getResources().getString(R.string.breeding_summary_non_pregnant), Utils2.getCurrentDateTime());
        pdfBuilder.addLeftParagraph("Records");
        // The PDF table's column headers; its rows come from BreedingReport itself, not from the
        // on-screen table.
        pdfBuilder.addPigSummaryTable(new String[]{"Tag","Name","#. Breeding", "#. Abortions", "Remark"});
        pdfBuilder.addFooter();
        pdfBuilder.closeDocument();
        pdfBuilder.openPdf(this);
    }

    private void openPigDetails(String uid, View view) {
        Intent intent = new Intent(this, ShowPigActivity.class);
        // The new-task flag is added to the intent that opens the selected pig by its uid under
        // the pigUid extra.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pigUid", uid);
        startActivity(intent);
    }

    /**
     * Has the DialogInterface.OnClickListener shape so the rationale dialog's positive button can
     * use it as a method reference; code 200 is the one onRequestPermissionsResult handles.
     */
    private void requestStoragePermission(DialogInterface dialog, int which) {
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"}, 200);
    }

    private void populateTable(TableLayout table, String[] filters) {
        // clear existing rows
        table.removeAllViews();

        final LayoutInflater inflater = getLayoutInflater();
        // Selection passed to fetchAllRecords: only active FEMALE pigs in the gilt or sow stage
        // whose second stage is lactating or non_lactating.
        String sql = "status = 'active' and stage in ('gilt', 'sow') and second_stage in ('lactating', 'non_lactating') and gender ='FEMALE'";
        Cursor pigs = pigAdapter.fetchAllRecords(sql);

        // The header reuses the data row layout so its columns line up with the pig rows below.
        final View headerRow = inflater.inflate(R.layout.row_breeding_insight_sheet, table, false);

        TextView tagHeaderView = headerRow.findViewById(R.id.tag);
        tagHeaderView.setText("Tag No.");

        TextView inseminationHeaderView = headerRow.findViewById(R.id.insemination);
        TextView abortionHeaderView = headerRow.findViewById(R.id.abortion);
        TextView remarkHeaderView = headerRow.findViewById(R.id.remark);

        remarkHeaderView.setTextColor(getResources().getColor(R.color.theme_primary));
        inseminationHeaderView.setTextColor(getResources().getColor(R.color.theme_primary));
        abortionHeaderView.setTextColor(getResources().getColor(R.color.theme_primary));

        inseminationHeaderView.setText("#. Breeding");
        abortionHeaderView.setText("#. Abortions");
        remarkHeaderView.setText("Remark");

        remarkHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
        inseminationHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
        abortionHeaderView.setTypeface(Typeface.DEFAULT_BOLD);

        table.addView(headerRow);

        while (pigs.moveToNext()) {
            String pigUid = pigs.getString(pigs.getColumnIndexOrThrow("uid"));
            long daysOfBirth = Utils2.daysSince(
                    eventAdapter.getLatestBirthDate(pigUid)
            );
            // Pigs that gave birth recently are left out; a latest birth 45 days ago is skipped,
            // while one 60 days ago is listed.
            if (daysOfBirth < 60) continue; // skip pigs whose latest birth was less than 60 days ago

            // get tag of each pig
            Cursor pig = pigAdapter.getPig(pigUid);
            String tagNo = "";
            // If the pig lookup returns null, the row is still added with an empty tag.
            if (pig != null) {
                tagNo = pig.getString(pig.getColumnIndexOrThrow("tag_no"));
            }
            Utils2.closeCursor(pig);

            // Calculate events count
            int inseminationCount = eventAdapter.getAllByCattleCount(
                    pigUid, EventType.INSEMINATED.name(),
                    filters[0],
                    filters[1]);

            int abortionCounts = eventAdapter.getAllByCattleCount(
                    pigUid, EventType.ABORTED_PREGNANCY.name(),
                    filters[0],
                    filters[1]);


            final View row = inflater.inflate(R.layout.row_breeding_insight_sheet, table, false);

            // Update row TextViews
            TextView tagIdView = row.findViewById(R.id.tag);
            tagIdView.setText(tagNo);

            TextView inseminationTextView = row.findViewById(R.id.insemination);
            inseminationTextView.setText(inseminationCount + "");

            TextView abortionTextView = row.findViewById(R.id.abortion);
            abortionTextView.setText(abortionCounts + "");

            TextView remarkTextView = row.findViewById(R.id.remark);
            remarkTextView.setText(Utils2.getBreedingAdvice(inseminationCount, abortionCounts));

            // set row on click navigation
            TableRow tableRow = row.findViewById(R.id.row);
            // Each lambda captures its own pigUid from this iteration, so every row opens the pig
            // it shows.
            tableRow.setOnClickListener(view -> openPigDetails(pigUid, view));

            table.addView(row);
        }

        // The pig list cursor is closed only after the loop has read every row.
        Utils2.closeCursor(pigs);
    }

    /**
     * Prints straight away on Android 13 (TIRAMISU) or newer, or when either storage permission is
     * granted; otherwise it explains the need in a dialog if the system asks for a rationale on
     * both permissions, or else requests them directly under code 200.
     */
    private void checkStoragePermissionAndPrint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0 || androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            generatePdfReport();
        } else if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE") && androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.permission_necessary));
            builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
            builder.setPositiveButton(android.R.string.yes, this::requestStoragePermission);
            builder.create().show();
            // The dialog's yes button goes to requestStoragePermission; cancelling it leaves the
            // report unprinted.
            Log.e("", "permission denied, show dialog");
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"}, 200);
        }
    }

    /**
     * Handle press of back button
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling so the activity closes either way.
        this.finish();
    }

    /**
     * Create method
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insemination_insights);
        // Binding must follow setContentView so the table id exists in the inflated layout.
        ButterKnife.bind(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.insights));
        setSupportActionBar(toolbar);

        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Loads records last, once tableLayout is bound.
        loadRecords();
    }

    /**
     * Inflate menu
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // The print_only menu provides the print_pdf item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.print_only, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles selection of options menu item
     *
     * @param menuItem MenuItem
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Home returns RESULT_CANCELED and closes; print_pdf runs printReport;
        // menu_group_reports_by is consumed with no action; any other item returns false so it is
        // not handled here.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                setResult(android.app.Activity.RESULT_CANCELED);
                this.finish();
                return super.onOptionsItemSelected(menuItem);

            case R.id.print_pdf:
                printReport();
                return true;

            case R.id.menu_group_reports_by:
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 200 belongs to this activity's storage requests; any other code goes to the
        // superclass.
        if (requestCode == 200) {
            boolean allow = false;
            // If no permission is granted, or the result arrays are empty, the activity closes
            // instead of printing.
            if (permissions.length > 0 && grantResults.length > 0) {
                int[] results = grantResults;
                int count = grantResults.length;

                // One granted entry is enough: results {-1, 0} set allow and print, while {-1, -1}
                // fall through to finish.
                for (int i = 0; i < count; ++i) {
                    if (results[i] == 0) {
                        allow = true;
                        break;
                    }
                }

                if (allow) {
                    this.generatePdfReport();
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
     * Print report
     */
    public void printReport() {
        // Export is gated by the app-level exportReportsPermission; without it a warning names
        // that permission and no storage check is made.
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            // Storage is checked first so an already granted permission skips the request flow
            // entirely.
            if(hasStoragePermissions()) {
                generatePdfReport();
            } else {
                checkStoragePermissionAndPrint();
            }
        } else {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
        }
    }

    /**
     * Rebuilds the whole table from the current filters range.
     */
    void loadRecords() {
        populateTable(tableLayout, filters);
    }
}
