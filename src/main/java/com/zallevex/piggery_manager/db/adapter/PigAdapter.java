/*
 * Reads and writes pig rows in the "pigs" table for the app's Android SQLite database and turns
 * them into PigModel objects. Most queries keep only active rows, and many of them leave out the
 * placeholder row whose uid is 'default'. They share CATTLE_DEFAULT_ORDER for tag sorting and
 * filterArgs for optional breed, group and add-case filters, so the placeholders appended to each
 * SQL string and the argument arrays must stay in the same order. insertOrUpdate takes Cattle
 * records, updates each row by uid and inserts it when nothing matched, marking it SYNCED.
 * buildModelInstance rebuilds a PigModel from a full row and looks up its breed and group through
 * their own adapters.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.PigModel;

import app.util.Utils2;

import com.zallevex.piggery_manager.app.WalletApplication;

import request.CategoryDeleteRequest;

import farm.model.Cattle;

import java.util.ArrayList;
import java.util.List;

import enums.Gender;
import enums.SyncStatus;

public class PigAdapter extends DatabaseAdapter<PigModel> {

    public static final String TAG = "PigAdapter";

    // Tags starting with a digit first, in numeric order, then the rest alphabetically.
    public static final String CATTLE_DEFAULT_ORDER =
            " CASE\n" +
            "    WHEN tag_no GLOB '[0-9]*' THEN 0\n" +
            "    ELSE 1\n" +
            "END, CAST(tag_no AS INTEGER), tag_no COLLATE NOCASE ASC;";

    /**
     * Returns the adapter instance held by the application rather than creating a new one, so
     * every caller shares the same database handle.
     */
    public static PigAdapter getInstance() {
        return WalletApplication.getPigAdapter();
    }

    /**
     * The column names are passed to the base adapter in the same order as the 22 bind positions
     * used by setBindings, so adding or moving a column means changing both places together.
     */
    public PigAdapter(SQLiteDatabase db) {
        super(db, "pigs", new String[]{
                "tag_no", "name",
                "dob", "gender",
                "add_case", "status",
                "mother_tag", "farm_entry_date",
                "breed_id", "stage", "status",
                "notes", "is_favorite", "uid", "second_stage",
                "father_tag", "delete_date", "delete_reason",
                "litter_no", "weight", "group_id", "sale_amount"
        });
    }

    @Override
    public void addRecord(PigModel cattle, UpdateMethod updateMethod) {
        super.addRecord(cattle, updateMethod);
    }

    /**
     * Returns a cursor already positioned on the first row whose uid matches, or null when uid is
     * null or nothing matches. An empty cursor is closed here, but a returned cursor is owned by
     * the caller, who must close it.
     */
    public Cursor getPig(String uid) {
        if (uid != null) {
            Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[]{uid}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor;
            Utils2.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Upserts by uid. Both statements list the same 23 columns in the same order with uid last, so
     * one binder, setSyncBindings, fills either of them: position 23 is the WHERE uid of the
     * update and the last inserted column.
     */
    public void insertOrUpdate(List<Cattle> cattle) {
        String sql = "INSERT INTO " + mTableName + " (tag_no, name,litter_no, dob, gender, weight, add_case, delete_case, delete_reason, delete_date,  status, mother_tag, father_tag, farm_entry_date, breed_id, stage, second_stage, notes, sync_status, image,  group_id, sale_amount, uid ) VALUES (?,?, ?,? ,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = mDb.compileStatement(sql);
        sql = "UPDATE " + mTableName + " set tag_no=?, name=?, litter_no=?, dob=?, gender=?, weight=?, add_case=?,delete_case=?, delete_reason=?, delete_date=?,status=?, mother_tag=?, father_tag=?,farm_entry_date=?, breed_id=?, stage=?, second_stage=?, notes=?, sync_status=?, image=?, group_id=?, sale_amount=? where uid=?";
        SQLiteStatement update = mDb.compileStatement(sql);

        // Both compiled statements are reused for every record, and each is rebound before it
        // runs.
        try {
            mDb.beginTransaction();

            for (Cattle cattle1 : cattle) {
                synchronized (this) {
                    // The update runs first. If it changes zero rows, no row has this uid yet and
                    // the same values are inserted, so a record is never inserted twice.
                    int rows = setSyncBindings(update, cattle1).executeUpdateDelete();
                    if (rows == 0)
                        setSyncBindings(statement, cattle1).execute();
                }
            }
            // If any record throws, this line is skipped and endTransaction rolls back the whole
            // batch, so either all records are written or none are.
            mDb.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction and closes both statements whether or not the
            // loop failed.
            mDb.endTransaction();
            statement.close();
            update.close();
        }
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, PigModel piggy) {
        // Clearing first keeps values from a previous row out of any position this call does not
        // overwrite.
        statement.clearBindings();
        // Android's bindString throws on null, so getters bound without a null check (tag, dob,
        // gender, add case, status, stage, notes, uid, litter) must return non-null values. The
        // others fall back to "".
        statement.bindString(1, piggy.getTagNo());
        statement.bindString(2, Utils2.isBlank(piggy.getName()) ? "" : piggy.getName());
        statement.bindString(3, piggy.getDateOfBirth());
        statement.bindString(4, piggy.getGender());
        statement.bindString(5, piggy.getAddCase());
        statement.bindString(6, piggy.getStatus());
        statement.bindString(7, piggy.getMotherTag() != null ? piggy.getMotherTag() : "");
        statement.bindString(8, piggy.getFarmEntryDate());
        // Only the breed's uid is stored, not the breed itself, and a pig with no breed stores ""
        // here. Group at position 21 follows the same rule.
        statement.bindString(9, piggy.getBreed() != null ? piggy.getBreed().getUid() : "");
        statement.bindString(10, piggy.getStage());
        statement.bindString(11, piggy.getStatus());
        statement.bindString(12, piggy.getNotes());
        statement.bindLong(13, piggy.getIsFavorite());
        statement.bindString(14, piggy.getUid());
        statement.bindString(15, piggy.getSecondStage() != null ? piggy.getSecondStage() : "");
        statement.bindString(16, piggy.getFatherTag() != null ? piggy.getFatherTag() : "");

        statement.bindString(17, piggy.getDeleteDate() != null ? piggy.getDeleteDate() : "");
        statement.bindString(18, piggy.getDeleteReason() != null ? piggy.getDeleteReason() : "");
        statement.bindString(19, piggy.getLitterNo());
        statement.bindDouble(20, piggy.getWeight());
        statement.bindString(21, piggy.getGroup() != null ? piggy.getGroup().getUid() : "");
        statement.bindDouble(22, piggy.getSaleAmount());
        return statement;
    }

    /**
     * Binds a synced record in the column order shared by the insert and update SQL in
     * insertOrUpdate. Position 19 always stores SYNCED, so rows written here count as already
     * synced.
     */
    protected SQLiteStatement setSyncBindings(SQLiteStatement statement, Cattle cattle) {
        statement.clearBindings();
        // Tag, litter number, dob, gender, status, stage and uid have no null fallback and must be
        // non-null, or bindString throws and the whole batch rolls back.
        statement.bindString(1, cattle.getTagNo());
        statement.bindString(2, Utils2.isBlank(cattle.getName()) ? "" : cattle.getName());
        statement.bindString(3, cattle.getLitterNo());
        statement.bindString(4, cattle.getDateOfBirth());
        statement.bindString(5, cattle.getGender());
        statement.bindDouble(6, cattle.getWeight());
        statement.bindString(7, cattle.getAddCase() != null ? cattle.getAddCase() : "");
        statement.bindString(8, cattle.getDeleteCase() != null ? cattle.getDeleteCase() : "");
        statement.bindString(9, cattle.getDeleteReason() != null ? cattle.getDeleteReason() : "");
        statement.bindString(10, cattle.getDeleteDate() != null ? cattle.getDeleteDate() : "");
        statement.bindString(11, cattle.getStatus());
        statement.bindString(12, cattle.getMotherTag() != null ? cattle.getMotherTag() : "");
        statement.bindString(13, cattle.getFatherTag() != null ? cattle.getFatherTag() : "");
        statement.bindString(14, cattle.getFarmEntryDate() != null ? cattle.getFarmEntryDate() : "");
        statement.bindString(15, cattle.getBreedId() != null ? cattle.getBreedId() : "");
        statement.bindString(16, cattle.getStage());
        statement.bindString(17, cattle.getSecondStage() != null ? cattle.getSecondStage() : "");
        statement.bindString(18, cattle.getNotes() != null ? cattle.getNotes() : "");
        statement.bindString(19, SyncStatus.SYNCED.name());
        statement.bindString(20, cattle.getImage() != null ? cattle.getImage() : "");
        statement.bindString(21, cattle.getGroupId() != null ? cattle.getGroupId() : "");
        statement.bindDouble(22, cattle.getSaleAmount());
        // Uid goes last because it is the WHERE value of the update statement and the last column
        // of the insert.
        statement.bindString(23, cattle.getUid());

        return statement;
    }

    /**
     * Counts active pigs of a breed. It takes the row count of the full result, and the
     * moveToFirst check makes an empty or null cursor give 0.
     */
    public int getCountByBreed(String breedId) {
        Cursor cursor = mDb.query(mTableName, null, "breed_id = ? AND status = ?", new String[]{breedId, "active"}, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst())
            count = cursor.getCount();
        Utils2.closeCursor(cursor);
        return count;
    }

    /**
     * Same counting method as getCountByBreed, filtered on group_id instead.
     */
    public int getCountByGroup(String groupId) {
        Cursor cursor = mDb.query(mTableName, null, "group_id = ? AND status = ?", new String[]{groupId, "active"}, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst())
            count = cursor.getCount();
        Utils2.closeCursor(cursor);
        return count;
    }

    /**
     * "default" counts every active pig. Any other value counts only the active pig whose uid
     * equals pigUid, so the result is 0 or 1.
     */
    public int getTotalActive(String pigUid) {
        Cursor cursor;
        if ("default".equals(pigUid)) {
            // Even in the all-pigs case, the row with uid 'default' is left out, so it is never
            // counted as a pig.
            cursor = mDb.query(mTableName, null, "status = ? and uid <> 'default'", new String[]{"active"}, null, null, null);
        } else {
            cursor = mDb.query(mTableName, null, "uid = ? AND status = ? and uid <> 'default'", new String[]{pigUid, "active"}, null, null, null);
        }
        int count = 0;
        if (cursor != null && cursor.moveToFirst())
            count = cursor.getCount();
        Utils2.closeCursor(cursor);
        return count;
    }

    /**
     * Counts every row of any status except the 'default' row.
     */
    public int getTotalCount() {
        Cursor cursor = mDb.query(mTableName, null, "uid <> 'default'", null, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst())
            count = cursor.getCount();
        Utils2.closeCursor(cursor);
        return count;
    }

    /**
     * pigUid must not be null. "default" drops the uid filter.
     */
    public Cursor getPregnant(String pigUid) {
        // Calling equals on pigUid throws NullPointerException when it is null, which is why the
        // method requires a value.
        boolean allPigs = pigUid.equals("default");
        String query = "select uid, tag_no, name from pigs " +
                " where status ='active' and gender ='FEMALE' and second_stage ='pregnant' " +
                (allPigs ? "" : " AND uid = ? ") +
                " order by " + CATTLE_DEFAULT_ORDER;
        // When there is no uid filter the query has no placeholder, so the argument array must be
        // null rather than empty-with-a-value.
        return mDb.rawQuery(query, allPigs ? null : new String[]{pigUid});
    }

    /**
     * Returns active females with an INSEMINATED event whose date lies between startDate and
     * endDate, newest event first. pigId "default" means all pigs, and pigId must not be null.
     */
    public Cursor getByInseminatedInPeriod(String startDate, String endDate, String pigId, boolean byReturnDate) {
        boolean allPigs = pigId.equals("default");
        List<String> args = new ArrayList<>();
        // Dates are compared as strings with BETWEEN, so they only sort correctly if stored in a
        // fixed-width year-month-day form.
        String query = "select pigs.tag_no, pigs.uid, pigs.name, events.date, events.semen, events.name_of_technician, events.return_date, events.notes from pigs " +
                " inner join events on pigs.uid = events.pig_id" +
                " where pigs.status ='active' and pigs.gender ='FEMALE' and events.type = 'INSEMINATED'" +
                " and events.date between ? and ? " +
                (allPigs ? "" : " AND pigs.uid = ? ") +
                " order by events.date COLLATE NOCASE DESC ";
        if (byReturnDate) {
            // Match on the recorded return date, or 20 days after insemination when none was recorded,
            // leaving out pigs already marked pregnant.
            query = "select pigs.tag_no, pigs.uid, pigs.name, events.date, events.semen, events.name_of_technician, events.return_date, events.notes from pigs " +
                    " inner join events on pigs.uid = events.pig_id" +
                    " where pigs.status ='active' and pigs.gender ='FEMALE' and events.type = 'INSEMINATED'" +
                    " and case when return_date <> '' Then  events.return_date between  ? and ?" +
                    " else DATE(events.date,'+20 day')  between ? and ? end " +
                    (allPigs ? "" : " AND pigs.uid = ? ") +
                    " AND pigs.second_stage not in ('pregnant', 'lactating_pregnant')" +
                    " order by events.date COLLATE NOCASE DESC ";
            // This query has four date placeholders before the optional uid. These two plus the
            // two below give start, end, start, end, and then the uid when one pig is chosen.
            args.add(startDate);
            args.add(endDate);
        }
        // In the plain query only these two date values are bound, followed by the uid when pigId
        // is not "default".
        args.add(startDate);
        args.add(endDate);
        if (!allPigs)
            args.add(pigId);
        return mDb.rawQuery(query, args.toArray(new String[0]));
    }

    /**
     * Lists active piglets born on or before dobLimit, oldest dob first. Rows with an empty dob
     * are skipped so they are not treated as earliest, and the limit is compared as a string.
     */
    public Cursor getPigletsToWean(String dobLimit) {
        String query = "select tag_no,dob,uid from pigs where status ='active' " +
                " and stage = 'piglet' " +
                " and dob <= ? and dob <> '' order by dob";
        return mDb.rawQuery(query, new String[]{dobLimit});
    }

    public Cursor getForInseminationReport() {
        // AND binds tighter than OR, so the 'default' row is always returned whatever its status,
        // gender or stage. Any row named 'Default' is shown as '----'.
        String query = "select _id, uid, case when name = 'Default' Then '----' else name end as name, tag_no from pigs" +
                " where status ='active' and gender ='FEMALE' and stage in ('sow','weaner','gilt') OR uid ='default'" +
                " order by " + CATTLE_DEFAULT_ORDER;
        return mDb.rawQuery(query, null);
    }

    public Cursor getForWeightReport() {
        // Every active pig plus the 'default' row, with the same display rule for the name
        // 'Default'.
        String query = "select _id, uid, case when name = 'Default' Then '----' else name end as name, tag_no from pigs" +
                " where status ='active' OR uid ='default'" +
                " order by " + CATTLE_DEFAULT_ORDER;
        return mDb.rawQuery(query, null);
    }

    /**
     * Returns each distinct name of a male pig once, sorted by name. Status is not checked, so
     * archived males are included, and only rows with an empty uid are dropped.
     */
    public Cursor getSemenMales() {
        String query = "select distinct name from pigs " +
                " where uid is not ''" +
                "  and gender = '" + Gender.MALE.name() + "'" +
                "order by name";
        return mDb.rawQuery(query, null);
    }


    /**
     * Returns one row of per-stage and per-gender counts of active pigs. Each SUM adds 1 for a
     * matching row, so weaner_count equals male plus female weaners only when every weaner has one
     * of those two genders. On an empty match, SQLite's SUM gives NULL, not 0.
     */
    public Cursor getCountByStage(String breedId, String groupId, String addCase) {
        String query = "select sum(case when stage = 'boar' Then 1 else 0 end) as boar_count, " +
                "sum(case when stage = 'sow' Then 1 else 0 end) as sow_count, " +
                " sum(case when stage = 'gilt' Then 1 else 0 end) as gilt_count, " +
                " sum(case when stage = 'barrow/stag' Then 1 else 0 end) as barrow_count, " +
                " sum(case when stage = 'weaner' Then 1 else 0 end) as weaner_count, " +
                " sum(case when stage = 'weaner' and gender = 'MALE' Then 1 else 0 end) as male_weaner_count, " +
                " sum(case when stage = 'weaner' and gender = 'FEMALE' Then 1 else 0 end) as female_weaner_count, " +
                " sum(case when stage = 'piglet' Then 1 else 0 end) as piglet_count, " +
                " sum(case when stage = 'piglet' and gender = 'MALE' Then 1 else 0 end) as male_piglet_count, " +
                " sum(case when stage = 'piglet' and gender = 'FEMALE' Then 1 else 0 end) as female_piglet_count, " +
                " sum(case when gender = 'MALE' Then 1 else 0 end) as male_count, " +
                " sum(case when gender = 'FEMALE' Then 1 else 0 end) as female_count from pigs where status ='active' " +
                (breedId.equals("default") ? "" : " AND breed_id = ? ") +
                (groupId.equals("default") ? "" : " AND group_id = ? ") +
                (addCase.equals("") ? "" : ("OTHER".equals(addCase)) ? (" AND add_case not in ('BORN','PURCHASED')") : (" AND add_case = ? "));


        return mDb.rawQuery(query, filterArgs(breedId, groupId, addCase));
    }

    /**
     * Builds bind arguments in the same breed, group, add-case order that getCountByStage and
     * fetchForPdf append placeholders, and adds a value only when its clause adds a "?". All three
     * parameters must be non-null, since equals is called on breedId, groupId and addCase.
     */
    private static String[] filterArgs(String breedId, String groupId, String addCase) {
        List<String> args = new ArrayList<>();
        if (!breedId.equals("default"))
            args.add(breedId);
        if (!groupId.equals("default"))
            args.add(groupId);
        if (!addCase.equals("") && !"OTHER".equals(addCase))
            args.add(addCase);
        return args.toArray(new String[0]);
    }


    /**
     * Picks active, non-default pigs with a known dob whose stage is not already sow, boar,
     * barrow/stag or gilt, sorted by tag as text.
     */
    public Cursor getRecordsForStageUpdate() {
        return mDb.query(mTableName, null, "stage not in ('sow','boar','barrow/stag','gilt')"
                + " and dob <> ''" + " AND uid <> 'default' AND status = 'active'", null, null, null, "tag_no ASC");
    }

    /**
     * Counts archived pigs by delete_case. A null startDate removes the date filter, and endDate
     * is then ignored. A row whose delete_case is NULL falls into none of the four sums, because
     * NOT IN with NULL is not true in SQL.
     */
    public Cursor getCountByArchive(String startDate, String endDate) {
        boolean dated = startDate != null;
        String query = "select sum(case when delete_case = 'lost' Then 1 else 0 end) as lost, " +
                "sum(case when delete_case = 'dead' Then 1 else 0 end) as dead, " +
                " sum(case when delete_case = 'sold' Then 1 else 0 end) as sold, " +
                " sum(case when delete_case not in ('sold','dead','lost') Then 1 else 0 end) as others" +
                " from pigs where status ='archived' " + (!dated ? " " : " and delete_date between ? and ?");
        return mDb.rawQuery(query, dated ? new String[]{startDate, endDate} : null);
    }

    /**
     * Returns whole archived rows, with the same rule as getCountByArchive: a null startDate means
     * any delete date.
     */
    public Cursor getArchivedByPeriod(String startDate, String endDate) {
        boolean dated = startDate != null;
        String query = "select * from pigs where status ='archived' " + (!dated ? " " : " and delete_date between ? and ?");
        return mDb.rawQuery(query, dated ? new String[]{startDate, endDate} : null);
    }

    /**
     * Finds offspring by matching pigId against the parent tag column. MALE selects father_tag,
     * and any other gender, including null, selects mother_tag. Both sides are lowercased, so the
     * match ignores case.
     */
    public Cursor getPigChildren(String pigId, String pigGender) {
        String parent = "MALE".equals(pigGender) ? "father_tag" : "mother_tag";
        return mDb.query(mTableName, null, "lower(" + parent + ")" + " = ?", new String[]{pigId.toLowerCase()}, null, null, CATTLE_DEFAULT_ORDER);
    }

    /**
     * Case-insensitive tag lookup that returns a cursor on the first match, or null after closing
     * an empty cursor. The caller closes a returned cursor.
     */
    public Cursor getCattleByTag(String tag) {
        if (tag != null) {
            Cursor cursor = mDb.query(mTableName, null, "tag_no = ? COLLATE NOCASE", new String[]{tag}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor;
            Utils2.closeCursor(cursor);
        }
        return null;
    }

    /**
     * The caller supplies raw WHERE and ORDER BY text with no bind arguments, so any values must
     * already be inside the strings.
     */
    public Cursor fetchAllRecordsOrderByTag(String orderClause, String where) {
        return mDb.query(mTableName, null, where, null, null, null, orderClause);
    }

    @Override
    public Cursor fetchAllRecords() {
        return mDb.query(mTableName, null, null, null, null, null, CATTLE_DEFAULT_ORDER);
    }

    /**
     * Same as fetchAllRecords but with a caller-supplied raw WHERE clause.
     */
    public Cursor fetchAllRecords(String where) {
        return mDb.query(mTableName, null, where, null, null, null, CATTLE_DEFAULT_ORDER);
    }

    /**
     * Returns full rows of active, non-default pigs with the same optional breed, group and
     * add-case filters as getCountByStage, relying on filterArgs for matching placeholder order.
     */
    public Cursor fetchForPdf(String breedId, String groupId, String addCase) {
        String sql = "select * from pigs where status ='active' and uid <> 'default'" +
                (breedId.equals("default") ? "" : " AND breed_id = ? ") +
                (groupId.equals("default") ? "" : " AND group_id = ? ") +
                (addCase.equals("") ? "" : ("OTHER".equals(addCase)) ? (" AND add_case not in ('BORN','PURCHASED')") : (" AND add_case = ? ")) +
                " order by " + CATTLE_DEFAULT_ORDER;
        return mDb.rawQuery(sql, filterArgs(breedId, groupId, addCase));
    }

    /**
     * Applies the caller's values to every row with this breed_id, of any status. What the columns
     * become depends entirely on the values passed in.
     */
    public void resetPigBreed(String breedId, ContentValues values) {
        mDb.update(mTableName, values, "breed_id = ?", new String[]{breedId});
    }

    /**
     * Applies the caller's values to every row with this group_id, of any status.
     */
    public void resetPigGroup(String groupId, ContentValues values) {
        mDb.update(mTableName, values, "group_id = ?", new String[]{groupId});
    }

    @Override
    public void deleteBulk(List<CategoryDeleteRequest> deleteRequests) {
        SQLiteStatement statement = mDb.compileStatement("DELETE FROM " + mTableName + " where uid=?");
        try {
            mDb.beginTransaction();

            for (CategoryDeleteRequest delete : deleteRequests) {
                synchronized (this) {
                    EventAdapter.getInstance().deleteAllForPig(delete.getUid());
                    IncomeAdapter.getInstance().deleteAllForPig(delete.getUid());
                    setDeleteBindings(statement, delete).execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            // The finally block ends the transaction, rolling back if setTransactionSuccessful was
            // not reached, and closes the delete statement.
            statement.close();
        }
    }

    @Override
    public PigModel buildModelInstance(Cursor cursor) {
        String tag = cursor.getString(cursor.getColumnIndexOrThrow("tag_no"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String dob = cursor.getString(cursor.getColumnIndexOrThrow("dob"));
        String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
        String addCase = cursor.getString(cursor.getColumnIndexOrThrow("add_case"));
        String deleteCase = cursor.getString(cursor.getColumnIndexOrThrow("delete_case"));
        String deleteDate = cursor.getString(cursor.getColumnIndexOrThrow("delete_date"));
        String deleteReason = cursor.getString(cursor.getColumnIndexOrThrow("delete_reason"));
        String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        String motherTag = cursor.getString(cursor.getColumnIndexOrThrow("mother_tag"));
        String fatherTag = cursor.getString(cursor.getColumnIndexOrThrow("father_tag"));
        String farmEntryDate = cursor.getString(cursor.getColumnIndexOrThrow("farm_entry_date"));
        String breedId = cursor.getString(cursor.getColumnIndexOrThrow("breed_id"));
        String stage = cursor.getString(cursor.getColumnIndexOrThrow("stage"));
        String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
        String status_sync = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String secondStage = cursor.getString(cursor.getColumnIndexOrThrow("second_stage"));
        String litterNo = cursor.getString(cursor.getColumnIndexOrThrow("litter_no"));
        float weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weight"));
        int favorite = cursor.getInt(cursor.getColumnIndexOrThrow("is_favorite"));
        String groupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
        double saleAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("sale_amount"));

        PigModel piggy = new PigModel();
        piggy.setTagNo(tag);
        piggy.setName(name);
        piggy.setLitterNo(litterNo);
        piggy.setWeight(weight);
        piggy.setDateOfBirth(dob);
        piggy.setGender(gender);
        piggy.setAddCase(addCase);
        piggy.setDeleteCase(deleteCase);
        piggy.setDeleteDate(deleteDate);
        piggy.setDeleteReason(deleteReason);
        piggy.setStatus(status);
        piggy.setFarmEntryDate(farmEntryDate);
        piggy.setStage(stage);
        piggy.setSecondStage(secondStage);
        piggy.setImage(image);
        piggy.setSyncStatus(status_sync);
        piggy.setUid(uid);
        piggy.setNotes(notes);
        piggy.setIsFavorite(favorite);
        piggy.setMotherTag(motherTag);
        piggy.setFatherTag(fatherTag);
        piggy.setSaleAmount(saleAmount);

        // The stored breed_id is resolved to a full breed through BreedAdapter. If the id is blank
        // or no breed row is found, the model keeps no breed, and the lookup cursor is closed
        // either way.
        if (!Utils2.isBlank(breedId)) {
            BreedAdapter adapter = BreedAdapter.getInstance();
            Cursor c = adapter.getBreed(breedId);
            if (c != null)
                piggy.setBreed(adapter.buildModelInstance(c));
            Utils2.closeCursor(c);
        }

        // Group is resolved the same way through GroupAdapter. The raw breed and group ids are not
        // set on the model, only the looked-up objects.
        if (!Utils2.isBlank(groupId)) {
            GroupAdapter adapter = GroupAdapter.getInstance();
            Cursor c = adapter.getGroup(groupId);
            if (c != null)
                piggy.setGroup(adapter.buildModelInstance(c));
            Utils2.closeCursor(c);
        }
        return piggy;
    }

}
