/*
 * Robolectric tests that drive the income and expense screens the way a user would. They fill the
 * create forms, save them through the menu, check the rows each list tab shows and the text of the
 * PDF it prints, and check the records the adapters hold afterwards. Each list is opened through
 * openTransactions and read through list, which waits for the expected row count and then lays the
 * RecyclerView out so its rows exist as child views. Every test runs with the spinner-selection
 * property that the before and after methods set and clear around it.
 */
package com.zallevex.piggery_manager.ui.transactions;

import static com.zallevex.piggery_manager.ui.feeds.FeedScreensTest.waitUntil;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.addPig;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.clickPositive;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.follow;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.idle;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.latestDialog;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.select;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.toastText;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.ui.pig.ShowPigActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.report2.PdfReportsTest;

@RunWith(RobolectricTestRunner.class)
public class TransactionScreensTest {

    /**
     * Android reports a spinner selection from its layout pass, and only when it changes.
     * Robolectric's default reports every setSelection call at once, which would make the forms'
     * edit mode (it selects the stored type from its own selection listener) call itself without
     * end.
     */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Clearing it after each test gives any later test class in the same JVM Robolectric's
        // default spinner behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Formatted once, with a fixed pattern and the US locale so the digits stay ASCII. Every form
     * in these tests is dated with this value.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    final Context APP = RuntimeEnvironment.getApplication();

    /**
     * Tab 0 is the income list and tab 1 the expense list, as the tests pair them with
     * IncomeFragment and ExpenseFragment. setup() takes the activity through create, start and
     * resume, and idle() then runs the work queued by the tab switch.
     */
    static TransactionsListActivity openTransactions(int tab) {
        TransactionsListActivity transactions = Robolectric.buildActivity(TransactionsListActivity.class).setup().get();
        transactions.tabLayout.getTabAt(tab).select();
        idle();
        return transactions;
    }

