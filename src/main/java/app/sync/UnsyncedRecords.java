/*
 * Reads rows from the local database through per-table adapter singletons so a sync step can see
 * what has and has not reached the server yet. The getUnsynced methods select rows whose
 * sync_status differs from the name of SyncStatus.SYNCED and copy each row's columns into a new
 * model object, returning a list in cursor order. The getSynced methods select only rows whose
 * sync_status equals that name, read just the uid column and hand the list to Utils2.joinList to
 * get one string. No fields are shared between methods and no call order is required, since each
 * method opens its own cursor, drains it and closes it through Utils2.closeCursor before
 * returning.
 */
package app.sync;

import android.database.Cursor;

import app.util.Utils2;

import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.piggery_manager.db.adapter.MassEventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;

import farm.model.Breed;
import farm.model.BreedingRecord;
import farm.model.Cattle;
import farm.model.ExpenseRecord;
import farm.model.FeedName;
import farm.model.FeedPurchase;
import farm.model.FeedingRecord;
import farm.model.Group;
import farm.model.IncomeRecord;
import farm.model.NameUidRecord;
import farm.model.VaccinationRecord;

import java.util.ArrayList;
import java.util.List;

import enums.SyncStatus;

/**
 * Static helpers only; every public method pairs with a counterpart on the same adapter, an
 * unsynced-records reader and a synced-uid reader, so each table is covered from both sides of the
 * sync_status filter.
 */
public class UnsyncedRecords
{
    /**
     * Builds Breed objects from the name and uid columns of every breed row not yet marked SYNCED;
     * an empty result gives an empty list, never null.
     */
    public static List<Breed> getUnsyncedBreeds()
    {
        List<Breed> breeds = new ArrayList<>();
        // Uses fetchAllRecords rather than the fetchAllRecordsSync variant most other readers
        // call, and passes "modified_at" as the third argument where most readers pass null. Under
        // SQLite comparison rules a row whose sync_status is NULL matches neither this <> filter
        // nor the = filter of getSyncedBreedIds, so it appears in neither result.
        Cursor cursor = BreedAdapter.getInstance().fetchAllRecords("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, "modified_at");
        // A fresh cursor sits before its first row, so moveToNext both advances and tests for the
        // end; with zero rows the body never runs.
        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            // Each row yields a new Breed, so duplicate names in the table produce duplicate list
            // entries that differ only by uid.
            Breed breed = new Breed(name, uid);
            breeds.add(breed);
        }
        // The cursor is closed only after the loop has copied every value out, because the
        // returned Breed objects hold plain strings and no longer need it.
        Utils2.closeCursor(cursor);
        return breeds;
    }

