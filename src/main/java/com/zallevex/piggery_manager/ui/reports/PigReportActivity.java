/*
 * Shows pig counts by stage and gender, filtered by breed, group and animal source, and exports
 * the same figures as a PDF. onCreate fills the breed and group spinners from the database. Each
 * filter change, from a spinner or a source menu item, stores the choice in selectedBreed,
 * selectedGroup or selectedSource and calls refreshCounts, which queries getCountByStage and
 * updates the text views and both pie charts. The print item runs printPdf, which checks the
 * export role, then storage permissions, before generatePdfReport. A permission request with code
 * 200 resumes in onRequestPermissionsResult, and the PDF query reuses the three filter fields set
 * on screen.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.util.PercentValueFormatter;
import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.report2.ReportPdfBuilder;

import enums.AnimalSource;
import enums.FilterType;

public class PigReportActivity extends BiometricLockActivity
{
    /**
     * Shared adapter instances from getInstance; every count, record and name lookup on this
     * screen goes through these three.
     */
    PigAdapter pigAdapter = PigAdapter.getInstance();
    BreedAdapter breedAdapter = BreedAdapter.getInstance();
    GroupAdapter groupAdapter = GroupAdapter.getInstance();

    @BindView(R.id.boar_count)      TextView boarCount;
    @BindView(R.id.sow_count)       TextView sowsCount;
    @BindView(R.id.gilt_count)      TextView giltCount;
    @BindView(R.id.barrow_count)      TextView barrowCount;
    @BindView(R.id.weaner_count)      TextView weanerCount;
    @BindView(R.id.weaner_tv)      TextView weaner_tv;
    @BindView(R.id.calves_tv)      TextView calves_tv;
    @BindView(R.id.piglet_count)      TextView pigletCount;
    @BindView(R.id.cattleTotal)      TextView pigTotal;
    @BindView(R.id.pie_chart)      PieChart mChart;
    @BindView(R.id.gender_chart)   PieChart genderChart;
    @BindView(R.id.toolbar_spinner)
    CustomSearchableSpinner breedSpinner;
    @BindView(R.id.groupSpinner)
    CustomSearchableSpinner groupSpinner;

    /**
     * "default" is the no-filter key for breed and group: generatePdfReport skips the name lookup
     * and prints "All" when a field still holds it.
     */
    String selectedBreed     = "default";
    String selectedGroup     = "default";
    /**
     * An empty string means all sources; otherwise it holds an AnimalSource constant name set from
     * the options menu.
     */
    String selectedSource    = "";

    /**
     * Filled by Utils2.populateSpinnerByType alongside the visible name list;
     * Utils2.getSelectedKey reads it back to turn the chosen spinner row into the key passed to
     * the adapters.
     */
    LinkedHashMap<String, String> groupIdsByName = new LinkedHashMap<>();
    List<String> groupNames = new ArrayList<>();

    LinkedHashMap<String, String> breedIdsByName = new LinkedHashMap<>();
    List<String> breedNames = new ArrayList<>();

    /**
     * Replaced with a new builder on every export, so each PDF starts from a fresh document.
     */
    private ReportPdfBuilder pdfWriter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cattle_report);

        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.empty));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Breeds
        Cursor breedCursor  = breedAdapter.fetchAllRecords(
                "uid <> 'other' ",
                null,
                " CASE\n    WHEN name GLOB '[0-9]*' THEN 0\n    ELSE 1\nEND, CAST(name AS INTEGER), name COLLATE NOCASE ASC;");
        // Loads the breed cursor into the map, the name list and the spinner under the BREEDS
        // filter type, with a report prompt as the first entry.
        Utils2.populateSpinnerByType(
                breedIdsByName,
                breedNames,
                breedSpinner,
                breedCursor,
                getString(R.string.select_breed_report),
                this,
                FilterType.BREEDS.name(),
                true);
        breedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0's view can be null before the spinner has laid out its children; in that
                // case the color change, the key update and the refresh are all skipped for that
                // call.
                if(((TextView) parent.getChildAt(0)) != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                    selectedBreed = Utils2.getSelectedKey(breedIdsByName, breedSpinner);
                    refreshCounts();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Select breed
        int pos = Utils2.findSpinnerPosition(breedSpinner, breedIdsByName.get("default"));
        // Preselects the row for the value stored under "default" so the spinner starts with no
        // breed filter applied.
        breedSpinner.setSelection(pos);


        // Same query as for breeds. In the ORDER BY, names that start with a digit sort first,
        // then by integer value, then case-insensitively: "10", "2", "Alpha", "beta" come out as
        // "2", "10", "Alpha", "beta", because CAST gives 2 and 10 for the numeric names and the
        // same 0 for both text names.
        Cursor grpCursor = groupAdapter.fetchAllRecords(
                "uid <> 'other' ",
                null,
                " CASE\n    WHEN name GLOB '[0-9]*' THEN 0\n    ELSE 1\nEND, CAST(name AS INTEGER), name COLLATE NOCASE ASC;");

        Utils2.populateSpinnerByType(
                groupIdsByName,
                groupNames,
                groupSpinner,
                grpCursor,
                getString(R.string.select_group_report),
                this,
                FilterType.GROUPS.name(),
                true);

        // Unlike the breed listener, this one does not check row 0 or recolor it; it always stores
        // the key and refreshes.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedGroup = Utils2.getSelectedKey(groupIdsByName, groupSpinner);
                refreshCounts();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Select group
        int pos2 = Utils2.findSpinnerPosition(groupSpinner, groupIdsByName.get("default"));
        groupSpinner.setSelection(pos2);


        // Fills the counts and charts straight away with the current filter fields, whether or not
        // the spinner listeners have fired yet.
        refreshCounts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pig_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        String source = "";
        // home cancels and closes, print_pdf starts an export, and the four source items set the
        // filter. Unknown ids return false so other handlers can take the item.
        switch(item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return super.onOptionsItemSelected(item);
            case R.id.print_pdf :
                printPdf();
                return true;
            case R.id.born :
                // Each source item marks itself checked, so the menu shows the filter in use.
                item.setChecked(true);
                source = AnimalSource.BORN.name();
                break;
            case R.id.purchased :
                item.setChecked(true);
                source = AnimalSource.PURCHASED.name();
                break;
            case R.id.other :
                item.setChecked(true);
                source = AnimalSource.OTHER.name();
                break;
            case R.id.all :
                item.setChecked(true);
                // "All" clears the source filter by storing the empty string that the queries and
                // the PDF header treat as no filter.
                source = "";
                break;
            default:
                return false;
        }

        // Reached only from the four source cases; the new source is applied and the counts
        // reloaded.
        selectedSource = source;

        refreshCounts();
        return true;
    }

    public void printPdf()
    {
        // Check roles before export
        if(WalletApplication.hasPermission(WalletApplication.exportReportsPermission)){

            if(hasStoragePermissionsMissing()){
                checkStoragePermissionAndGenerate();
            } else {
                generatePdfReport();
            }

        } else {
            Utils2.showWarningToast(getString(R.string.not_allowed)+WalletApplication.exportReportsPermission+getString(R.string.ask_farm_owner));
        }

    }

    /**
     * Returns true only when write and read storage are both denied; if either one is granted,
     * printPdf goes straight to generatePdfReport.
     */
    private boolean hasStoragePermissionsMissing(){
        return ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    private void checkStoragePermissionAndGenerate()
    {

        // From Android 13 (TIRAMISU) on, these storage permissions are not requested, and the
        // report is generated directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            generatePdfReport();
        } else {
            // ask for permissions
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);

                // Confirming the dialog sends the same request with code 200 as the direct branch
                // below.
                builder.setPositiveButton(android.R.string.yes,
                        (dialog, which) ->
                                onStoragePermissionDialogOk(dialog, which));

                AlertDialog dialog = builder.create();
                dialog.show();

                Log.e("", "permission denied, show dialog");
            } else {
                // ask for permission only
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        200);
            }
        }
    }

    /**
     * Dialog callback; dialog and which are unused, and the request code 200 must match the one
     * checked in onRequestPermissionsResult.
     */
    private void onStoragePermissionDialogOk(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            boolean anyGranted = false;
            // A cancelled request can arrive with empty arrays; the length checks then leave
            // anyGranted false.
            if (permissions.length > 0 && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        anyGranted = true;
                    }
                }
            }
            // One granted permission out of the two is enough to export, matching the
            // either-granted rule in checkStoragePermissionAndGenerate.
            if (anyGranted) {
                generatePdfReport();
            } else {
                // With no permission granted, the whole report screen closes, not just the export.
                finish();
            }
        } else {
            // Other request codes go to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void generatePdfReport()
    {
        // Inform
        Utils2.showToast("Generating report ....");

        // Prepare the document

        // Farm name
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to a prompt string when no farm name is saved, so the header line is never
        // empty.
        String exportedFarmName = pref.getString(getString(com.zallevex.piggery_manager.R.string.exported_farm_name), "Set farm name under app settings!");

        // Farm Location
        String exportedFarmLocation = pref.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        // Records
        Cursor records = pigAdapter.fetchForPdf(selectedBreed,
                selectedGroup,
                selectedSource);

        // Filter Breed
        String filterBreed = "All";
        // Only a real breed key is resolved to its "name" column; a null cursor from getBreed
        // falls back to "All".
        if(!"default".equals(selectedBreed)){
            Cursor filteredBreed = breedAdapter.getBreed(selectedBreed);
            filterBreed = filteredBreed != null ?
                    filteredBreed.getString(filteredBreed.getColumnIndexOrThrow("name"))
                    : "All";
            Utils2.closeCursor(filteredBreed);
        }

        // Filter Group
        String filterGroup = "All";
        if(!"default".equals(selectedGroup)){
            Cursor filteredGroup = groupAdapter.getGroup(selectedGroup);
            filterGroup = filteredGroup != null ?
                    filteredGroup.getString(filteredGroup.getColumnIndexOrThrow("name"))
                    : "All";
            Utils2.closeCursor(filteredGroup);
        }

        // Filter Source
        String filterSource = "All";
        // Source is printed as its raw constant name, for example "BORN", not a translated label.
        if(!"".equals(selectedSource)){
            filterSource = selectedSource;
        }

        // Prepare PDF Writer
        pdfWriter = new ReportPdfBuilder(getApplicationContext());
        pdfWriter.createPdf();
        pdfWriter.addLogo();
        // Title, subject and creator metadata are fixed strings and do not depend on the filters.
        pdfWriter.setMetadata(
                "Pig Report",
                "Pig Report",
                "Piggery Manager");

        // Header
        String title2 = "Pig Report" +
                "\nBreed: "+filterBreed+
                "\nGroup: "+filterGroup+
                "\nSource: "+filterSource;
        pdfWriter.addTitle(
                exportedFarmName+"\n"+exportedFarmLocation,
                title2,
                Utils2.getCurrentDateTime());


        // summary
        String[] headers = {"Pig Summary", ""};
        Map<String,String> summary = getSummaryCounts();
        // The summary map's insertion order becomes the table's row order.
        pdfWriter.addMapTable(headers, summary);

        // Records
        pdfWriter.closeDocument();
        String[] recordTableHeadings = new String[]{
                "Tag.",
                "Name",
                "Gender",
                "Stage", "D.O.B", "Age", "Breed","Group", "Weight"
        };
        pdfWriter.addRecordsTable(recordTableHeadings, records);

        pdfWriter.addWebsiteStamp();
        pdfWriter.releaseDocument();


        // Finally open report
        pdfWriter.openReport(PigReportActivity.this);
    }

    /**
     * Builds the PDF summary from the same getCountByStage query that refreshCounts uses. If the
     * cursor has no row, it returns an empty map and the summary table gets no data rows.
     */
    private Map<String,String> getSummaryCounts()
    {
        // LinkedHashMap keeps rows in put order, so the PDF lists stages first and the total last.
        Map<String,String> summary = new LinkedHashMap<>();
        // Get counts
        Cursor cursor = pigAdapter.getCountByStage(selectedBreed, selectedGroup, selectedSource);

        // Get summary
        if(cursor.moveToFirst()) {
            int boars = cursor.getInt(cursor.getColumnIndexOrThrow("boar_count"));
            int sows = cursor.getInt(cursor.getColumnIndexOrThrow("sow_count"));
            int gilts = cursor.getInt(cursor.getColumnIndexOrThrow("gilt_count"));
            int weaners = cursor.getInt(cursor.getColumnIndexOrThrow("weaner_count"));
            int piglets = cursor.getInt(cursor.getColumnIndexOrThrow("piglet_count"));
            int barrows = cursor.getInt(cursor.getColumnIndexOrThrow("barrow_count"));

            int males_piglets = cursor.getInt(cursor.getColumnIndexOrThrow("male_piglet_count"));
            int females_piglets = cursor.getInt(cursor.getColumnIndexOrThrow("female_piglet_count"));

            int males_weaners = cursor.getInt(cursor.getColumnIndexOrThrow("male_weaner_count"));
            int females_weaners = cursor.getInt(cursor.getColumnIndexOrThrow("female_weaner_count"));

            // The total adds the six stage counts; it does not come from male_count plus
            // female_count. For example 2 boars, 5 sows, 3 gilts, 10 weaners, 20 piglets and 1
            // barrow give 41.
            int total = boars + sows + gilts + weaners + piglets + barrows;

            int males = cursor.getInt(cursor.getColumnIndexOrThrow("male_count"));
            int females = cursor.getInt(cursor.getColumnIndexOrThrow("female_count"));

            // Add summary
            summary.put(getString(R.string.boars), boars+"");
            summary.put(getString(R.string.sows), sows+"");
            summary.put(getString(R.string.gilts), gilts+"");
            summary.put(getString(R.string.barrow), barrows+"");
            summary.put(getString(R.string.male_weaners), males_weaners+"");
            summary.put(getString(R.string.female_weaners), females_weaners+"");
            summary.put(getString(R.string.male_piglets), males_piglets+"");
            summary.put(getString(R.string.female_piglets), females_piglets+"");
            summary.put(getString(R.string.male_total), males+"");
            summary.put(getString(R.string.female_total), females+"");
            // The total is stored under the pig_summary label, so the last table row carries the
            // herd total.
            summary.put(getString(R.string.pig_summary), total+"");
        }

        // Close cursor
        Utils2.closeCursor(cursor);

        // Return summary
        return summary;
    }

    @Override
    public void onResume() { super.onResume(); }
    @Override
    protected void onStart() { super.onStart(); }

    // Helper methods
    private void applyChartData(PieChart chart, PieData data) {
        // The data is set, and the chart told it changed, before the description and center text
        // are configured.
        chart.invalidate();
        chart.setData(data);
        chart.notifyDataSetChanged();

        chart.getDescription().setEnabled(false);

        // The center text is the label plus the sum of all slice values, printed without decimals:
        // a sum of 41.0 shows "41" followed by a trailing space from the empty third argument.
        float total = chart.getData().getYValueSum();
        chart.setCenterText(
                String.format("%s\n%.0f %s",
                        getResources().getString(R.string.label_chart_total),
                        total, ""));
    }

    /**
     * Swaps in a single grey placeholder slice and a "no data" center label instead of an empty
     * pie.
     */
    private void showNoDataChart(PieChart chart) {
        chart.setCenterText(getResources().getString(R.string.label_chart_no_data));
        chart.setData(buildNoDataChartData());
    }

    /**
     * Six entries in a fixed order: boars, sows, gilts, barrows, weaners, piglets. The color list
     * below is matched to them by index, so reordering entries needs the same reordering of
     * colors.
     */
    private PieData buildStageChartData(
            int boars, int sows, int gilts,
            int barrows, int weaners, int piglets
    ) {
        PieDataSet dataSet =
                new PieDataSet(null, "");

        List<Integer> colors = new ArrayList<>();
        List<Integer> valueColors = new ArrayList<>();

        dataSet.addEntry(new PieEntry(boars, getResources().getString(R.string.boars)));
        dataSet.addEntry(new PieEntry(sows, getResources().getString(R.string.sows)));
        dataSet.addEntry(new PieEntry(gilts, getResources().getString(R.string.gilts)));
        dataSet.addEntry(new PieEntry(barrows, getResources().getString(R.string.barrow)));
        dataSet.addEntry(new PieEntry(weaners, getResources().getString(R.string.weaners)));
        dataSet.addEntry(new PieEntry(piglets, getResources().getString(R.string.piglets)));

        colors.add(getResources().getColor(R.color.account_gold));
        colors.add(getResources().getColor(R.color.theme_primary));
        colors.add(getResources().getColor(R.color.credit_green));
        colors.add(getResources().getColor(R.color.bpBlue_focused));
        colors.add(getResources().getColor(R.color.account_red));
        colors.add(getResources().getColor(R.color.timestamp));

        // One white value color per slice; the count must track the number of entries.
        valueColors.add(getResources().getColor(R.color.bpWhite));
        valueColors.add(getResources().getColor(R.color.bpWhite));
        valueColors.add(getResources().getColor(R.color.bpWhite));
        valueColors.add(getResources().getColor(R.color.bpWhite));
        valueColors.add(getResources().getColor(R.color.bpWhite));
        valueColors.add(getResources().getColor(R.color.bpWhite));

        dataSet.setColors(colors);
        dataSet.setSliceSpace(2f);
        dataSet.setValueTextSize(14f);
        dataSet.setValueTextColors(valueColors);
        dataSet.setValueFormatter(new PercentValueFormatter());

        return new PieData(dataSet);
    }


    private PieData buildNoDataChartData() {
        PieDataSet noDataDataSet =
                new PieDataSet(null, getResources().getString(R.string.label_chart_no_data));
        // One entry of value 1 fills the whole circle, and hiding values keeps that 1 from being
        // drawn.
        noDataDataSet.addEntry(new PieEntry(1, 0));
        noDataDataSet.setColor(Color.LTGRAY);
        noDataDataSet.setDrawValues(false);
        return new PieData(noDataDataSet);
    }


    /**
     * Two slices, male then female, with colors matched by index, as in the stage chart.
     */
    private PieData buildGenderChartData(int males, int females) {
        PieDataSet dataSet =
                new PieDataSet(null, "");

        List<Integer> colors = new ArrayList<>();
        List<Integer> valueColors = new ArrayList<>();

        dataSet.addEntry(new PieEntry(males, getResources().getString(R.string.male)));
        dataSet.addEntry(new PieEntry(females, getResources().getString(R.string.female)));

        colors.add(getResources().getColor(R.color.theme_primary));
        colors.add(getResources().getColor(R.color.account_gold));

        valueColors.add(getResources().getColor(R.color.bpWhite));
        valueColors.add(getResources().getColor(R.color.bpWhite));

        dataSet.setColors(colors);
        dataSet.setSliceSpace(2f);
        dataSet.setValueTextSize(14f);
        dataSet.setValueTextColors(valueColors);
        dataSet.setValueFormatter(new PercentValueFormatter());

        return new PieData(dataSet);
    }


    /**
     * Slice labels are hidden, so the legend, with circle markers and word wrap, is the only place
     * category names appear.
     */
    private void styleChart(PieChart chart) {
        chart.setCenterTextSize(18f);
        chart.setDrawSliceText(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        legend.setWordWrapEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(14f);
    }

    // Chart update methods
    private void updateChart(PieData data, PieChart chart) {
        // A null data object or an all-zero sum shows the placeholder rather than a pie with
        // nothing to draw. Either branch is posted with runOnUiThread, which runs at once when
        // already on the UI thread.
        if (data == null || data.getYValueSum() == 0) {
            runOnUiThread(() -> showNoDataChart(chart));
        } else {
            runOnUiThread(() -> applyChartData(chart, data));
        }
    }

    private void styleCharts() {
        mChart.invalidate();
        genderChart.invalidate();
        styleChart(mChart);
        styleChart(genderChart);
    }


    /**
     * Builds both data sets from the counts read in refreshCounts and hands each to updateChart;
     * every chart change for new counts goes through here.
     */
    void updateCharts(
            int boars, final int sows, final int gilts,
            final int barrows, final int weaners, final int piglets,
            final int males, final int females
    ) {
        PieData stagePieData =
                buildStageChartData(boars, sows, gilts, barrows, weaners, piglets);
        PieData genderPieData =
                buildGenderChartData(males, females);
        updateChart(stagePieData, mChart);
        updateChart(genderPieData, genderChart);
    }



    /**
     * Restyles the charts, then reads one row of counts for the current filters and writes each
     * count view, the weaner and piglet breakdown labels and the total. If the cursor has no row,
     * the views and charts keep their previous values. The cursor is closed in both cases.
     */
    void refreshCounts() {

        refreshCharts();
        // Get counts
        Cursor cursor = pigAdapter.getCountByStage(selectedBreed, selectedGroup, selectedSource);

        // Assign counts
        if(cursor.moveToFirst()){
            int boars = cursor.getInt(cursor.getColumnIndexOrThrow("boar_count"));
            boarCount.setText(boars+"");

            int sows = cursor.getInt(cursor.getColumnIndexOrThrow("sow_count"));
            sowsCount.setText(sows+"");

            int gilts = cursor.getInt(cursor.getColumnIndexOrThrow("gilt_count"));
            giltCount.setText(gilts+"");

            int weaners = cursor.getInt(cursor.getColumnIndexOrThrow("weaner_count"));
            weanerCount.setText(weaners+"");
            // The label shows the stage name and the gender split; 4 males and 6 females read
            // "Weaners" then "(Male = 4,  Female = 6)".
            weaner_tv.setText("Weaners \n(Male = "+cursor.getInt(cursor.getColumnIndexOrThrow("male_weaner_count"))+",  Female = "+cursor.getInt(cursor.getColumnIndexOrThrow("female_weaner_count"))+")");

            int piglets = cursor.getInt(cursor.getColumnIndexOrThrow("piglet_count"));
            pigletCount.setText(piglets+"");
            calves_tv.setText("Piglets \n(Male = "+cursor.getInt(cursor.getColumnIndexOrThrow("male_piglet_count"))+",  Female = "+cursor.getInt(cursor.getColumnIndexOrThrow("female_piglet_count"))+")");

            int barrows = cursor.getInt(cursor.getColumnIndexOrThrow("barrow_count"));
            barrowCount.setText(barrows+"");

            // Same six-stage sum as getSummaryCounts, so the screen total and the PDF total agree
            // for the same filters.
            int total = boars + sows + gilts + weaners + piglets + barrows;
            pigTotal.setText(total+"");

            int males = cursor.getInt(cursor.getColumnIndexOrThrow("male_count"));

            int females = cursor.getInt(cursor.getColumnIndexOrThrow("female_count"));

            // The charts get the same numbers just written to the text views, so charts and counts
            // always move together.
            updateCharts(boars, sows, gilts, barrows, weaners, piglets, males, females);

        }

        // Close cursor
        Utils2.closeCursor(cursor);
    }

    void refreshCharts()
    {
        // Returns early while mChart is still null, that is, before the views are bound.
        if(mChart == null) return;
        try{
            // Any exception thrown while posting the restyle is swallowed, so a styling failure
            // never stops the counts from loading.
            runOnUiThread(this::styleCharts);
        } catch (Exception ignored) {}
    }

}
