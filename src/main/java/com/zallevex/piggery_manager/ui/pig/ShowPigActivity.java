/*
 * Shows one pig's record, picked by the "pigUid" intent extra, as a photo or icon above a two-tab
 * pager, and runs the edit actions offered in the options menu. onCreate copies the record into
 * the stage, gender, status and secondStage fields, and the menu, the dialogs and the report
 * builders read those fields later. Stage, status, archive and unarchive changes write through
 * PigAdapter, then finish this activity and start it again with the same uid so onCreate reloads
 * the fields. PDF reports pass export-permission, ads and storage-permission checks first, and
 * reportType carries the chosen report kind across the asynchronous permission callback.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import model.ActiveFarm;
import model.EventModel;
import model.IncomeModel;
import model.PigModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.events.CreateEventActivity;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.sync.ApiCallback;
import app.sync.ApiClient;

import app.report.PdfReportBuilder;
import app.report.PdfReportBuilder2;
import app.report.PigPagerAdapter;

import response.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.itextpdf.text.Image;

import util.ImageLoadTask;
import app.util.Utils2;

import enums.EventType;
import enums.Gender;
import enums.SyncStatus;

public class ShowPigActivity extends BiometricLockActivity {
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.cattleHead)
    ImageView cattleHead;
    @BindView(R.id.pager)
    ViewPager viewPager;
    /**
     * Created in deletePig just before the network call, so the success and error callbacks, which
     * run later, can dismiss the same dialog instance.
     */
    ProgressDialog progressDialog;
    /**
     * Filled from the pig record in onCreate. The dialogs preselect their spinners from stage and
     * secondStage. changeStage and changeStatus compare the lowercased spinner choice with them to
     * skip unchanged saves. pigUid keys the pig, event and income database calls.
     */
    String stage, gender, status, secondStage, pigUid;
    private PigAdapter pigAdapter = PigAdapter.getInstance();
    private IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    /**
     * Shared by the archive dialog's date picker: showDatePicker opens at its value,
     * applyPickedDate writes the chosen day into it, and resetDateField sets it back to the
     * current time after formatting.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Kept in fields rather than locals because the image-load callbacks finish and open these
     * documents after the method that created them has already returned.
     */
    private PdfReportBuilder detailsReport;
    private PdfReportBuilder2 weightReport;
    /**
     * Read by exportReport, exportReportAfterPermissionCheck and onRequestPermissionsResult. The
     * exact value "DETAILS" selects the details report, and any other value selects the weight
     * report.
     */
    String reportType = "DETAILS";
    Context appContext = WalletApplication.getAppContext();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_cattle);
        // ButterKnife.bind has to run after setContentView so that tabLayout, cattleHead and
        // viewPager are filled before styleTabsForSex and the pager setup below use them.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        setSupportActionBar(toolbar);
        // Get the uid passed with intent
        Intent intent = getIntent();
        // Read once here for the activity's own queries. editPig and openNewEvent read the same
        // extra again from the intent.
        pigUid = intent.getStringExtra("pigUid");

        // Fetch cattle details from database
        Cursor cursor = pigAdapter.getPig(pigUid);
        // With a null cursor the title, the header image and the copied fields stay unset, but the
        // pager and tabs below are still built.
        if (cursor != null) {
            PigModel pigModel = pigAdapter.buildModelInstance(cursor);
            // styleTabsForSex calls equals on this value, so the stored gender must not be null
            // here.
            styleTabsForSex(pigModel.getGender());

            toolbar.setTitle(pigModel.getTagNo());

            gender = pigModel.getGender();
            stage = pigModel.getStage();
            status = pigModel.getStatus();
            secondStage = pigModel.getSecondStage();
            // A blank image name means the header shows an icon chosen from gender, stage and
            // status. Otherwise the stored name is appended to a fixed base address and loaded
            // remotely.
            if (Utils2.isBlank(pigModel.getImage())) {
                Utils2.setAnimalIcon(pigModel.getGender(), pigModel.getStage(), this.cattleHead, pigModel.getStatus());
            } else {
                String fullImageURL = "https://files.farm-app.example/" + pigModel.getImage();
                // skipMemoryCache(true) stops Glide from reusing an in-memory copy, so reopening
                // the screen after the image changes does not show the previous picture from
                // memory.
                Glide.with(this).load(fullImageURL)
                        .error(ContextCompat.getDrawable(this, R.drawable.no_internet))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .skipMemoryCache(true)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException glideException, Object o, Target<Drawable> target, boolean b) {
                                // On a failed download the header falls back to the same icon used
                                // for a blank image name. Returning false leaves Glide's own
                                // failure handling in place instead of claiming the event.
                                Utils2.setAnimalIcon(pigModel.getGender(), pigModel.getStage(), cattleHead, pigModel.getStatus());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                return false;
                            }
                        })
                        .into(cattleHead);
            }

            // Closed only after the model has copied every value this method needs, and only on
            // the branch where a cursor was returned.
            Utils2.closeCursor(cursor);
        }

        // Setup tabs
        PigPagerAdapter pagerAdapter = new PigPagerAdapter(getSupportFragmentManager());
        // setupWithViewPager creates one tab per adapter page, which is why setTabIcons can look
        // tabs up by index right after this call.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setTabIcons();
    }

    /**
     * Icons applied by position: index 0 goes on the first tab and index 1 on the second.
     */
    private int[] tabIcons = {
            R.drawable.ic_info,
            R.drawable.ic_event
    };

    /**
     * A MALE value colours the indicator, the selected tab text and the icon tint with the primary
     * theme colour. Any other value, FEMALE included, uses the accent colour. Unselected tab text
     * stays dark gray in both cases.
     */
    private void styleTabsForSex(String sex) {
        int tabSelectedColor;
        if (sex.equals(Gender.MALE.name())) {
            tabSelectedColor = R.color.theme_primary;
        } else {
            tabSelectedColor = R.color.theme_accent;
        }
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, tabSelectedColor));
        tabLayout.setTabTextColors(
                ContextCompat.getColor(this, R.color.bpDark_gray),
                ContextCompat.getColor(this, tabSelectedColor)
        );
        tabLayout.setTabIconTint(ContextCompat.getColorStateList(this, tabSelectedColor));
    }

    private void setTabIcons() {
        // getTabAt returns null for a tab that does not exist, so this needs PigPagerAdapter to
        // supply at least two pages.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
    }

    /**
     * Confirms the pig still exists and then opens CreatePigActivity in insert-or-edit mode with
     * the same uid. The cursor is used only as an existence check and is closed before the new
     * screen starts.
     */
    public void editPig() {
        String intentPigUid = getIntent().getStringExtra("pigUid");

        Cursor cursor = PigAdapter.getInstance().getPig(intentPigUid);
        if (cursor == null) {
            Utils2.showWarningToast(getString(R.string.pig_doesnt_exist));
        } else {
            Intent intent = new Intent(this, CreatePigActivity.class);
            intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pigUid", intentPigUid);

            Utils2.closeCursor(cursor);
            startActivity(intent);
        }
    }

    /**
     * Turns the stored add case into a display label: BORN and PURCHASED map to localized strings,
     * and any other value is shown as stored. A null add case makes the string switch throw
     * NullPointerException.
     */
    String sourceLabel(PigModel pig) {
        String label;
        switch (pig.getAddCase()) {
            case "BORN":
                label = getString(R.string.born_of_farm);
                break;
            case "PURCHASED":
                label = getString(R.string.purchased);
                break;
            default:
                label = pig.getAddCase();
        }
        return label;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cattle, menu);
        // Runs a fresh query instead of using the gender field. The column is read from the
        // cursor's current row without moving the cursor first.
        Cursor cursor = pigAdapter.getPig(pigUid);
        if (cursor != null) {
            String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));

            // Males have no reproductive status to change, so the change-status item is hidden for
            // them. statusOptions offers them only "Castrated".
            if (Gender.MALE.name().equals(gender)) {
                menu.findItem(R.id.action_change_status).setVisible(false);
            }
        }
        Utils2.closeCursor(cursor);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                // Pass no data upon back pressed
                setResult(RESULT_CANCELED);

                // Destroy current activity
                finish();

                return true;
            case R.id.action_new_event:
                openNewEvent();
                return true;
            case R.id.action_edit:
                editPig();
                return true;
            case R.id.action_change_stage:
                showChangeStageDialog();
                return true;
            case R.id.action_change_status:
                showChangeStatusDialog();
                return true;
            case R.id.action_remove_from_dairy:
                showArchiveDialog();
                return true;
            case R.id.action_unarchive:
                showUnarchiveDialog();
                return true;
            case R.id.print_pdf:
                // reportType is set before exportReport runs because the direct export and the
                // later permission callback both choose the report kind from this field.
                this.reportType = "DETAILS";
                exportReport();
                return true;
            case R.id.weight_tracker:
                // Only the exact string "DETAILS" is tested anywhere, so this value, like any
                // other non-DETAILS value, leads to exportWeightReport.
                this.reportType = "WEIGht";
                exportReport();
                return true;
            case R.id.action_delete_cattle:
                showDeleteDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // An "active" status shows the archive item and hides unarchive. Any other status,
        // including null, does the opposite, so exactly one of the two items is visible.
        if ("active".equals(status)) {
            menu.findItem(R.id.action_unarchive).setVisible(false);
            menu.findItem(R.id.action_remove_from_dairy).setVisible(true);
        } else {
            menu.findItem(R.id.action_unarchive).setVisible(true);
            menu.findItem(R.id.action_remove_from_dairy).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The export permission check comes first, then the ads gate for details reports, then storage
     * access. Only one report is started per call, and each early return ends the attempt without
     * asking for anything else.
     */
    public void exportReport() {
        // The export-reports permission is checked for both report types. The renew dialog below
        // blocks only the details report, so the weight report stays available while ads are
        // shown.
        if (!WalletApplication.hasPermission(WalletApplication.exportReportsPermission)) {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermission + getString(R.string.ask_farm_owner));
            return;
        }
        if (WalletApplication.shouldShowAds() && "DETAILS".equals(reportType)) {
            WalletApplication.showRenewDialog(this);
            return;
        }
        // If either storage permission is already granted, the chosen report is built at once.
        // Otherwise the version-aware path decides whether to export or to ask.
        if (hasStoragePermissions()) {
            if ("DETAILS".equals(reportType)) {
                exportDetailsReport();
            } else {
                exportWeightReport();
            }
            return;
        }

        exportReportAfterPermissionCheck();
    }

    private void exportReportAfterPermissionCheck() {
        // From API 33 (TIRAMISU) on, these two storage permissions are replaced by granular media
        // permissions, so the report is exported without checking them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ("DETAILS".equals(reportType)) {
                exportDetailsReport();
            } else {
                exportWeightReport();
            }
            return;
        }

        boolean hasWriteAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasReadAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // One granted permission is enough here, matching hasStoragePermissions.
        if (hasWriteAccess || hasReadAccess) {
            if ("DETAILS".equals(reportType)) {
                exportDetailsReport();
            } else {
                exportWeightReport();
            }
            return;
        }

        // The explanation dialog appears only when the system suggests a rationale for both
        // permissions. Otherwise both permissions are requested at once with code 200, which
        // onRequestPermissionsResult handles.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.permission_necessary));
            builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestStoragePermissions(dialog, which));
            builder.create().show();
            Log.e("", "permission denied, show dialog");
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    200);
        }
    }

    // True if at least one of the storage permissions is granted
    private boolean hasStoragePermissions() {
        // Granted only when both checks fail. Example: write denied and read granted makes the
        // inner && false, so the method returns true.
        return !(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // One granted permission is enough, as in hasStoragePermissions. Empty arrays, as
                // when the request is cancelled, and denying both fall through to finish(), which
                // closes this screen.
                if (grantResults.length > 0 && permissions.length > 0) {
                    boolean anyPermissionGranted = false;
                    // Scans every result with no early exit. With results {denied, granted} the
                    // flag ends true and the chosen report is exported.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            anyPermissionGranted = true;
                        }
                    }
                    if (anyPermissionGranted) {
                        if ("DETAILS".equals(reportType)) {
                            exportDetailsReport();
                        } else {
                            exportWeightReport();
                        }
                        return;
                    }
                }
                finish();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the details PDF in a fixed order: create the document, then the logo, metadata and
     * title, then the optional photo, the general details table, the events and offspring tables,
     * and the link. Then the document is closed and opened.
     */
    private void exportDetailsReport() {
        Utils2.showToast("Generating report ....");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Fallback texts are used when the farm name or location has not been saved in the app's
        // shared preferences.
        String settings_farm = preferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String settings_location = preferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        Cursor cursor = pigAdapter.getPig(pigUid);
        if (cursor != null) {
            PigModel pig = pigAdapter.buildModelInstance(cursor);
            // The offspring cursor is opened before the pig cursor is closed, and
            // addEventsAndOffspring takes charge of closing it on every path that reaches that
            // method.
            Cursor childrenCursor = pigAdapter.getPigChildren(pig.getTagNo(), pig.getGender());
            Utils2.closeCursor(cursor);
            // Event rows are collected before the document is created, so the events cursor is
            // already closed before any PDF work starts.
            List<Map<String, String>> dataLists = buildEventRows(pig);
            detailsReport = new PdfReportBuilder(getApplicationContext());
            detailsReport.setPigTag(pig.getTagNo() + " (" + pig.getName() + ")");
            detailsReport.createDocument();
            detailsReport.addLogo();
            detailsReport.setMetadata("Pig Details", "Pig Details", "Piggery Manager");
            detailsReport.addTitle(settings_farm + "\n" + settings_location, "Pig Details  \nPig:  " + pig.getTagNo() + " (" + pig.getName() + ")", Utils2.getCurrentDateTime());
            // When the pig has a photo, the rest of the document is finished asynchronously in
            // exportDetailsWithPhoto. Otherwise it is completed and opened right here.
            if (!Utils2.isBlank(pig.getImage())) {
                exportDetailsWithPhoto(pig.getImage(), detailsReport, pig, dataLists, childrenCursor);
            } else {
                detailsReport.addMapTable(new String[]{"General Details", ""}, buildPigDetails(pig));
                addEventsAndOffspring(detailsReport, dataLists, childrenCursor);
                detailsReport.addWebsiteLink();
                detailsReport.close();
                detailsReport.openReport(this);
            }

        }
    }

    /**
     * Downloads the pig photo in an ImageLoadTask and completes the document from whichever path
     * runs. A loaded bitmap adds the scaled photo, a download error adds the no-internet
     * placeholder, and an exception while starting the task adds no image. After the image step,
     * each path adds the same details table, events, offspring and link, then closes and opens the
     * report.
     */
    private void exportDetailsWithPhoto(String imageUrl, PdfReportBuilder reportBuilder, PigModel pig, List<Map<String, String>> dataLists, Cursor childrenCursor) {
        try {
            new ImageLoadTask("https://files.farm-app.example/" + imageUrl, new ImageLoadTask.Callback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    // This callback finishes the report only when the bitmap is non-null.
                    if (bitmap != null) {
                        try {
                            System.out.println("Image loaded:==================== ");

                            Image image = Image.getInstance(Utils2.bitmapToPng(bitmap));
                            // The height limit is 300 divided by the aspect ratio, so a 600x400
                            // photo (ratio 1.5) must fit a 300x200 box, and scaleToFit keeps the
                            // proportions within it.
                            image.scaleToFit(300.0F, 300.0F / (image.getWidth() / image.getHeight()));
                            image.setAlignment(Image.ALIGN_CENTER);
                            reportBuilder.addImage(image);

                            reportBuilder.addMapTable(new String[]{"General Details", ""}, buildPigDetails(pig));
                            addEventsAndOffspring(reportBuilder, dataLists, childrenCursor);
                            reportBuilder.addWebsiteLink();
                            reportBuilder.close();

                            reportBuilder.openReport(ShowPigActivity.this);

                        } catch (Exception e) {
                            Log.e("addImage", e.toString());
                            // Closes the offspring cursor here because addEventsAndOffspring,
                            // which normally closes it, may not have run before the exception.
                            Utils2.closeCursor(childrenCursor);
                            Utils2.showWarningToast("Could not generate report.");
                        }
                    }
                }

                @Override
                public void onError() {
                    // A placeholder image takes the photo's place when the download fails, and the
                    // rest of the report is built as usual.
                    reportBuilder.addNoInternetImage();
                    reportBuilder.addMapTable(new String[]{"General Details", ""}, buildPigDetails(pig));
                    addEventsAndOffspring(reportBuilder, dataLists, childrenCursor);
                    reportBuilder.addWebsiteLink();
                    reportBuilder.close();

                    reportBuilder.openReport(ShowPigActivity.this);
                }
            }).execute();
        } catch (Exception e) {
            // Reached if creating or starting the task throws at once. The report is then finished
            // synchronously without any image.
            reportBuilder.addMapTable(new String[]{"General Details", ""}, buildPigDetails(pig));
            addEventsAndOffspring(reportBuilder, dataLists, childrenCursor);
            reportBuilder.addWebsiteLink();
            reportBuilder.close();

            reportBuilder.openReport(ShowPigActivity.this);
        }
    }

    /**
     * Builds the weight PDF: document, logo, metadata and title, then an optional photo and the
     * growth table of this pig's weighing events, then the footer, close and open. The growth
     * table columns are fixed here and passed with the weighings cursor and the pig model.
     */
    private void exportWeightReport() {
        Utils2.showToast("Generating report ....");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String settings_farm = preferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String settings_location = preferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        Cursor cursor = pigAdapter.getPig(pigUid);
        if (cursor != null) {
            PigModel pig = pigAdapter.buildModelInstance(cursor);
            Cursor weighingsCursor = EventAdapter.getInstance().getAllWeighedByPig(pigUid);
            weightReport = new PdfReportBuilder2(getApplicationContext());
            weightReport.setReportName(pig.getTagNo() + " (" + pig.getName() + ")");
            weightReport.generatePdf();
            weightReport.addLogo();
            weightReport.setDocumentInfo("Weight Report", "Weight Report", "Piggery Manager");
            weightReport.addTitle(settings_farm + "\n" + settings_location, "Weight Report  \nPig:  " + pig.getTagNo() + " (" + pig.getName() + ")", Utils2.getCurrentDateTime());
            if (!Utils2.isBlank(pig.getImage())) {
                try {
                    new ImageLoadTask("https://files.farm-app.example/" + pig.getImage(), new ImageLoadTask.Callback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                try {
                                    Image image = Image.getInstance(Utils2.bitmapToPng(bitmap));
                                    image.scaleToFit(300.0F, 300.0F / (image.getWidth() / image.getHeight()));
                                    image.setAlignment(Image.ALIGN_CENTER);

                                    weightReport.addImage(image);
                                    weightReport.addGrowthTable(new String[]{"Date", "Age", "Result", "Gain", "Days Passed", "Avg Daily Gain"}, weighingsCursor, pig);
                                    weightReport.addFooter();
                                    weightReport.closeDocument();
                                    weightReport.openReport(ShowPigActivity.this);
                                } catch (Exception e) {
                                    Log.e("addImage", e.toString());
                                    Utils2.showWarningToast("Could not generate report.");
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            weightReport.addNoInternetImage();
                            weightReport.addGrowthTable(new String[]{"Date", "Age", "Result", "Gain", "Days Passed", "Avg Daily Gain"}, weighingsCursor, pig);
                            weightReport.addFooter();
                            weightReport.closeDocument();
                            weightReport.openReport(ShowPigActivity.this);
                        }
                    }).execute();
                    // Returns so that the shared footer, close and open steps below do not run
                    // twice, because both callbacks already run them after the image arrives or
                    // fails.
                    return;
                } catch (Exception e) {
                    // If starting the image task throws, only the table is added here and the
                    // method falls through to the shared ending.
                    weightReport.addGrowthTable(new String[]{"Date", "Age", "Result", "Gain", "Days Passed", "Avg Daily Gain"}, weighingsCursor, pig);
                }
            } else {
                weightReport.addGrowthTable(new String[]{"Date", "Age", "Result", "Gain", "Days Passed", "Avg Daily Gain"}, weighingsCursor, pig);
            }
            // Shared ending for the path without a photo and for the exception path.
            weightReport.addFooter();
            weightReport.closeDocument();
            weightReport.openReport(ShowPigActivity.this);
        }
    }

    /**
     * Adds each section only when it has rows: events when dataLists is non-empty, offspring when
     * the cursor has at least one row. Four empty headings before each title act as vertical
     * spacing. The offspring cursor is closed at the end whether or not its table was added.
     */
    private void addEventsAndOffspring(PdfReportBuilder reportBuilder, List<Map<String, String>> dataLists, Cursor childrenCursor) {
        // Add Events
        if (dataLists.size() > 0) {
            reportBuilder.addHeading("");
            reportBuilder.addHeading("");
            reportBuilder.addHeading("");
            reportBuilder.addHeading("");
            reportBuilder.addHeading("Events");
            reportBuilder.addListTables(dataLists);
        }
        // Add Offspring
        if (childrenCursor.getCount() > 0) {
            reportBuilder.addHeading("");
            reportBuilder.addHeading("");
            reportBuilder.addHeading("");
            reportBuilder.addHeading("");
            reportBuilder.addHeading("Offspring");
            reportBuilder.addCursorTable(new String[]{"Tag", "Name", "Gender", "Stage", "D.O.B"}, childrenCursor);
        }
        Utils2.closeCursor(childrenCursor);
    }

    /**
     * Offers the stage choices for the pig's sex in a spinner. Save goes to changeStage, and
     * Cancel or a back press resets the selection through the cancel listener.
     */
    private void showChangeStageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // LayoutParam for set margin
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(50, 30, 50, 30);

        // Spinner elements
        final Spinner reasonSpinner = new Spinner(this);
        reasonSpinner.setLayoutParams(lp);
        reasonSpinner.setBackgroundResource(R.drawable.spinner_background);
        reasonSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, stageOptions(gender, stage)));
        // Preselects the current stage by matching the stored stage against the lowercased labels.
        // For a female with stage "gilt", the label "Gilt" at index 2 is selected. With no match,
        // index 0 is selected.
        reasonSpinner.setSelection(findItemPosition(reasonSpinner, stage));

        // Add spinner to the linear layout
        layout.addView(reasonSpinner);

        // Add the linear layout to alert dialog
        builder.setView(layout);

        builder.setTitle(getString(R.string.title_change_stage));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.save, (dialog, which) -> {
            changeStage(reasonSpinner, dialog, which);
        });
        builder.setNegativeButton(R.string.cancel_add, (dialog, which) -> {
            dismissStageDialog(dialog, which);
        });

        Dialog dialog = builder.create();
        // Buttons exist only once the dialog is shown, so they are styled from the show listener.
        dialog.setOnShowListener(dialogInterface -> styleStageDialog(dialogInterface));
        // Cancelling, including through the Cancel button, which calls cancel(), puts the spinner
        // back on the stored stage.
        dialog.setOnCancelListener(dialogInterface -> restoreStageSelection(reasonSpinner, dialogInterface));

        dialog.show();
    }

    /**
     * Both lists start with "Piglet" and hold four entries. changeStage saves the lowercased
     * label, so "Barrow/Stag" is stored as "barrow/stag".
     */
    private ArrayList<String> stageOptions(String sex, String stage) {
        ArrayList<String> options = new ArrayList<>();

        // A null sex throws here, so gender must already be loaded from the record.
        boolean isMale = sex.equals(Gender.MALE.name());

        // Populate the categories list
        options.add("Piglet");
        if (isMale) {
            options.add("Barrow/Stag");
            options.add("Weaner");
            options.add("Boar");
        } else {
            options.add("Weaner");
            options.add("Gilt");
            options.add("Sow");
        }

        return options;
    }

    /**
     * Males get the single option "Castrated". Any other sex gets the three female reproductive
     * statuses.
     */
    private ArrayList<String> statusOptions(String sex) {
        ArrayList<String> options = new ArrayList<>();

        boolean isMale = sex.equals(Gender.MALE.name());

        if (isMale) {
            options.add("Castrated");
        } else {
            options.add("Pregnant");
            options.add("Lactating");
            options.add("Non Lactating");
        }
        return options;
    }

    private void showChangeStatusDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // LayoutParam for set margin
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(50, 30, 50, 30);

        // Spinner elements
        final Spinner statusSpinner = new Spinner(this);
        statusSpinner.setLayoutParams(lp);
        statusSpinner.setBackgroundResource(R.drawable.spinner_background);
        statusSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, statusOptions(gender)));
        // The stored value "non_lactating" uses an underscore, but the lowercased spinner label is
        // "non lactating", so it is translated before the lookup. Other values are looked up as
        // stored.
        statusSpinner.setSelection(findItemPosition(statusSpinner, "non_lactating".equals(secondStage) ? "non lactating" : secondStage));

        // Hidden at first and made visible by the spinner listener below.
        final TextView pregnancyNote = new TextView(this);
        pregnancyNote.setLayoutParams(lp);
        pregnancyNote.setTextColor(getResources().getColor(R.color.theme_accent));
        pregnancyNote.setText(R.string.record_pregnancy_before_status);
        pregnancyNote.setVisibility(View.GONE);

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This local status shadows the field of the same name and holds the lowercased
                // spinner label.
                String status = statusSpinner.getSelectedItem().toString().toLowerCase();
                // The reminder shows only when "pregnant" is chosen and the pig is not already
                // stored as pregnant, so reopening the dialog for a pregnant sow keeps the
                // reminder hidden.
                if ("pregnant".equals(status) && !status.equals(secondStage)) {
                    pregnancyNote.setVisibility(View.VISIBLE);
                } else {
                    pregnancyNote.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Add spinner to the linear layout
        layout.addView(statusSpinner);
        layout.addView(pregnancyNote);

        // Add the linear layout to alert dialog
        builder.setView(layout);

        builder.setTitle(getString(R.string.action_change_status));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.save, (dialog, which) -> {
            changeStatus(statusSpinner, dialog, which);
        });
        builder.setNegativeButton(R.string.cancel_add, (dialog, which) -> {
            dismissStatusDialog(dialog, which);
        });

        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> styleStatusDialog(dialogInterface));
        dialog.setOnCancelListener(dialogInterface -> restoreStatusSelection(statusSpinner, dialogInterface));

        dialog.show();
    }

    /**
     * Collects an archive reason, a date, an optional sale amount and notes. The free-text reason
     * and the amount fields start hidden and appear based on the selected reason. Save goes to
     * archivePig, which validates the input and writes it.
     */
    private void showArchiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // LayoutParam for set margin
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(50, 30, 50, 30);

        // Fixed 150-pixel height for the single-value fields. The notes field uses the
        // wrap-content params with at least three lines instead.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                150);
        lp2.setMargins(50, 30, 50, 30);

        // Spinner elements
        final Spinner reasonSpinner = new Spinner(this);
        final EditText reason = new EditText(this);
        EditText date = new EditText(this);
        EditText notes = new EditText(this);
        final EditText soldAmount = new EditText(this);

        reasonSpinner.setLayoutParams(lp);
        reasonSpinner.setBackgroundResource(R.drawable.spinner_background);

        reason.setPadding(20, 20, 20, 20);
        date.setPadding(20, 20, 20, 20);
        notes.setPadding(20, 20, 20, 20);
        soldAmount.setPadding(20, 20, 20, 20);

        reason.setLayoutParams(lp2);
        reason.setBackgroundResource(R.drawable.my_edit_text);
        reason.setHint("Enter reason ... *");
        reason.setVisibility(View.GONE);

        soldAmount.setLayoutParams(lp2);
        soldAmount.setBackgroundResource(R.drawable.my_edit_text);
        soldAmount.setHint("Amount sold ...");
        soldAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        soldAmount.setVisibility(View.GONE);

        date.setLayoutParams(lp2);
        date.setBackgroundResource(R.drawable.my_edit_text);
        // Not focusable, so a tap runs the click listener that opens the date picker instead of
        // bringing up the keyboard.
        date.setFocusable(false);
        date.setHint("Date of event ... *");

        notes.setLayoutParams(lp);
        notes.setBackgroundResource(R.drawable.my_edit_text);
        notes.setHint("Notes ...");
        notes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        notes.setMinLines(3);

        // The picker writes the chosen day into the shared calendar and then formats it into this
        // field.
        DatePickerDialog.OnDateSetListener dnt = (datePicker, year, month, day) -> {
            applyPickedDate(date, datePicker, year, month, day);
        };

        date.setOnClickListener(v -> showDatePicker(ShowPigActivity.this, dnt, v));

        // Populate the archive reason list
        reasonSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, archiveReasons()));

        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selected = reasonSpinner.getSelectedItem().toString().toLowerCase();
                // "other" reveals the free-text reason field, and "sold" reveals the amount field.
                // Other reasons hide both fields.
                if (selected.equals("other")) {
                    reason.setVisibility(View.VISIBLE);
                } else {
                    reason.setVisibility(View.GONE);
                    if (selected.equals("sold")) {
                        soldAmount.setVisibility(View.VISIBLE);
                    } else {
                        soldAmount.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Add the views to the linear layout
        layout.addView(reasonSpinner);
        layout.addView(reason);
        layout.addView(date);
        layout.addView(soldAmount);
        layout.addView(notes);

        // Add the linear layout to alert dialog
        builder.setView(layout);

        builder.setTitle(getString(R.string.title_archive_pig));
        builder.setCancelable(true);
        // Validation happens in archivePig, which dismisses the dialog only after a successful
        // save.
        builder.setPositiveButton(R.string.archive, (dialog, which) -> {
            archivePig(reasonSpinner, date, notes, reason, soldAmount, dialog, which);
        });
        builder.setNegativeButton(R.string.cancel_add, (dialog, which) -> {
            dismissArchiveDialog(dialog, which);
        });

        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> styleArchiveDialog(dialogInterface));
        dialog.setOnCancelListener(dialogInterface -> restoreArchiveSelection(reasonSpinner, dialogInterface));

        dialog.show();
    }

    /**
     * Index 0 is a placeholder. archivePig rejects it by comparing its lowercased text, "- reason
     * for archiving -", so changing the wording here must be matched there.
     */
    private ArrayList<String> archiveReasons() {
        ArrayList<String> reasons = new ArrayList<>();

        reasons.add(0, "- Reason for archiving -");
        reasons.add("Lost");
        reasons.add("Dead");
        reasons.add("Sold");
        reasons.add("Other");

        return reasons;
    }

    private void showUnarchiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_unarchive_pig));
        builder.setMessage(getString(R.string.message_unarchive_pig));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.okay, (dialog, which) -> {
            unarchivePig(dialog, which);
        });
        builder.setNegativeButton(R.string.cancel_add, (dialog, which) -> {
            dismissUnarchiveDialog(dialog, which);
        });

        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> styleUnarchiveDialog(this, dialogInterface));

        dialog.show();
    }

    /**
     * Restores the pig to "active" and clears the three archive columns to empty strings.
     * sale_amount is not touched. The activity then restarts so the menu and fields reflect the
     * new status.
     */
    private void unarchivePig(DialogInterface dialog, int which) {
        // update database
        ContentValues values = new ContentValues();
        values.put("status", "active");
        values.put("delete_case", "");
        values.put("delete_date", "");
        values.put("delete_reason", "");

        pigAdapter.updateRecord(pigUid, values);

        // Give success feedback and reload activity
        Utils2.showSuccessToast(getString(R.string.title_updated));
        // finish() comes before startActivity, so the old screen does not stay on the back stack
        // under the reloaded one.
        finish();

        // Restart activity
        Intent intent = new Intent(this, ShowPigActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pigUid", pigUid);

        startActivity(intent);
    }

    /**
     * Reads the archive dialog's fields, builds the update values, validates, and hands the values
     * to updatePig only when the input is complete. The database changes nothing on a failed
     * validation.
     */
    private void archivePig(Spinner reasonSpinner, EditText date, EditText notes, EditText reason, EditText amountSold, DialogInterface dialog, int which) {
        String selectedReason = reasonSpinner.getSelectedItem().toString().toLowerCase();
        String pickedDate = date.getText().toString();
        String notesString = notes.getText().toString();
        String otherReason = reason.getText().toString();
        String saleAmount = amountSold.getText().toString();

        // With "other" selected, the typed reason is stored as the case. Otherwise the lowercased
        // spinner label, such as "dead", is stored.
        String reasonOrOther = "other".equals(selectedReason) ? otherReason : selectedReason;

        // update database
        ContentValues values = new ContentValues();
        values.put("status", "archived");
        values.put("delete_date", pickedDate);
        // delete_reason receives the free-text notes, and delete_case receives the reason chosen
        // above.
        values.put("delete_reason", notesString);
        // sale_amount is written only for a sale with a non-blank amount. The field accepts
        // decimal numbers, and parseDouble throws NumberFormatException on text it cannot parse.
        if ("sold".equals(selectedReason) && !Utils2.isBlank(saleAmount)) {
            values.put("sale_amount", Double.parseDouble(saleAmount));
        }
        values.put("delete_case", reasonOrOther);

        // Alert user if no date is specified or first option is selected
        if (selectedReason.equals("- reason for archiving -") || "".equals(pickedDate)) {
            Utils2.showWarningToast("Please fill date and reason!");
        } else if (selectedReason.equals("other")) {
            // do not proceed
            if (Utils2.isBlank(otherReason)) {
                Utils2.showWarningToast("No reason specified. Pig not archived!");
            } else {
                // Archive pig
                updatePig(values, reasonOrOther, saleAmount, pickedDate, notesString);
                dialog.dismiss();
            }
        } else {
            if (selectedReason.equals("sold") && Utils2.isBlank(saleAmount)) {
                // A blank sale amount becomes "0", so the income written by updatePig records 0.0.
                // sale_amount itself was not put into the values in that case.
                saleAmount = "0";
            }
            // Archive pig
            updatePig(values, reasonOrOther, saleAmount, pickedDate, notesString);
            dialog.dismiss();
        }
    }

    /**
     * Writes the archive values. For a sale it then records income: the pig's existing income row
     * is updated if one is found, or a new one is added. Finally it restarts the activity with the
     * same uid.
     */
    private void updatePig(ContentValues values, String selectedReason, String saleAmount, String pickedDate, String notesString) {
        pigAdapter.updateRecord(pigUid, values);
        if ("sold".equals(selectedReason)) {
            // Add to income
            Cursor incomeCursor = incomeAdapter.getIncomeForPig(pigUid);
            if (incomeCursor != null) {
                // Reads uid from the cursor's current row without moving it, so only that row's
                // income record is updated.
                String incomeUid = incomeCursor.getString(incomeCursor.getColumnIndexOrThrow("uid"));
                ContentValues incomeValues = new ContentValues();
                incomeValues.put("pig_id", pigUid);
                incomeValues.put("date", pickedDate);
                // saleAmount arrives as "0" when left blank for a sale, so this parse gets a
                // number on the sold path.
                incomeValues.put("amount", Double.parseDouble(saleAmount));
                incomeValues.put("notes", notesString);
                incomeAdapter.updateRecord(incomeUid, incomeValues);
            } else {
                addSoldIncome(saleAmount, pickedDate, notesString);
            }
            Utils2.closeCursor(incomeCursor);
        }

        // Give success feedback and reload activity
        Utils2.showSuccessToast(getString(R.string.title_updated));
        // Same finish-then-restart reload as in unarchivePig, so onCreate reads the archived
        // status and the menu switches to unarchive.
        finish();

        // Restart activity
        Intent intent = new Intent(ShowPigActivity.this, ShowPigActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pigUid", pigUid);

        startActivity(intent);
    }

    /**
     * Confirmation dialog. Delete calls deletePig, and Cancel only closes the dialog.
     */
    private void showDeleteDialog() {
        final Context context = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_delete_pig));
        builder.setMessage(getString(R.string.message_delete_pig));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.delete, (dialog, which) -> {
            deletePig(context, dialog, which);
        });
        builder.setNegativeButton(R.string.cancel_add, (dialog, which) -> {
            dismissDeleteDialog(dialog, which);
        });

        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> styleDeleteDialog(context, dialogInterface));

        dialog.show();
    }

    /**
     * A pig already known to the server (isNotNew) needs the delete-records permission and a
     * successful API call before the local rows go. A pig that is not yet on the server is removed
     * locally at once with no permission check.
     */
    private void deletePig(Context context, DialogInterface dialog, int which) {
        if (pigAdapter.isNotNew(pigUid)) {
            if (WalletApplication.hasPermission(WalletApplication.deleteRecordsPermission)) {
                // The progress dialog is created inline and stored in the field so the
                // asynchronous callbacks can dismiss it.
                Utils2.showProgressDialog("Deleting record ...", progressDialog = new ProgressDialog(this));

                ApiClient.getInstance()
                        .getService()
                        .deletePig(
                                WalletApplication.getAuthToken(),
                                pigUid
                        ).enqueue(new ApiCallback<ApiResponse>(this) {
                            @Override
                            public void onSuccess(ApiResponse response) {
                                try {

                                    // Events and income rows for the pig are removed before the
                                    // pig row itself.
                                    EventAdapter.getInstance().deleteAllForPig(pigUid);
                                    IncomeAdapter.getInstance().deleteAllForPig(pigUid);
                                    pigAdapter.deleteRecord(pigUid);

                                    Utils2.showSuccessToast(context.getString(R.string.title_deleted));
                                    Utils2.dismissDialog(progressDialog);

                                    finish();
                                } catch (Exception e) {
                                    Utils2.dismissDialog(progressDialog);
                                    // On a local failure after the server delete succeeded, the
                                    // exception is reported to Crashlytics and the screen stays
                                    // open.
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                Utils2.dismissDialog(progressDialog);
                                // Server errors leave all local data in place and show the message
                                // returned by the callback.
                                Utils2.showWarningToast(msg);
                            }
                        });
            } else {
                Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.deleteRecordsPermission + getString(R.string.ask_farm_owner));
            }
        } else {
            EventAdapter.getInstance().deleteAllForPig(pigUid);
            IncomeAdapter.getInstance().deleteAllForPig(pigUid);
            pigAdapter.deleteRecord(pigUid);

            finish();
            Utils2.showSuccessToast(context.getString(R.string.title_deleted));
        }
    }

    /**
     * Saves the chosen reproductive status into second_stage, then restarts the activity. "non
     * lactating" is stored as "non_lactating", the form that showChangeStatusDialog translates
     * back when preselecting.
     */
    private void changeStatus(Spinner statusSpinner, DialogInterface dialog, int which) {
        String status = statusSpinner.getSelectedItem().toString().toLowerCase();
        if ("non lactating".equals(status)) {
            status = "non_lactating";
        }
        // The spinner value is compared with the pig's secondStage. When the two are equal
        // the method returns without saving.
        if (status.equals(secondStage)) {
            // return don't proceed
            return;
        }

        // Update status value
        ContentValues values = new ContentValues();
        // Only second_stage is written. status, which controls archiving, is not changed by this
        // dialog.
        values.put("second_stage", status);

        // Update database
        pigAdapter.updateRecord(pigUid, values);

        dialog.dismiss();
        // Inform user of successful update
        Utils2.showSuccessToast(getString(R.string.title_updated));
        finish();

        Intent intent = new Intent(ShowPigActivity.this, ShowPigActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pigUid", pigUid);

        startActivity(intent);
    }

    /**
     * Saves the lowercased stage label, for example "Weaner" as "weaner". If it equals the stored
     * stage, the method returns before any write or restart.
     */
    private void changeStage(Spinner categoriesSpinner, DialogInterface dialog, int which) {
        String stage = categoriesSpinner.getSelectedItem().toString().toLowerCase();
        if (stage.equals(this.stage)) {
            // return don't proceed
            return;
        }

        // Update stage value
        ContentValues values = new ContentValues();
        values.put("stage", stage);

        // Update database
        pigAdapter.updateRecord(pigUid, values);

        dialog.dismiss();
        // Inform user of successful update
        Utils2.showSuccessToast(getString(R.string.title_updated));
        finish();

        Intent intent = new Intent(ShowPigActivity.this, ShowPigActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pigUid", pigUid);

        startActivity(intent);
    }

    /**
     * cancel() rather than dismiss() so the dialog's cancel listener runs and resets the spinner
     * selection.
     */
    private static void dismissStageDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Red negative and neutral positive buttons with white, mixed-case text. getButton returns the
     * buttons only after the dialog is shown, which is why this runs from the show listener.
     */
    private void styleStageDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setBackgroundColor(this.getResources().getColor(R.color.danger_button_color));
        positiveButton.setBackgroundColor(this.getResources().getColor(R.color.neutral_button_color));

        negativeButton.setTextColor(this.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(this.getResources().getColor(R.color.bpWhite));

        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);

        negativeButton.setLayoutParams(layoutParams);
    }

    private static void dismissStatusDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Uses the same colour scheme and margins as the stage dialog.
     */
    private void styleStatusDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setBackgroundColor(this.getResources().getColor(R.color.danger_button_color));
        positiveButton.setBackgroundColor(this.getResources().getColor(R.color.neutral_button_color));

        negativeButton.setTextColor(this.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(this.getResources().getColor(R.color.bpWhite));

        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);

        negativeButton.setLayoutParams(layoutParams);
    }

    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Static and given a Context. The positive Delete button uses the delete colour, and the
     * negative button uses the danger colour.
     */
    private static void styleDeleteDialog(Context context, DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        positiveButton.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));

        negativeButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);

        negativeButton.setLayoutParams(layoutParams);
    }

    private static void dismissArchiveDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The colours are swapped compared with the stage dialog: Archive, the positive button, is
     * red, and Cancel is neutral.
     */
    private void styleArchiveDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setBackgroundColor(this.getResources().getColor(R.color.neutral_button_color));
        positiveButton.setBackgroundColor(this.getResources().getColor(R.color.danger_button_color));

        negativeButton.setTextColor(this.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(this.getResources().getColor(R.color.bpWhite));

        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);

        negativeButton.setLayoutParams(layoutParams);
    }

    private static void dismissUnarchiveDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Same scheme as the stage dialog, applied through the passed Context.
     */
    private static void styleUnarchiveDialog(Context context, DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        positiveButton.setBackgroundColor(context.getResources().getColor(R.color.neutral_button_color));

        negativeButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);

        negativeButton.setLayoutParams(layoutParams);
    }

    /**
     * Returns the index of the item whose lowercased label equals searchLabel. If several items
     * match, the last one wins, and if none match, or searchLabel is null, it returns 0.
     */
    private int findItemPosition(Spinner spinner, String searchLabel) {
        int position = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            String item = spinner.getItemAtPosition(i).toString().toLowerCase();
            // searchLabel is not lowercased, so callers must pass lowercase text. "Sow" would
            // match nothing, while "sow" matches.
            if (item.equals(searchLabel)) {
                position = i;
            }
        }

        return position;
    }

    /**
     * Adds a new PIG income for a sale with no existing income record. It is marked NOT_SYNCED,
     * has an empty receipt number and name, and belongs to the active farm. The pig model is
     * attached from a fresh query.
     */
    private void addSoldIncome(String amount, String date, String notes) {
        //Add income
        IncomeModel income = new IncomeModel();
        Cursor cursor = pigAdapter.getPig(pigUid);
        income.setPig(pigAdapter.buildModelInstance(cursor));

        income.setType("PIG");
        income.setDate(date);
        income.setAmount(Double.parseDouble(amount));
        income.setSyncStatus(SyncStatus.NOT_SYNCED.name());
        income.setReceiptNo("");

        income.setName("");
        income.setNotes(notes);
        income.setFarmId(ActiveFarm.getId());

        incomeAdapter.addRecord(income, DatabaseAdapter.UpdateMethod.insert);
        Utils2.closeCursor(cursor);
    }

    /**
     * Builds the ordered label-to-value rows for the General Details table. The LinkedHashMap
     * keeps insertion order, so the PDF rows follow the order of these puts.
     */
    private Map<String, String> buildPigDetails(PigModel pig) {
        Map<String, String> details = new LinkedHashMap<>();

        details.put(getString(R.string.label_tag_no), "" + pig.getTagNo());
        details.put(getString(R.string.label_name), "" + pig.getName());
        details.put(getString(R.string.label_litter_no), "" + pig.getLitterNo());
        details.put(getString(R.string.label_dob), "" + Utils2.formatDateLong(pig.getDateOfBirth()));
        // Add age
        if ("active".equals(pig.getStatus())) {
            // Age is shown only for active pigs.
            details.put(getString(R.string.label_age), "" + Utils2.describeAgeSince(pig.getDateOfBirth()));
        }
        // Capitalizes the first letter and lowercases the rest, so "FEMALE" becomes "Female". An
        // empty gender or stage would make substring throw.
        details.put(getString(R.string.label_gender), pig.getGender().substring(0, 1).toUpperCase() + pig.getGender().substring(1).toLowerCase());
        // A stored weight of 0 is shown as "N/A".
        details.put(getString(R.string.label_weight), "" + ((pig.getWeight() == 0) ? "N/A" : ("" + pig.getWeight())));
        details.put(getString(R.string.label_stage), pig.getStage().substring(0, 1).toUpperCase() + pig.getStage().substring(1).toLowerCase());
        // Add status for appropriate sex and stage
        if (pig.getGender().equals("FEMALE") && (pig.getStage().equals("sow") || pig.getStage().equals("gilt") || pig.getSecondStage().equals("pregnant"))) {
            details.put(getString(R.string.label_status), "" + pig.getSecondStage().replaceAll("_", " "));
        }
        // Add breed
        if (pig.getBreed() != null && !pig.getBreed().getUid().equals("default")) {
            details.put(getString(R.string.label_breed), "" + pig.getBreed().getName());
        }

        String archived = "archived".equals(pig.getStatus()) ? "Yes" : "No";

        details.put(getString(R.string.label_farm_entry_date), "" + Utils2.formatDateLong(pig.getFarmEntryDate()));
        details.put(getString(R.string.label_source), "" + sourceLabel(pig));
        details.put(getString(R.string.label_sire), "" + pig.getMotherTag());
        details.put(getString(R.string.label_father), "" + pig.getFatherTag());
        details.put(getString(R.string.card_notes), "" + pig.getNotes());
        details.put(getString(R.string.archived), "" + archived);

        // Archive date, reason and notes appear only for archived pigs. The sale amount appears
        // only when the archive case is "sold".
        if ("Yes".equals(archived)) {
            details.put(getString(R.string.label_archive_date), "" + Utils2.formatDateShort(pig.getDeleteDate()));
            details.put(getString(R.string.archive_reason), "" + pig.getDeleteCase());
            if ("sold".equals(pig.getDeleteCase())) {
                details.put(getString(R.string.archive_amount), "" + Utils2.formatCurrency(pig.getSaleAmount()));
            }
            details.put(getString(R.string.archive_notes_pdf), pig.getDeleteReason());
        }

        return details;
    }

    /**
     * Turns each of the pig's events into an ordered row map for the Events table. Type, date and
     * notes are added for every event, and type-specific fields are added in between.
     */
    private List<Map<String, String>> buildEventRows(PigModel pig) {
        List<Map<String, String>> dataLists = new ArrayList<>();
        EventAdapter eventAdapter = EventAdapter.getInstance();
        Cursor cursor = eventAdapter.getAllByPig(pig.getUid());
        while (cursor.moveToNext()) {
            EventModel event = eventAdapter.buildModelInstance(cursor);
            // An OTHER event is labelled with its own name. Any other type goes through
            // EventType.valueOf, which throws IllegalArgumentException for a type string that is
            // not an enum constant.
            Map<String, String> rowMap = new LinkedHashMap<>();
            // Add event type
            rowMap.put(getString(R.string.label_event_type), "OTHER".equals(event.getType()) ? event.getName() : EventType.valueOf(event.getType()).toString());
            // Add event date
            rowMap.put(getString(R.string.label_date), Utils2.formatDateLong(event.getDate()));
            // Add details appropriate for event
            switch (event.getType()) {
                // The birth row lists kid tag, kid total, father tag and litter number.
                case "GIVES_BIRTH":
                    // Add kid No
                    rowMap.put(getString(R.string.card_kid_tag_no), "" + event.getCalfTagNo());
                    // Add kid total
                    rowMap.put(getString(R.string.card_kids_total), "" + event.getKidsTotal());
                    // Add father No
                    rowMap.put(getString(R.string.card_father_tag), event.getFatherTag());
                    // Add litter No
                    rowMap.put(getString(R.string.card_litter_no), event.getLitterNo());
                    break;
                case "TREATED":
                    // Add symptoms
                    rowMap.put(getString(R.string.card_symptoms), event.getSymptoms());
                    // Add diagnosis
                    rowMap.put(getString(R.string.card_diagnosis), event.getDiagnosis());
                    // Add treated by
                    rowMap.put(getString(R.string.card_treated_by), event.getTreatedBy());
                    break;
                case "WEIGHED":
                    // Add result
                    rowMap.put(getString(R.string.card_weighed_result), "" + event.getWeighedResult());
                    break;
                // DEWORMING falls through to VACCINATED, so both show the vaccination name.
                case "DEWORMING":
                case "VACCINATED":
                    // Add vaccination name
                    rowMap.put(getString(R.string.card_vaccination_name), "" + event.getVaccination());
                    break;
                case "PREGNANT":
                    // Add service date
                    rowMap.put(getString(R.string.card_service_date), Utils2.formatDateShort(event.getServiceDate()));
                    // Add delivery date
                    rowMap.put(getString(R.string.card_delivery_date), Utils2.formatDateShort(event.getDeliveryDate()));
                    // Add father No
                    rowMap.put(getString(R.string.card_father_tag), event.getFatherTag());
                    break;
                // When no return date is stored, the row shows a date computed by Utils2 from the
                // event date instead.
                case "INSEMINATED":
                    // Add semen
                    rowMap.put(getString(R.string.card_semen), event.getSemen());
                    // Add technician
                    rowMap.put(getString(R.string.card_technician), event.getTechnicianName());
                    // Add next test date if there is any
                    rowMap.put(getString(R.string.card_return_date), Utils2.formatDateShort(Utils2.isBlank(event.getReturnDate()) ? Utils2.getDateAfterDefaultDays(event.getDate()) : event.getReturnDate()));
                    break;
            }
            // Add notes
            rowMap.put(getString(R.string.card_notes), event.getNotes());
            // Add event to data lists
            dataLists.add(rowMap);
        }
        // Closed after the loop has read every row.
        Utils2.closeCursor(cursor);

        return dataLists;
    }

    /**
     * DatePicker and Calendar both count months from 0, so picking day 5 of month index 2 writes
     * "-03-05" as the month and day in the field.
     */
    private void applyPickedDate(EditText date, DatePicker datePicker, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        resetDateField(date);
    }

    /**
     * Formats with Locale.US so the yyyy-MM-dd digits do not change with the device locale. The
     * calendar is then set back to now, so the next picker opens on today.
     */
    private void resetDateField(EditText date) {
        // now set the date on the edittext
        date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
        date.setError(null);

        // Reset calender
        calendar.setTime(new Date());
    }

    private void restoreArchiveSelection(Spinner reasonSpinner, DialogInterface dialog) {
        reasonSpinner.setSelection(findItemPosition(reasonSpinner, this.stage));
    }

    /**
     * Puts the stage spinner back on the stored stage, or on index 0 when no label matches.
     */
    private void restoreStageSelection(Spinner categoriesSpinner, DialogInterface dialog) {
        categoriesSpinner.setSelection(findItemPosition(categoriesSpinner, this.stage));
    }

    private void restoreStatusSelection(Spinner statusSpinner, DialogInterface dialog) {
        statusSpinner.setSelection(findItemPosition(statusSpinner, this.stage));
    }

    /**
     * Opens at the shared calendar's date, which resetDateField keeps at today. The maximum date
     * is set to now, so future days cannot be chosen.
     */
    private void showDatePicker(Context context, DatePickerDialog.OnDateSetListener dnt, View v) {
        // date picker dialog
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                DatePickerDialog.THEME_HOLO_LIGHT,
                dnt,
                year, month, day);
        Date date = new Date();
        datePickerDialog.getDatePicker().setMaxDate(date.getTime());

        datePickerDialog.show();
    }

    /**
     * Uses request code 200, the same code onRequestPermissionsResult handles, so granting either
     * permission resumes the export.
     */
    private void requestStoragePermissions(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                200);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Confirms the pig exists and then opens CreateEventActivity in insert-or-edit mode for this
     * uid. The cursor only checks existence and is closed before the new screen starts.
     */
    public void openNewEvent() {
        String intentPigUid = getIntent().getStringExtra("pigUid");

        Cursor cursor = PigAdapter.getInstance().getPig(intentPigUid);
        if (cursor == null) {
            Utils2.showWarningToast(getString(R.string.pig_doesnt_exist));
        } else {
            Intent intent = new Intent(this, CreateEventActivity.class);
            intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pigUid", intentPigUid);

            Utils2.closeCursor(cursor);
            startActivity(intent);
        }
    }
}
