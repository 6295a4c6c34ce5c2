/*
 * Checks the local SQLite layer through the adapter singletons. It covers the tables and currency
 * defaults present after start-up, the sync flags a record moves through, bulk deletes that take
 * dependent rows with them, and filtered, ordered queries. It also covers the upgrade of a
 * version-1 file to version 7, per-row modified_at stamps, tags containing quotes and finance
 * records received from a pull. Tests read the database through an adapter's mDb handle and assert
 * exact row counts, so they depend on the rows seeded at start-up. The private helpers at the end
 * build model objects the way the app's forms fill them.
 */
package com.zallevex.piggery_manager.db.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.Utils2;
import enums.SyncStatus;
import farm.model.ExpenseRecord;
import farm.model.IncomeRecord;
import model.Commodity;
import model.EventModel;
import model.Group;
import model.IncomeModel;
import model.Money;
import model.PigModel;
import models.Breed;
import request.CategoryDeleteRequest;

/**
 * The local database as WalletApplication opens it and as the screens and the sync call the
 * adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void startUpOpensVersion7DatabaseWithSeedsAndCurrencies() {
        SQLiteDatabase db = PigAdapter.getInstance().mDb;
        assertEquals(7, db.getVersion());
        assertEquals(7, DatabaseUtils.queryNumEntries(db, "breeds"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "groups"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "feed_names"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "pigs", "uid = 'default'"));
        assertTrue(DatabaseUtils.queryNumEntries(db, "commodities") > 100);
        // en_US test locale: the default currency is USD and its commodity comes from the table.
        assertEquals("USD", Money.DEFAULT_CURRENCY_CODE);
        assertEquals("USD", Commodity.DEFAULT_COMMODITY.getMnemonic());
        // The smallest fraction of 1 for JPY is read from the commodities table, not fixed in
        // code.
        assertEquals(1, WalletApplication.getCommoditiesDbAdapter().getCommodity("JPY").getSmallestFraction());
    }

    @Test
    public void newRecordsAreNotSyncedUntilUpdateSyncedMarksTheirUids() {
        GroupAdapter groups = GroupAdapter.getInstance();
        Group sows = new Group("Sows");
        Group boars = new Group("Boars");
        groups.addRecord(sows, DatabaseAdapter.UpdateMethod.insert);
        groups.addRecord(boars, DatabaseAdapter.UpdateMethod.insert);
        assertFalse(groups.isSynced(sows.getUid()));

        // updateSynced takes one string of quoted uids; uids that match no row of this table do no
        // harm.
        groups.updateSynced(Utils2.quoteAndJoin(Arrays.asList(sows.getUid(), "default", "other")));

        assertTrue(groups.isSynced(sows.getUid()));
        assertTrue(groups.isNotNew(sows.getUid()));
        assertFalse(groups.isSynced(boars.getUid()));
        // Four groups exist, the two seeded ones plus sows and boars; the list marks sows, default
        // and other, so only boars stays unsynced and the count is 1.
        assertEquals(1, groups.getUnSyncedCount());
    }

    @Test
    public void editingASyncedRecordMakesItNotSyncedAgainButNotNew() {
        GroupAdapter groups = GroupAdapter.getInstance();
        // Marks the seeded default group as synced before it is edited.
        groups.updateSynced(Utils2.quoteAndJoin(Arrays.asList("default")));
        assertTrue(groups.isSynced("default"));

        // As the group list renames a group.
        ContentValues values = new ContentValues();
        values.put("name", "Weaners");
        groups.updateRecord("default", values);

        // updateRecord moves a synced row back to unsynced so the rename is sent again.
        assertFalse(groups.isSynced("default"));
        // the server still holds it, so a delete must still reach the server
        assertTrue(groups.isNotNew("default"));
        Cursor c = groups.getGroup("default");
        assertEquals("Weaners", c.getString(c.getColumnIndexOrThrow("name")));
        c.close();
    }

    @Test
    public void deleteBulkRemovesByUidWithCascades() {
        PigAdapter pigs = PigAdapter.getInstance();
        PigModel gone = newPig("G-1", "MALE");
        PigModel kept = newPig("K-1", "FEMALE");
        Breed breed = new Breed("Meishan");
        BreedAdapter.getInstance().addRecord(breed, DatabaseAdapter.UpdateMethod.insert);
        kept.setBreed(breed);
        pigs.addRecord(gone, DatabaseAdapter.UpdateMethod.insert);
        pigs.addRecord(kept, DatabaseAdapter.UpdateMethod.insert);
        EventAdapter.getInstance().addRecord(newEvent(gone), DatabaseAdapter.UpdateMethod.insert);
        EventAdapter.getInstance().addRecord(newEvent(kept), DatabaseAdapter.UpdateMethod.insert);
        IncomeAdapter.getInstance().addRecord(newSale(gone), DatabaseAdapter.UpdateMethod.insert);

        // Each deleteBulk call takes a list of requests that carry only a uid; the pig goes first,
        // then the breed that the surviving pig uses.
        pigs.deleteBulk(requests(gone.getUid()));
        BreedAdapter.getInstance().deleteBulk(requests(breed.getUid()));

        SQLiteDatabase db = pigs.mDb;
        assertNull(pigs.getPig(gone.getUid()));
        // The deleted pig's events and incomes are gone while the other pig's event remains, so
        // the cascade reaches only rows whose pig_id matches.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "events", "pig_id = ?", new String[]{gone.getUid()}));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "incomes", "pig_id = ?", new String[]{gone.getUid()}));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "events", "pig_id = ?", new String[]{kept.getUid()}));
        assertNull(BreedAdapter.getInstance().getBreed(breed.getUid()));
        Cursor c = pigs.getPig(kept.getUid());
        // Deleting a breed blanks the breed_id of pigs that used it to an empty string; it does
        // not delete those pigs.
        assertEquals("", c.getString(c.getColumnIndexOrThrow("breed_id")));
        c.close();
    }

    @Test
    public void fetchAllRecordsFiltersAndOrders() {
        BreedAdapter breeds = BreedAdapter.getInstance();
        breeds.addRecord(new Breed("Zebra pig"), DatabaseAdapter.UpdateMethod.insert);
        breeds.addRecord(new Breed("Berkshire"), DatabaseAdapter.UpdateMethod.insert);
        // These seven uids match the seven seeded breeds counted after start-up, so afterwards
        // only the two added breeds are unsynced.
        breeds.updateSynced(Utils2.quoteAndJoin(Arrays.asList("default", "large_white", "large_black",
                "saddleback", "duroc", "other", "landrace")));

        // fetchAllRecords takes a where clause, its bound arguments and an order clause; name DESC
        // puts Zebra pig before Berkshire.
        Cursor c = breeds.fetchAllRecords("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, "name DESC");
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        c.close();
        assertEquals(Arrays.asList("Zebra pig", "Berkshire"), names);
    }

    @Test
    public void olderDatabasesAreUpgradedToVersion7() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old_db"), null);
        // A version-1 file with three bare tables; opening it through DatabaseHelper has to run
        // every upgrade step up to 7.
        old.execSQL("CREATE TABLE events (_id integer primary key autoincrement, uid varchar(255))");
        old.execSQL("CREATE TABLE incomes (_id integer primary key autoincrement, uid varchar(255))");
        old.execSQL("CREATE TABLE pigs (_id integer primary key autoincrement, uid varchar(255))");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new DatabaseHelper(context, "old_db").getWritableDatabase();

        assertEquals(7, db.getVersion());
        // rawQuery compiles its statement at once and throws on a missing table or column, so
        // opening and closing these cursors checks the added columns without reading rows.
        Cursor events = db.rawQuery("SELECT kids_total, service_date, delivery_date, father_tag, litter_no, return_date FROM events", null);
        events.close();
        db.rawQuery("SELECT pig_id FROM incomes", null).close();
        db.rawQuery("SELECT sale_amount, group_id FROM pigs", null).close();
        db.rawQuery("SELECT next_fire_time FROM reminders", null).close();
        // The upgrade also seeds the two groups and leaves two triggers on the reminders and
        // groups tables.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "groups"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'trigger' AND tbl_name IN ('reminders', 'groups')"));
        db.close();
    }

    @Test
    public void updatingARowStampsModifiedAtOfThatRowOnly() {
        GroupAdapter groups = GroupAdapter.getInstance();
        for (String uid : Arrays.asList("sows", "boars")) {
            ContentValues row = new ContentValues();
            row.put("uid", uid);
            row.put("name", uid);
            row.put("modified_at", "2000-01-01 00:00:00");
            // Rows go in through mDb directly, so the old modified_at value is stored as given.
            groups.mDb.insert("groups", null, row);
        }

        ContentValues values = new ContentValues();
        values.put("name", "Sows");
        groups.updateRecord("sows", values);

        // The renamed row loses the old stamp while the untouched row keeps it, so the stamp
        // reaches the updated row only.
        assertEquals(0, DatabaseUtils.queryNumEntries(groups.mDb, "groups", "uid = 'sows' AND modified_at = '2000-01-01 00:00:00'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(groups.mDb, "groups", "uid = 'boars' AND modified_at = '2000-01-01 00:00:00'"));
    }

    @Test
    public void pigTagWithApostropheIsFound() {
        // An apostrophe ends a single-quoted SQL literal, so this tag checks that the lookup still
        // finds the row.
        PigAdapter.getInstance().addRecord(newPig("O'Neil-1", "FEMALE"), DatabaseAdapter.UpdateMethod.insert);
        Cursor c = PigAdapter.getInstance().getCattleByTag("O'Neil-1");
        assertEquals("O'Neil-1", c.getString(c.getColumnIndexOrThrow("tag_no")));
        c.close();
    }

    @Test
    public void pulledExpenseAndIncomeWithoutReceiptNumberAreSaved() {
        // Records shaped as a pull delivers them, with no receipt number set.
        ExpenseRecord expense = new ExpenseRecord();
        expense.setUid("exp-1");
        expense.setType("FEED");
        expense.setAmount(20);
        expense.setNotes("");
        expense.setDate("2024-05-01");
        IncomeRecord income = new IncomeRecord();
        income.setUid("inc-1");
        income.setType("PIG");
        income.setAmount(300);
        income.setNotes("");
        income.setDate("2024-05-02");

        ExpenseAdapter.getInstance().insertOrUpdate(Arrays.asList(expense));
        IncomeAdapter.getInstance().insertOrUpdate(Arrays.asList(income));

        // Null bounds take in every row; a delta of 0 demands the exact stored amounts of 20 and
        // 300.
        assertEquals(20, ExpenseAdapter.getInstance().getExpenseTotal(null, null), 0);
        assertEquals(300, IncomeAdapter.getInstance().getIncomeTotal(null, null), 0);
    }

    /**
     * Wraps one uid in the single-element request list that deleteBulk takes.
     */
    private static List<CategoryDeleteRequest> requests(String uid) {
        CategoryDeleteRequest request = new CategoryDeleteRequest();
        request.setUid(uid);
        return Arrays.asList(request);
    }

    /**
     * A pig as the add-pig form fills it.
     */
    private static PigModel newPig(String tag, String gender) {
        PigModel pig = new PigModel();
        pig.setTagNo(tag);
        pig.setName("");
        pig.setGender(gender);
        pig.setDateOfBirth("2024-01-10");
        pig.setFarmEntryDate("2024-01-10");
        pig.setAddCase("BORN");
        pig.setStatus("active");
        pig.setStage("gilt");
        pig.setNotes("");
        pig.setLitterNo("");
        return pig;
    }

    /**
     * A weighed event tied to the given pig, which supplies the pig_id that the cascade test
     * counts.
     */
    private static EventModel newEvent(PigModel pig) {
        EventModel event = new EventModel();
        event.setPig(pig);
        event.setDate("2024-03-01");
        event.setType("WEIGHED");
        event.setNotes("");
        event.setWeighedResult(40f);
        return event;
    }

    /**
     * A pig-sale income tied to the given pig, with an empty receipt number.
     */
    private static IncomeModel newSale(PigModel pig) {
        IncomeModel income = new IncomeModel();
        income.setPig(pig);
        income.setType("PIG");
        income.setDate("2024-04-01");
        income.setAmount(300);
        income.setNotes("");
        income.setReceiptNo("");
        return income;
    }
}