    /** The list of a tab once it shows the expected number of rows. */
    static RecyclerView list(TransactionsListActivity transactions, Class<? extends Fragment> type, int expectedRows) {
        // The first fragment of the asked type is used. If none is attached, the test fails with
        // an AssertionError naming the type.
        for (Fragment fragment : transactions.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                RecyclerView rows = fragment.getView().findViewById(R.id.item_recycler_view);
                waitUntil(() -> rows.getAdapter().getItemCount() == expectedRows);
                // Measuring and laying out in a fixed 1000 by 2000 box makes the RecyclerView
                // create its row views. Without this, getChildAt and
                // findViewHolderForAdapterPosition return null.
                rows.measure(0, 0);
                rows.layout(0, 0, 1000, 2000);
                return rows;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String rowText(RecyclerView rows, int position) {
        // Position is a child index. It matches the adapter position here because the list was
        // just laid out from its top. The result is the primary text, a space, then the amount.
        return ((TextView) rows.getChildAt(position).findViewById(R.id.primary_text)).getText() + " "
                + ((TextView) rows.getChildAt(position).findViewById(R.id.amount)).getText();
    }

    /** Opens the expense form from the Expenses tab's button. */
    static CreateExpenseFragment newExpenseForm(String type) {
        TransactionsListActivity transactions = openTransactions(1);
        transactions.fabNew.performClick();
        CreateExpenseActivity host = follow(transactions, CreateExpenseActivity.class);
        CreateExpenseFragment form = (CreateExpenseFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The chosen type decides which fields the form uses: the feeds test fills feedNameSpinner
        // and quantity after choosing the feeds type.
        select(form.incomeType, type);
        form.date.setText(TODAY);
        return form;
    }

    /** Opens the expense form and adds the category "Vet" from it. */
    private CreateExpenseFragment newVetExpenseForm() {
        CreateExpenseFragment form = newExpenseForm(APP.getString(R.string.category_expense));
        form.addCategoryBtn.performClick();
        Dialog category = latestDialog();
        // The category dialog's first EditText takes the new category's name, and the positive
        // button adds it.
        views(category, EditText.class).get(0).setText("Vet");
        clickPositive(category);
        return form;
    }

    static void save(Fragment form) {
        // Saving goes through the host activity's menu, and idle() lets the database write and any
        // toast finish before the caller asserts.
        shadowOf(form.requireActivity()).clickMenuItem(R.id.menu_save);
        idle();
    }

    /** Prints the current tab's list through its menu and returns the PDF's text. */
    static String printList(TransactionsListActivity transactions) throws Exception {
        // Output to this URI is captured in the byte stream. The print therefore only lands there
        // when the media store hands this URI back, which is why the first test sets up
        // PdfReportsTest.FakeMediaStore before printing.
        Uri report = Uri.parse("content://media/external/downloads/7");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(transactions.getContentResolver()).registerOutputStream(report, written);
        shadowOf(transactions).clickMenuItem(R.id.print_pdf);
        idle();
        PdfReader reader = new PdfReader(written.toByteArray());
        // Only the first page is read, so the assertions see nothing printed on later pages.
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        return text;
    }

    @Test
    public void pigSaleAndExpenseInNewCategoryAreListedAndTotalled() throws Exception {
        // addPig returns the pig's uid, which the profile reads from the "pigUid" extra.
        String pig = addPig("P7", "MALE", "Boar");
        ShowPigActivity profile = Robolectric.buildActivity(ShowPigActivity.class,
                new Intent(APP, ShowPigActivity.class).putExtra("pigUid", pig)).setup().get();
        idle();
        shadowOf(profile).clickMenuItem(R.id.action_remove_from_dairy);
        // In the remove dialog, spinner 0 takes the status "Sold", EditText 1 the date and
        // EditText 2 the price 150. That sale becomes the only income row.
        Dialog sale = latestDialog();
        select(views(sale, Spinner.class).get(0), "Sold");
        views(sale, EditText.class).get(1).setText(TODAY);
        views(sale, EditText.class).get(2).setText("150");
        clickPositive(sale);

        CreateExpenseFragment form = newVetExpenseForm();
        // "1,5" uses a comma. It is refused with the fill-required toast and nothing is stored, so
        // after the second save with 250 the expense tab holds exactly one row.
        form.amount.setText("1,5");
        save(form);
        assertEquals(APP.getString(R.string.title_fill_required), toastText());
        form.amount.setText("250");
        save(form);

        // The fake media store must be registered before printList is called.
        Robolectric.setupContentProvider(PdfReportsTest.FakeMediaStore.class, MediaStore.AUTHORITY);
        TransactionsListActivity incomes = openTransactions(0);
        // The list row reads "Pig Sale (" while the PDF reads "Pig sale (P7", so each check uses
        // its own capitalisation.
        assertTrue(rowText(list(incomes, IncomeFragment.class, 1), 0).startsWith("Pig Sale ("));
        String incomePdf = printList(incomes);
        // Passing the PDF text as the message shows it when the check fails. The amount is
        // expected with two decimals, as 150.00.
        assertTrue(incomePdf, incomePdf.contains("Pig sale (P7") && incomePdf.contains("Total") && incomePdf.contains("150.00"));

        TransactionsListActivity expenses = openTransactions(1);
        assertTrue(rowText(list(expenses, ExpenseFragment.class, 1), 0).startsWith("Vet "));
        String expensePdf = printList(expenses);
        assertTrue(expensePdf, expensePdf.contains("Vet") && expensePdf.contains("Total") && expensePdf.contains("250.00"));
    }

    @Test
    public void expenseEditedAfterRotationIsUpdatedNotAdded() {
        CreateExpenseFragment form = newVetExpenseForm();
        form.amount.setText("250");
        save(form);
        TransactionsListActivity list = openTransactions(1);
        ((ExpenseRecyclerAdapter.ItemViewHolder) list(list, ExpenseFragment.class, 1).findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_edit_income));
        // The edit activity is built from the intent the list just started, so it receives
        // whatever the row put in that intent.
        ActivityController<CreateExpenseActivity> host = Robolectric.buildActivity(CreateExpenseActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // recreate() destroys and rebuilds the activity as a rotation does. The form must keep its
        // edit state, or saving would add a second record.
        host.recreate();
        idle();
        CreateExpenseFragment edit = (CreateExpenseFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        edit.amount.setText("300");
        save(edit);

        Cursor all = ExpenseAdapter.getInstance().fetchAllRecords();
        // One record holding 300 shows that the save updated the existing row rather than
        // inserting a new one.
        assertEquals(1, all.getCount());
        all.moveToFirst();
        assertEquals(300.0, all.getDouble(all.getColumnIndexOrThrow("amount")), 0.0);
        all.close();
    }

    @Test
    public void syncedIncomeEditNeedsEditRecords() {
        TransactionsListActivity transactions = openTransactions(0);
        transactions.fabNew.performClick();
        CreateIncomeActivity host = follow(transactions, CreateIncomeActivity.class);
        CreateIncomeFragment form = (CreateIncomeFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        select(form.incomeType, APP.getString(R.string.other_income));
        form.name.setText("Manure");
        form.amount.setText("300");
        form.date.setText(TODAY);
        save(form);

        Cursor income = IncomeAdapter.getInstance().fetchAllRecords();
        income.moveToFirst();
        String uid = income.getString(income.getColumnIndexOrThrow("uid"));
        income.close();
        // The income is marked SYNCED directly in the database, so the edit is checked against a
        // synced record.
        ContentValues synced = new ContentValues();
        synced.put("sync_status", "SYNCED");
        IncomeAdapter.getInstance().updateRecord(uid, synced);
        // commit() writes the role and permissions at once, before the list opens. The worker may
        // only view and add incomes.
        PreferenceManager.getDefaultSharedPreferences(APP).edit()
                .putString(APP.getString(R.string.key_user_role), "worker")
                .putString(APP.getString(R.string.key_user_permissions), "View & Add Income")
                .commit();

        TransactionsListActivity list = openTransactions(0);
        RecyclerView rows = list(list, IncomeFragment.class, 1);
        ((IncomeRecyclerAdapter.ItemViewHolder) rows.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_edit_income));
        CreateIncomeActivity edit = follow(list, CreateIncomeActivity.class);
        CreateIncomeFragment editForm = (CreateIncomeFragment) edit.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The edit form opens already filled with the stored record.
        assertEquals("Manure", editForm.name.getText().toString());
        editForm.amount.setText("999");
        save(editForm);

        // The save is refused with a toast naming the missing Edit Records permission, and the
        // stored amount stays 300 instead of 999.
        assertTrue(toastText(), toastText().contains("Edit Records"));
        income = IncomeAdapter.getInstance().getIncome(uid);
        assertEquals(300.0, income.getDouble(income.getColumnIndexOrThrow("amount")), 0.0);
        income.close();
    }

    @Test
    public void feedsExpenseBuysFeedAndItsDeleteTakesTheFeed() {
        // The feed name must exist before the form opens so that its spinner can offer it.
        com.zallevex.piggery_manager.ui.feeds.FeedScreensTest.addFeedName("Maize bran");
        CreateExpenseFragment form = newExpenseForm(APP.getString(R.string.feeds_expense));
        select(form.feedNameSpinner, "Maize bran");
        form.quantity.setText("40");
        form.amount.setText("2000");
        save(form);

        Cursor feed = FeedAdapter.getInstance().fetchAllRecords("date");
        feed.moveToFirst();
        // The feed record's price is the expense's whole amount, 2000 for 40 units, not 50 per
        // unit.
        assertEquals(2000.0, feed.getDouble(feed.getColumnIndexOrThrow("price")), 0.0);
        feed.close();

        TransactionsListActivity transactions = openTransactions(1);
        RecyclerView rows = list(transactions, ExpenseFragment.class, 1);
        // An expense row for feeds shows the feed name with its quantity in parentheses.
        assertTrue(rowText(rows, 0), rowText(rows, 0).startsWith("Maize bran (40)"));
        ((ExpenseRecyclerAdapter.ItemViewHolder) rows.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        // Deleting asks for confirmation, and the positive button confirms it.
        clickPositive(latestDialog());

        assertEquals(0, ExpenseAdapter.getInstance().fetchAllRecords().getCount());
        // The ternary turns a remaining feed into the failure message "feed left". The cursors
        // opened here are not closed.
        assertNull(FeedAdapter.getInstance().fetchAllRecords("date").moveToFirst() ? "feed left" : null);
    }
}
