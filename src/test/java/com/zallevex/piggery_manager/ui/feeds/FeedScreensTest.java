/*
 * Drives the feed screens as a user would: feed names are added in the names list dialog,
 * purchases and reductions through the Feeds screen's add button and their forms, and results are
 * read back from the adapters' tables and the tab lists. Helpers open TabularFeedsListActivity on
 * a tab, follow the started activity to its form fragment, fill the form and save it from the
 * menu. List loaders query off the main thread, so list and waitUntil poll the main looper until
 * the row count is reached. Tests cover validation, edits that move a linked expense date, deletes
 * that cascade or are refused for synced records, remark filters, the premium-gated PDF, and state
 * kept across recreation.
 */
package com.zallevex.piggery_manager.ui.feeds;

import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.captureReport;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.clickPositive;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.follow;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.idle;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.latestDialog;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.openedPdfText;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.select;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.toastText;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;
import com.zallevex.piggery_manager.ui.feed_names.FeedNamesListActivity;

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

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    /**
     * Locale.US keeps ASCII digits under any default locale; this is the date every form is given.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    public static void addFeedName(String name) {
        FeedNamesListActivity names = Robolectric.buildActivity(FeedNamesListActivity.class).setup().get();
        // The create button opens a dialog whose first EditText takes the name; the positive
        // button saves it.
        names.findViewById(R.id.fab_create).performClick();
        android.app.Dialog dialog = latestDialog();
        views(dialog, EditText.class).get(0).setText(name);
        clickPositive(dialog);
    }

    static TabularFeedsListActivity openFeeds(int tab) {
        TabularFeedsListActivity feeds = Robolectric.buildActivity(TabularFeedsListActivity.class).setup().get();
        // Tab 0 lists purchases and tab 1 reductions, which is how buyFeed and reduceFeed use
        // them.
        feeds.tabLayout.getTabAt(tab).select();
        idle();
        return feeds;
    }

    /** Buys a feed through the Feeds screen's add button and the purchase form. */
    static void buyFeed(String name, String quantity, String price) {
        TabularFeedsListActivity feeds = openFeeds(0);
        feeds.fabNew.performClick();
        // follow yields the CreateFeedActivity that the add button started, whose container holds
        // the purchase form.
        CreateFeedActivity host = follow(feeds, CreateFeedActivity.class);
        CreateFeedFragment form = (CreateFeedFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        select(form.feedNameSpinner, name);
        form.quantity.setText(quantity);
        form.price.setText(price);
        form.date.setText(TODAY);
        // Saving is a menu item, not a button; idle lets the save and any toast finish.
        shadowOf(host).clickMenuItem(R.id.menu_save);
        idle();
    }

    /** Records a feeding, expiry or loss through the Reductions tab's button and its form. */
    static void reduceFeed(String name, String remark, String quantity) {
        TabularFeedsListActivity feeds = openFeeds(1);
        feeds.fabNew.performClick();
        CreateReducedFeedsActivity host = follow(feeds, CreateReducedFeedsActivity.class);
        CreateReducedFeedsFragment form = (CreateReducedFeedsFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        select(form.feedNameSpinner, name);
        select(form.remarkSpinner, remark);
        form.quantity.setText(quantity);
        form.date.setText(TODAY);
        // fed_by is read back in the remark filter test.
        form.fedBy.setText("Otieno");
        shadowOf(host).clickMenuItem(R.id.menu_save);
        idle();
    }

    /** The list of a tab once it shows the expected number of rows. */
    static RecyclerView list(TabularFeedsListActivity feeds, Class<? extends Fragment> type, int expectedRows) {
        // The fragments of every tab are searched, and the first of the given type is used.
        for (Fragment fragment : feeds.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                RecyclerView rows = fragment.getView().findViewById(R.id.feeds_recycler_view);
                waitUntil(() -> rows.getAdapter().getItemCount() == expectedRows);
                rows.measure(0, 0);
                // Measuring and laying out at a fixed 1000 by 2000 size makes the RecyclerView
                // bind rows, so getChildAt and findViewHolderForAdapterPosition can return them.
                rows.layout(0, 0, 1000, 2000);
                return rows;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets the list loaders, which query off the main thread, deliver. */
    public static void waitUntil(java.util.function.BooleanSupplier condition) {
        // At most 200 rounds of idle and a 10 ms sleep, about two seconds, before the final
        // assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static int count(Cursor cursor) {
        // Reads the count and closes the cursor, so callers can pass a fresh query inline.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void purchaseOfNewFeedNameIsListedWithItsExpense() {
        addFeedName("Maize bran");
        assertEquals(1, count(FeedNameAdapter.getInstance().fetchAllRecords("name")));

        buyFeed("Maize bran", "50", "2500");

        // Opening the tab and waiting for one row shows the purchase is listed.
        list(openFeeds(0), FeedsFragment.class, 1);
        Cursor expenses = ExpenseAdapter.getInstance().fetchAllRecordsByTypeAndPeriod("FEEDS", null, null);
        assertEquals(1, expenses.getCount());
        expenses.moveToFirst();
        assertEquals(0.0, expenses.getDouble(expenses.getColumnIndexOrThrow("amount")), 0.0);
        // The expense's feed_id must point to the purchase just made.
        assertNotNull(FeedAdapter.getInstance().getFeed(expenses.getString(expenses.getColumnIndexOrThrow("feed_id"))));
        expenses.close();
    }

    @Test
    public void purchaseWithoutQuantityIsRefused() {
        addFeedName("Maize bran");
        // An empty quantity and the comma decimal "1,5" are both refused with the fill-required
        // toast, and neither reaches the feed or expense tables.
        buyFeed("Maize bran", "", "2500");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_fill_required), toastText());
        buyFeed("Maize bran", "1,5", "2500");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_fill_required), toastText());
        assertEquals(0, count(FeedAdapter.getInstance().fetchAllRecords("date")));
        assertEquals(0, count(ExpenseAdapter.getInstance().fetchAllRecords()));
    }

    @Test
    public void editedPurchaseMovesItsExpenseDate() {
        addFeedName("Maize bran");
        buyFeed("Maize bran", "50", "2500");
        TabularFeedsListActivity feeds = openFeeds(0);
        // Clicking the first row opens that purchase in the form for editing.
        list(feeds, FeedsFragment.class, 1).getChildAt(0).performClick();
        CreateFeedActivity host = follow(feeds, CreateFeedActivity.class);
        CreateFeedFragment form = (CreateFeedFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The stored quantity 50 comes back as a double, so the field shows "50.0".
        assertEquals("50.0", form.quantity.getText().toString());
        // Only the date changes; saving must move the linked expense's date too, while the price
        // stays 2500.
        form.date.setText("2024-01-15");
        shadowOf(host).clickMenuItem(R.id.menu_save);

        Cursor expense = ExpenseAdapter.getInstance().fetchAllRecords();
        expense.moveToFirst();
        assertEquals("2024-01-15", expense.getString(expense.getColumnIndexOrThrow("date")));
        Cursor feed = FeedAdapter.getInstance().getFeed(expense.getString(expense.getColumnIndexOrThrow("feed_id")));
        assertEquals("2024-01-15", feed.getString(feed.getColumnIndexOrThrow("date")));
        assertEquals(2500.0, feed.getDouble(feed.getColumnIndexOrThrow("price")), 0.0);
        feed.close();
        expense.close();
    }

    @Test
    public void deletedPurchaseTakesItsExpenseAndSyncedOneNeedsDeleteRecords() {
        addFeedName("Maize bran");
        buyFeed("Maize bran", "50", "2500");
        buyFeed("Maize bran", "10", "500");
        // Ordering by quantity DESC picks the 50-unit purchase, which is then marked SYNCED.
        Cursor first = FeedAdapter.getInstance().fetchAllRecords("quantity DESC");
        first.moveToFirst();
        String syncedUid = first.getString(first.getColumnIndexOrThrow("uid"));
        first.close();
        ContentValues synced = new ContentValues();
        synced.put("sync_status", "SYNCED");
        FeedAdapter.getInstance().updateRecord(syncedUid, synced);
        Context context = RuntimeEnvironment.getApplication();
        // A worker with only "View & Add Feeds" permission may delete unsynced records but not
        // synced ones.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_user_role), "worker")
                .putString(context.getString(R.string.key_user_permissions), "View & Add Feeds")
                .commit();

        RecyclerView rows = list(openFeeds(0), FeedsFragment.class, 2);
        // Going from position 1 down to 0 means removing a row never shifts a row still to be
        // visited.
        for (int i = 1; i >= 0; i--) {
            FeedsRecyclerAdapter.ItemViewHolder row = (FeedsRecyclerAdapter.ItemViewHolder) rows.findViewHolderForAdapterPosition(i);
            row.onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
            clickPositive(latestDialog());
        }

        // The toast names the missing Delete Records permission, and only the synced purchase and
        // its expense remain.
        assertTrue(toastText().contains("Delete Records"));
        Cursor left = FeedAdapter.getInstance().fetchAllRecords("date");
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(syncedUid, left.getString(left.getColumnIndexOrThrow("uid")));
        left.close();
        Cursor expenses = ExpenseAdapter.getInstance().fetchAllRecords();
        assertEquals(1, expenses.getCount());
        expenses.moveToFirst();
        assertEquals(syncedUid, expenses.getString(expenses.getColumnIndexOrThrow("feed_id")));
        expenses.close();
    }

    @Test
    public void feedingAndLossAreRecordedFilteredByRemarkAndDeleted() {
        addFeedName("Maize bran");
        buyFeed("Maize bran", "50", "2500");
        reduceFeed("Maize bran", "Consumed", "5");
        reduceFeed("Maize bran", "Lost", "2");

        // An empty type returns every reduction; "CONSUMED" returns only the one saved with the
        // "Consumed" remark.
        Cursor all = ReducedFeedsAdapter.getInstance().fetchAllRecordsByTypeAndPeriod("", null, null);
        assertEquals(2, all.getCount());
        all.close();
        Cursor fed = ReducedFeedsAdapter.getInstance().fetchAllRecordsByTypeAndPeriod("CONSUMED", null, null);
        fed.moveToFirst();
        assertEquals("Otieno", fed.getString(fed.getColumnIndexOrThrow("fed_by")));
        fed.close();

        TabularFeedsListActivity feeds = openFeeds(1);
        list(feeds, ReducedFeedsFragment.class, 2);
        // The lost menu item filters the tab to Lost reductions, so the list is waited on again
        // for one row.
        shadowOf(feeds).clickMenuItem(R.id.lost);
        RecyclerView rows = list(feeds, ReducedFeedsFragment.class, 1);
        ReducedFeedsRecyclerAdapter.ItemViewHolder row = (ReducedFeedsRecyclerAdapter.ItemViewHolder) rows.findViewHolderForAdapterPosition(0);
        // Reductions show their quantity after "- ": 2 is shown as "- 2".
        assertEquals("- 2", row.quantity.getText().toString());

        row.onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        clickPositive(latestDialog());
        assertEquals(1, count(ReducedFeedsAdapter.getInstance().fetchAllRecordsByTypeAndPeriod("", null, null)));
    }

    @Test
    public void feedsPdfNeedsPremiumThenListsThePurchases() throws Exception {
        addFeedName("Maize bran");
        buyFeed("Maize bran", "50", "2500");
        TabularFeedsListActivity feeds = openFeeds(0);
        // Without a purchase the PDF menu item shows the premium dialog instead of a report.
        shadowOf(feeds).clickMenuItem(R.id.print_pdf);
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_premium_feature),
                shadowOf(latestDialog()).getTitle().toString());

        // With the one-time purchase set, the same menu item writes the report, which
        // captureReport and openedPdfText read back.
        WalletApplication.setOnetimePurchase(true);
        ByteArrayOutputStream written = captureReport();
        shadowOf(feeds).clickMenuItem(R.id.print_pdf);
        assertTrue(openedPdfText(feeds, written).contains("Maize bran"));
    }

    @Test
    public void deletedFeedNameTakesItsPurchasesExpensesAndReductions() {
        addFeedName("Maize bran");
        buyFeed("Maize bran", "50", "2500");
        reduceFeed("Maize bran", "Consumed", "5");

        Cursor name = FeedNameAdapter.getInstance().fetchAllRecords("name");
        name.moveToFirst();
        // The name row's _id is what deleteFeedName takes.
        long id = name.getLong(name.getColumnIndexOrThrow("_id"));
        name.close();
        FeedNamesListActivity names = Robolectric.buildActivity(FeedNamesListActivity.class).setup().get();
        names.adapter.deleteFeedName(id);
        // Confirming the delete must remove the name and every purchase, expense and reduction
        // tied to it.
        clickPositive(latestDialog());

        assertEquals(0, count(FeedNameAdapter.getInstance().fetchAllRecords("name")));
        assertEquals(0, count(FeedAdapter.getInstance().fetchAllRecords("date")));
        assertEquals(0, count(ExpenseAdapter.getInstance().fetchAllRecords()));
        assertEquals(0, count(ReducedFeedsAdapter.getInstance().fetchAllRecordsByTypeAndPeriod("", null, null)));
    }

    @Test
    public void reductionEditedAfterRotationIsUpdatedNotAdded() {
        addFeedName("Maize bran");
        buyFeed("Maize bran", "50", "2500");
        reduceFeed("Maize bran", "Consumed", "5");
        RecyclerView rows = list(openFeeds(1), ReducedFeedsFragment.class, 1);
        ((ReducedFeedsRecyclerAdapter.ItemViewHolder) rows.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_edit_income));
        // The edit intent is read from the application's started activities and used to build the
        // form host directly.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CreateReducedFeedsActivity> host = Robolectric.buildActivity(CreateReducedFeedsActivity.class, edit).setup();
        // recreate rebuilds the activity as a rotation does; the form must still know it edits an
        // existing record, so saving updates rather than inserts.
        host.recreate();
        CreateReducedFeedsFragment form = (CreateReducedFeedsFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        form.quantity.setText("7");
        shadowOf(host.get()).clickMenuItem(R.id.menu_save);
        idle();

        Cursor all = ReducedFeedsAdapter.getInstance().fetchAllRecordsByTypeAndPeriod("", null, null);
        assertEquals(1, all.getCount());
        all.moveToFirst();
        // One row with quantity 7.0 shows the edit replaced the original 5.
        assertEquals(7.0, all.getDouble(all.getColumnIndexOrThrow("quantity")), 0.0);
        all.close();
    }

    @Test
    public void rangeDialogConfirmedAfterRotationCloses() {
        ActivityController<TabularFeedsListActivity> feeds = Robolectric.buildActivity(TabularFeedsListActivity.class).setup();
        // The custom grouping item shows a dialog fragment tagged "range_dialog".
        shadowOf(feeds.get()).clickMenuItem(R.id.group_by_custom);
        idle();
        // After recreation the dialog fragment is restored; confirming it must remove it, so the
        // tag lookup then finds nothing.
        feeds.recreate();
        idle();
        DialogFragment range = (DialogFragment) feeds.get().getSupportFragmentManager().findFragmentByTag("range_dialog");
        clickPositive(range.getDialog());
        assertNull(feeds.get().getSupportFragmentManager().findFragmentByTag("range_dialog"));
    }
}
