/*
 * Drives the report screens through Robolectric and checks the PDFs their print menu writes.
 * FakeMediaStore is registered under the MediaStore authority, so each export's insert is recorded
 * and answered with REPORT_URI. The bytes written to that URI are captured by an output stream
 * registered on the shadow content resolver. export prints one screen and reads the PDF back as
 * text with iText. The tests cover exports of seeded pigs, events and feed, a MediaStore that
 * answers inserts with null, and a permission result granting only read storage. The fake's fields
 * are static, so a test that sets unavailable must reset it.
 */
package app.report2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.reports.BalanceSheetActivity;
import com.zallevex.piggery_manager.ui.reports.EventsReportActivity;
import com.zallevex.piggery_manager.ui.reports.FeedsReportActivity;
import com.zallevex.piggery_manager.ui.reports.InseminationInsightsActivity;
import com.zallevex.piggery_manager.ui.reports.PigReportActivity;
import com.zallevex.piggery_manager.ui.reports.PregnancyReportActivity;
import com.zallevex.piggery_manager.ui.reports.TransactionsReportActivity;
import com.zallevex.piggery_manager.ui.reports.WeightReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

import app.util.Utils2;
import model.EventModel;
import model.Feed;
import model.FeedNameModel;
import model.PigModel;

/**
 * The report PDFs no screen test prints (herd, pregnancy, feeds, breeding insights), each exported
 * from its report screen into Download/Piggery_Manager and handed to a PDF viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReportsTest {

    /**
     * Every successful insert is answered with this URI, so the output stream registered for it
     * receives whatever PDF the screen writes.
     */
    private static final Uri REPORT_URI = Uri.parse("content://media/external/downloads/7");

    /** Stands in for the MediaStore provider: keeps the inserted values and names the new entry. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Copy of the latest insert's values, which export reads to check the folder and file
         * name.
         */
        static ContentValues inserted;
        /** Set to answer inserts with null, as a MediaStore with no storage does. */
        static boolean unavailable;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copied so that later changes the caller makes to its own ContentValues cannot alter
            // what the test reads.
            inserted = new ContentValues(values);
            return unavailable ? null : REPORT_URI;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void reportScreensExportTheirRecords() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the screens' Downloads inserts to
        // FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        WalletApplication.setOnetimePurchase(true);
        PigModel sow = pig("S-41");
        // Marks the sow pregnant and dates her insemination 14 days back. The pregnancy report
        // must then print the date 100 days ahead, which is 114 days after that insemination.
        ContentValues pregnant = new ContentValues();
        pregnant.put("second_stage", "pregnant");
        PigAdapter.getInstance().updateRecord(sow.getUid(), pregnant);
        event(sow, "INSEMINATED", daysFromToday(-14));
        // The gilt is dry and was inseminated 20 days ago. Both the herd report and the breeding
        // report are expected to list her tag G-7.
        PigModel gilt = pig("G-7");
        ContentValues dry = new ContentValues();
        dry.put("second_stage", "non_lactating");
        PigAdapter.getInstance().updateRecord(gilt.getUid(), dry);
        event(gilt, "INSEMINATED", daysFromToday(-20));
        FeedNameModel maize = new FeedNameModel();
        maize.setName("Maize bran");
        FeedNameAdapter.getInstance().addRecord(maize, DatabaseAdapter.UpdateMethod.insert);
        // One feed entry dated today, so the feeds report has a named row to print.
        Feed feed = new Feed();
        feed.setFeedName(maize);
        feed.setQuantity(50);
        feed.setPrice(100);
        feed.setDate(daysFromToday(0));
        feed.setDescription("");
        FeedAdapter.getInstance().addRecord(feed, DatabaseAdapter.UpdateMethod.insert);

        // Each export is checked for one string that the seeded records must produce, along with
        // the file-name prefix it expects.
        assertTrue(export(PigReportActivity.class, "Pig_Report_").contains("G-7"));
        assertTrue(export(PregnancyReportActivity.class, "Pregnancy_Report_")
                .contains(Utils2.formatDateShort(daysFromToday(100))));
        assertTrue(export(FeedsReportActivity.class, "Feeds_Report_").contains("Maize bran"));
        assertTrue(export(InseminationInsightsActivity.class, "Breeding_Report_").contains("G-7"));
    }

    @Test
    public void reportsWithNoDownloadsEntryOpenNothing() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        WalletApplication.setOnetimePurchase(true);
        // Makes every insert return null. It is reset in finally, so an assertion failure cannot
        // leave the flag set for later tests.
        FakeMediaStore.unavailable = true;
        try {
            for (Class<? extends Activity> screen : java.util.List.of(InseminationInsightsActivity.class,
                    FeedsReportActivity.class, EventsReportActivity.class, WeightReportActivity.class,
                    PigReportActivity.class, PregnancyReportActivity.class, TransactionsReportActivity.class)) {
                // setup() takes the screen to resumed, and idling runs its posted loading before
                // the menu click.
                Activity report = Robolectric.buildActivity(screen).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf(report).clickMenuItem(R.id.print_pdf);
                shadowOf(Looper.getMainLooper()).idle();
                // With no Downloads entry, no viewer may be started; the class name labels the
                // failing screen.
                assertNull(screen.getSimpleName(), shadowOf(report).getNextStartedActivity());
            }
        } finally {
            FakeMediaStore.unavailable = false;
        }
    }

    @Test
    public void oneGrantedStoragePermissionIsEnoughToPrint() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        WalletApplication.setOnetimePurchase(true);
        for (Class<? extends Activity> screen : java.util.List.of(InseminationInsightsActivity.class,
                EventsReportActivity.class, WeightReportActivity.class, PigReportActivity.class,
                FeedsReportActivity.class, TransactionsReportActivity.class, PregnancyReportActivity.class,
                BalanceSheetActivity.class)) {
            // A fresh stream is registered before each screen is built, so every print has a
            // target for REPORT_URI.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerOutputStream(REPORT_URI, new ByteArrayOutputStream());
            Activity report = Robolectric.buildActivity(screen).setup().get();
            // As on Android 11 and 12, where the write permission is denied once read is granted.
            report.onRequestPermissionsResult(200,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
            // Runs the work queued by the permission result, including the print.
            shadowOf(Looper.getMainLooper()).idle();
            // The screen must neither close itself nor skip printing. A started activity shows the
            // PDF was handed on even though write permission was denied.
            assertFalse(screen.getSimpleName(), report.isFinishing());
            assertNotNull(screen.getSimpleName(), shadowOf(report).getNextStartedActivity());
        }
    }

    /** Prints the screen's report and returns the text of the PDF it opened. */
    private static String export(Class<? extends Activity> screen, String namePrefix) throws Exception {
        // Collects the bytes the screen writes to REPORT_URI, which PdfReader later parses.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(REPORT_URI, written);
        Activity report = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(report).clickMenuItem(R.id.print_pdf);
        shadowOf(Looper.getMainLooper()).idle();

        // The entry must go to the Piggery_Manager folder under Downloads, i.e. the relative path
        // "Download/Piggery_Manager".
        assertEquals(Environment.DIRECTORY_DOWNLOADS + File.separator + "Piggery_Manager",
                FakeMediaStore.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(FakeMediaStore.inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith(namePrefix));
        assertNotNull("no PDF opened", shadowOf(report).getNextStartedActivity());
        PdfReader reader = new PdfReader(written.toByteArray());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, so the loop runs through getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /**
     * Dates are relative to today, so intervals such as an insemination 14 days back hold whenever
     * the test runs. For example, -14 gives the date two weeks ago in Utils2.formatDate's format.
     */
    private static String daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return Utils2.formatDate(calendar.getTime());
    }

    /**
     * Builds a female, active sow with the given tag and inserts it at once, so callers can update
     * it and attach events to it.
     */
    private static PigModel pig(String tag) {
        PigModel pig = new PigModel();
        pig.setTagNo(tag);
        pig.setName("");
        pig.setGender("FEMALE");
        pig.setDateOfBirth("2023-01-10");
        pig.setFarmEntryDate("2023-01-10");
        pig.setAddCase("BORN");
        pig.setStatus("active");
        pig.setStage("sow");
        pig.setNotes("");
        pig.setLitterNo("");
        PigAdapter.getInstance().addRecord(pig, DatabaseAdapter.UpdateMethod.insert);
        return pig;
    }

    /**
     * Inserts one event of the given type and date for the pig. The reports read it back from the
     * database.
     */
    private static void event(PigModel pig, String type, String date) {
        EventModel event = new EventModel();
        event.setPig(pig);
        event.setType(type);
        event.setDate(date);
        event.setNotes("");
        EventAdapter.getInstance().addRecord(event, DatabaseAdapter.UpdateMethod.insert);
    }
}
