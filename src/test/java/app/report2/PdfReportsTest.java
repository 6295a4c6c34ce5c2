package app.report2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ByteArrayOutputStream;

import enums.SyncStatus;
import model.Expense;
import model.IncomeModel;

/**
 * The transactions PDF (TransactionsReportActivity's export): records added to the database come
 * out in the PDF it writes to Download/Piggery_Manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReportsTest {

    private static final Uri REPORT_URI = Uri.parse("content://media/external/downloads/7");

    /** Stands in for the MediaStore provider: keeps the inserted values and names the new entry. */
    public static class FakeMediaStore extends ContentProvider {
        static ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = new ContentValues(values);
            return REPORT_URI;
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
    public void transactionsReportHoldsTheRecordsAdded() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(REPORT_URI, written);

        IncomeModel income = new IncomeModel();
        income.setName("Sold manure");
        income.setType("OTHER");
        income.setAmount(1500);
        income.setDate("2024-03-05");
        income.setNotes("forty bags");
        income.setReceiptNo("");
        income.setSyncStatus(SyncStatus.NOT_SYNCED.name());
        IncomeAdapter.getInstance().addRecord(income, DatabaseAdapter.UpdateMethod.insert);
        Expense expense = new Expense();
        expense.setName("Vet visit");
        expense.setType("OTHER");
        expense.setAmount(250.75);
        expense.setDate("2024-03-07");
        expense.setNotes("deworming");
        expense.setReceiptNo("");
        expense.setSyncStatus(SyncStatus.NOT_SYNCED.name());
        ExpenseAdapter.getInstance().addRecord(expense, DatabaseAdapter.UpdateMethod.insert);

        // the same calls as TransactionsReportActivity's export for the whole period
        PdfReportGenerator3 report = new PdfReportGenerator3(RuntimeEnvironment.getApplication());
        report.generateReport();
        report.addTitle("Green Farm\nNakuru", "Transactions Report", "March 2024");
        report.addIncomeTable(new String[]{"Date", "Source", "Amount", "Notes"},
                IncomeAdapter.getInstance().fetchIncomeByPeriod(null, null));
        report.endDocument();
        report.addExpenseTable(new String[]{"Date", "Name", "Amount", "Notes"},
                ExpenseAdapter.getInstance().fetchExpensesByPeriod(null, null));
        report.addWebsiteFooter();
        report.closeDocument();

        ContentValues values = FakeMediaStore.inserted;
        assertNotNull(values);
        assertEquals(Environment.DIRECTORY_DOWNLOADS + File.separator + "Piggery_Manager",
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Transactions_Report_"));

        PdfReader reader = new PdfReader(written.toByteArray());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        String pdf = text.toString();
        for (String expected : new String[]{"Green Farm", "Income Records", "Sold manure", "2024-03-05",
                "1,500.00", "forty bags", "Expense Records", "Vet visit", "250.75", "deworming", "Net:"}) {
            assertTrue(expected + " missing from:\n" + pdf, pdf.contains(expected));
        }
    }
}