    /**
     * Maps each unsynced EventAdapter row into a BreedingRecord with twenty fields; the matching
     * synced-uid reader is getSyncedEventIds.
     */
    public static List<BreedingRecord> getUnsyncedEvents()
    {
        List<BreedingRecord> events = new ArrayList<>();
        // Passes null as the third argument, unlike the breed, feed-name, group and pig readers,
        // which pass "modified_at".
        Cursor cursor = EventAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        while(cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so
            // any rename in the event table must be mirrored in every lookup below.
            String pig = cursor.getString(cursor.getColumnIndexOrThrow("pig_id"));
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String semen = cursor.getString(cursor.getColumnIndexOrThrow("semen"));
            String name_of_technician = cursor.getString(cursor.getColumnIndexOrThrow("name_of_technician"));
            String symptoms = cursor.getString(cursor.getColumnIndexOrThrow("symptoms"));
            String diagnosis = cursor.getString(cursor.getColumnIndexOrThrow("diagnosis"));
            String treated_by = cursor.getString(cursor.getColumnIndexOrThrow("treated_by"));
            String vaccination = cursor.getString(cursor.getColumnIndexOrThrow("vaccination"));
            // weighed_result is read as a float, so a stored value carries only about seven
            // significant digits after this read; 1234567.89 comes back as 1234567.875.
            float weighed_result = cursor.getFloat(cursor.getColumnIndexOrThrow("weighed_result"));
            // The calf_tag_no column feeds setCalfTagNo below, even though the local variable is
            // named tag_no.
            String tag_no = cursor.getString(cursor.getColumnIndexOrThrow("calf_tag_no"));
            // kids_total is read as an int, so a stored value outside the 32-bit range does not
            // survive this read intact.
            int kids_total = cursor.getInt(cursor.getColumnIndexOrThrow("kids_total"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String service_date = cursor.getString(cursor.getColumnIndexOrThrow("service_date"));
            String delivery_date = cursor.getString(cursor.getColumnIndexOrThrow("delivery_date"));
            String father_tag = cursor.getString(cursor.getColumnIndexOrThrow("father_tag"));
            String litter_no = cursor.getString(cursor.getColumnIndexOrThrow("litter_no"));
            String return_date = cursor.getString(cursor.getColumnIndexOrThrow("return_date"));
            // The record is built with the no-argument constructor and filled by setters, so
            // fields not set here keep whatever defaults BreedingRecord gives them.
            BreedingRecord event = new BreedingRecord();
            event.setDate(date);
            event.setType(type);
            event.setCalfTagNo(tag_no);
            event.setKidsTotal(kids_total);
            event.setName(name);
            event.setNotes(notes);
            event.setSemen(semen);
            event.setTechnicianName(name_of_technician);
            event.setSymptoms(symptoms);
            event.setDiagnosis(diagnosis);
            event.setTreatedBy(treated_by);
            event.setWeighedResult(weighed_result);
            event.setUid(uid);
            event.setPigId(pig);
            event.setVaccination(vaccination);
            event.setServiceDate(service_date);
            event.setDeliveryDate(delivery_date);
            event.setFatherTag(father_tag);
            event.setLitterNo(litter_no);
            event.setReturnDate(return_date);
            events.add(event);
        }
        Utils2.closeCursor(cursor);
        return events;
    }


    /**
     * Expense categories are returned as NameUidRecord, like income categories.
     */
    public static List<NameUidRecord> getUnsyncedExpenseCategories()
    {
        // Same shape as the income-category reader, differing only in the adapter used; the synced
        // counterpart is getSyncedExpenseCategoryIds.
        List<NameUidRecord> categories = new ArrayList<>();
        Cursor cursor = ExpenseCategoryAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            NameUidRecord category = new NameUidRecord();
            category.setName(name);
            category.setUid(uid);
            categories.add(category);
        }
        Utils2.closeCursor(cursor);
        return categories;
    }
    /**
     * Copies nine columns of each unsynced expense row into an ExpenseRecord, keeping category and
     * feed links as uid strings rather than resolved objects.
     */
    public static List<ExpenseRecord> getUnsyncedExpenses()
    {
        List<ExpenseRecord> items = new ArrayList<>();
        Cursor cursor = ExpenseAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        while(cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            // amount is read as a double, unlike the float price and quantity in
            // getUnsyncedFeedPurchases, so it keeps about fifteen significant digits.
            double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String receiptNo = cursor.getString(cursor.getColumnIndexOrThrow("receipt_no"));
            // expense_category_id holds a category reference as a string; it is passed through
            // unchanged to setExpenseCategoryId.
            String expenseCategory = cursor.getString(cursor.getColumnIndexOrThrow("expense_category_id"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            // Despite the variable name feedName, this is the raw feed_id column value, which
            // setFeedId stores as is.
            String feedName = cursor.getString(cursor.getColumnIndexOrThrow("feed_id"));
            ExpenseRecord item = new ExpenseRecord();
            item.setName(name);
            item.setUid(uid);
            item.setType(type);
            item.setAmount(amount);
            item.setDate(date);
            item.setReceiptNo(receiptNo);
            item.setNotes(notes);
            item.setExpenseCategoryId(expenseCategory);
            item.setFeedId(feedName);
            items.add(item);
        }
        Utils2.closeCursor(cursor);
        return items;
    }

    /**
     * Reads unsynced feed names into FeedName objects built from name and uid; the synced
     * counterpart is getSyncedFeedNameIds.
     */
    public static List<FeedName> getUnsyncedFeedNames()
    {
        List<FeedName> items = new ArrayList<>();
        // Like the breed and group readers, this calls fetchAllRecords with "modified_at" as the
        // third argument rather than fetchAllRecordsSync.
        Cursor cursor = FeedNameAdapter.getInstance().fetchAllRecords("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, "modified_at");
        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            FeedName item = new FeedName(name, uid);
            items.add(item);
        }
        Utils2.closeCursor(cursor);
        return items;
    }
    /**
     * Maps unsynced FeedAdapter rows into FeedPurchase objects; the matching synced-uid reader is
     * getSyncedFeedIds, which queries the same adapter.
     */
    public static List<FeedPurchase> getUnsyncedFeedPurchases()
    {
        List<FeedPurchase> items = new ArrayList<>();
        Cursor cursor = FeedAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        while(cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            // Both price and quantity are read as floats, so a price stored as 1234567.89 is
            // returned as 1234567.875.
            float price = cursor.getFloat(cursor.getColumnIndexOrThrow("price"));
            float quantity = cursor.getFloat(cursor.getColumnIndexOrThrow("quantity"));
            // feed_name_id is kept as a string link to a feed-name row, stored through
            // setFeedNameId without lookup.
            String feedNameUid = cursor.getString(cursor.getColumnIndexOrThrow("feed_name_id"));
            FeedPurchase item = new FeedPurchase();
            item.setDate(date);
            item.setDescription(description);
            item.setPrice(price);
            item.setQuantity(quantity);
            item.setUid(uid);
            item.setFeedNameId(feedNameUid);
            items.add(item);
        }
        Utils2.closeCursor(cursor);
        return items;
    }

    /**
     * Builds Group objects from the name and uid of each unsynced group row; the synced
     * counterpart is getSyncedGroupIds.
     */
    public static List<Group> getUnsyncedGroups()
    {
        List<Group> groups = new ArrayList<>();
        // Uses fetchAllRecords with "modified_at" as the third argument, the same call shape as
        // the breed and feed-name readers.
        Cursor cursor = GroupAdapter.getInstance().fetchAllRecords("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, "modified_at");

        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            Group group = new Group(name, uid);
            groups.add(group);
        }
        Utils2.closeCursor(cursor);
        return groups;
    }

    /**
     * Unsynced income categories, built as NameUidRecord like expense categories.
     */
    public static List<NameUidRecord> getUnsyncedIncomeCategories()
    {
        List<NameUidRecord> categories = new ArrayList<>();
        // Same filter and NameUidRecord mapping as the expense-category reader, but on
        // IncomeCategoryAdapter; getSyncedIncomeCategoryIds covers the synced side.
        Cursor cursor = IncomeCategoryAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            NameUidRecord category = new NameUidRecord();
            category.setName(name);
            category.setUid(uid);
            categories.add(category);
        }
        Utils2.closeCursor(cursor);
        return categories;
    }
    /**
     * Copies nine columns of each unsynced income row into an IncomeRecord; its shape mirrors
     * getUnsyncedExpenses except for the category and link columns.
     */
    public static List<IncomeRecord> getUnsyncedIncomes()
    {
        List<IncomeRecord> items = new ArrayList<>();
        Cursor cursor = IncomeAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        while(cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String receiptNo = cursor.getString(cursor.getColumnIndexOrThrow("receipt_no"));
            // income_category_id replaces the expense reader's expense_category_id and is passed
            // through as a string.
            String incomeCategoryId = cursor.getString(cursor.getColumnIndexOrThrow("income_category_id"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            // Where expenses link to a feed, incomes link to an animal through the pig_id column,
            // stored via setPigId.
            String pigId = cursor.getString(cursor.getColumnIndexOrThrow("pig_id"));
            IncomeRecord item = new IncomeRecord();
            item.setName(name);
            item.setUid(uid);
            item.setType(type);
            item.setAmount(amount);
            item.setDate(date);
            item.setReceiptNo(receiptNo);
            item.setNotes(notes);
            item.setIncomeCategoryId(incomeCategoryId);
            item.setPigId(pigId);
            items.add(item);
        }
        Utils2.closeCursor(cursor);
        return  items;
    }

    /**
     * Reads MassEventAdapter rows into VaccinationRecord objects with six fields; the synced
     * counterpart is getSyncedMassEventIds.
     */
    public static List<VaccinationRecord> getUnsyncedMassEvents()
    {
        List<VaccinationRecord> items = new ArrayList<>();
        // Passes null as the third argument, like most fetchAllRecordsSync callers in this class.
        Cursor cursor = MassEventAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        while(cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String vaccination = cursor.getString(cursor.getColumnIndexOrThrow("vaccination"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            VaccinationRecord item = new VaccinationRecord();
            item.setDate(date);
            item.setType(type);
            item.setName(name);
            item.setNotes(notes);
            item.setUid(uid);
            item.setVaccination(vaccination);
            items.add(item);
        }
        Utils2.closeCursor(cursor);
        return  items;
    }

    /**
     * Copies the twenty-one columns of each unsynced pig row into a Cattle object; breed and group
     * links stay as the breed_id and group_id strings.
     */
    public static List<Cattle> getUnsyncedPigs()
    {
        List<Cattle> cattleList = new ArrayList<>();
        // The one fetchAllRecordsSync caller that passes "modified_at" instead of null as the
        // third argument.
        Cursor cursor = PigAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, "modified_at");
        while(cursor.moveToNext()) {
            String tag_no = cursor.getString(cursor.getColumnIndexOrThrow("tag_no"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String litter_no = cursor.getString(cursor.getColumnIndexOrThrow("litter_no"));
            // The column is named dob, not date_of_birth, so a rename must change this lookup
            // string and not the variable.
            String date_of_birth = cursor.getString(cursor.getColumnIndexOrThrow("dob"));
            String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
            String add_case = cursor.getString(cursor.getColumnIndexOrThrow("add_case"));
            String delete_case = cursor.getString(cursor.getColumnIndexOrThrow("delete_case"));
            String delete_date = cursor.getString(cursor.getColumnIndexOrThrow("delete_date"));
            String delete_reason = cursor.getString(cursor.getColumnIndexOrThrow("delete_reason"));
            String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            String mother_tag = cursor.getString(cursor.getColumnIndexOrThrow("mother_tag"));
            String father_tag = cursor.getString(cursor.getColumnIndexOrThrow("father_tag"));
            String farm_entry_date = cursor.getString(cursor.getColumnIndexOrThrow("farm_entry_date"));
            String breed_id = cursor.getString(cursor.getColumnIndexOrThrow("breed_id"));
            String stage = cursor.getString(cursor.getColumnIndexOrThrow("stage"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String secondStage = cursor.getString(cursor.getColumnIndexOrThrow("second_stage"));
            // weight is a float and sale_amount a double, so the two numeric fields carry
            // different precision after this read.
            float weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weight"));
            String groupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
            double saleAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("sale_amount"));

            // All values are read before the object is created, so a missing column throws before
            // any Cattle is added to the list.
            Cattle cattle = new Cattle();
            cattle.setUid(uid);
            cattle.setTagNo(tag_no);
            cattle.setName(name);
            cattle.setLitterNo(litter_no);
            cattle.setDateOfBirth(date_of_birth);
            cattle.setGender(gender);
            cattle.setAddCase(add_case);
            cattle.setDeleteCase(delete_case);
            cattle.setDeleteDate(delete_date);
            cattle.setDeleteReason(delete_reason);
            cattle.setStatus(status);
            cattle.setMotherTag(mother_tag);
            cattle.setFatherTag(father_tag);
            cattle.setBreedId(breed_id);
            cattle.setStage(stage);
            cattle.setFarmEntryDate(farm_entry_date);
            cattle.setNotes(notes);
            cattle.setSecondStage(secondStage);
            cattle.setWeight(weight);
            cattle.setSaleAmount(saleAmount);
            cattle.setGroupId(groupId);
            cattleList.add(cattle);
        }
        Utils2.closeCursor(cursor);
        return cattleList;
    }

    /**
     * Feeding records come from ReducedFeedsAdapter.getInstance(). Their uid counterpart is
     * getSyncedReducedFeedIds.
     */
    public static List<FeedingRecord> getUnsyncedFeedingRecords()
    {
        // Each row becomes one FeedingRecord with seven fields, read in the same filter and loop
        // pattern as the other unsynced readers.
        List<FeedingRecord> items = new ArrayList<>();
        Cursor cursor = ReducedFeedsAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        while(cursor.moveToNext()) {
            String remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));
            float quantity = cursor.getFloat(cursor.getColumnIndexOrThrow("quantity"));
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            // feed_name_id links the feeding record to a feed-name row by uid, the same column
            // name used by getUnsyncedFeedPurchases.
            String feedNameUid = cursor.getString(cursor.getColumnIndexOrThrow("feed_name_id"));
            String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            // The column is fed_by; the variable feedBy is passed to setFedBy.
            String feedBy = cursor.getString(cursor.getColumnIndexOrThrow("fed_by"));
            FeedingRecord item = new FeedingRecord();
            item.setFeedNameId(feedNameUid);
            item.setRemark(remark);
            item.setQuantity(quantity);
            item.setDate(date);
            item.setUid(uid);
            item.setFedBy(feedBy);
            item.setDescription(description);
            items.add(item);
        }
        Utils2.closeCursor(cursor);
        return items;
    }

    /**
     * Collects uids of breed rows already marked SYNCED and returns them joined into a single
     * string for comparison or transmission.
     */
    public static String getSyncedBreedIds()
    {
        // fetchAllSyncedRecordsIds is called with the = form of the filter, the complement of the
        // <> filter in getUnsyncedBreeds, and with null as the third argument.
        Cursor cursor = BreedAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        // Only the uid column is read, so the adapter call needs to return at least that column;
        // with no synced rows the list stays empty before joining.
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        // The list keeps cursor order, so three synced rows give three uids passed to joinList in
        // the order the query returned them.
        return Utils2.joinList(uids);
    }

    /**
     * Same uid-collecting loop as getSyncedBreedIds, run against EventAdapter, the table read by
     * getUnsyncedEvents.
     */
    public static String getSyncedEventIds()
    {
        Cursor cursor = EventAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        return Utils2.joinList(uids);
    }

    /**
     * Joins uids of synced expense-category rows, the complement of getUnsyncedExpenseCategories
     * on the same adapter.
     */
    public static String getSyncedExpenseCategoryIds()
    {
        Cursor cursor = ExpenseCategoryAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        return Utils2.joinList(uids);
    }

    /**
     * Joins uids of synced expense rows from ExpenseAdapter, the complement of
     * getUnsyncedExpenses.
     */
    public static String getSyncedExpenseIds()
    {
        Cursor cursor = ExpenseAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        return Utils2.joinList(uids);
    }

    /**
     * Joins uids of synced feed-name rows, the complement of getUnsyncedFeedNames.
     */
    public static String getSyncedFeedNameIds()
    {
        Cursor cursor = FeedNameAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        return Utils2.joinList(uids);
    }

    /**
     * Reads FeedAdapter, the same table as getUnsyncedFeedPurchases, so these are uids of synced
     * feed purchases.
     */
    public static String getSyncedFeedIds()
    {
        Cursor cursor = FeedAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        return Utils2.joinList(uids);
    }

    /**
     * Joins uids of synced group rows, the complement of getUnsyncedGroups.
     */
    public static String getSyncedGroupIds()
    {
        Cursor cursor = GroupAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        return Utils2.joinList(uids);
    }

    /**
     * Joins uids of synced income-category rows, the complement of getUnsyncedIncomeCategories.
     */
    public static String getSyncedIncomeCategoryIds()
    {
        Cursor cursor = IncomeCategoryAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        return Utils2.joinList(uids);
    }

    /**
     * Joins uids of synced income rows, the complement of getUnsyncedIncomes.
     */
    public static String getSyncedIncomeIds()
    {
        Cursor cursor = IncomeAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        return Utils2.joinList(uids);
    }

    /**
     * Reads MassEventAdapter, so these are uids of synced rows that getUnsyncedMassEvents would
     * otherwise return as VaccinationRecord objects.
     */
    public static String getSyncedMassEventIds()
    {
        Cursor cursor = MassEventAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        return Utils2.joinList(uids);
    }

    /**
     * Joins uids of synced pig rows; unlike getUnsyncedPigs it passes null rather than
     * "modified_at" as the third argument.
     */
    public static String getSyncedPigIds()
    {
        Cursor cursor = PigAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        return Utils2.joinList(uids);
    }

    /**
     * Reads ReducedFeedsAdapter, the table behind getUnsyncedFeedingRecords, so these are uids of
     * synced feeding records.
     */
    public static String getSyncedReducedFeedIds()
    {
        Cursor cursor = ReducedFeedsAdapter.getInstance().fetchAllSyncedRecordsIds("sync_status = ? ",
                new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            uids.add(uid);
        }
        Utils2.closeCursor(cursor);
        // As in every method here, the cursor is closed before joining, so the returned string
        // depends only on the copied uid list.
        return Utils2.joinList(uids);
    }
}
