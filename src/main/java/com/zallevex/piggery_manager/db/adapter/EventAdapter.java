/*
 * Stores and queries animal events (births, services, weighings, treatments and others) in the
 * SQLite "events" table, each linked to a pig by pig_id. Rows are read back through
 * buildModelInstance, which also loads the linked pig through PigAdapter, while many helpers
 * return raw cursors or counts filtered by pig, type and date range. Local saves go through the
 * base adapter using setBindings, whereas records from sync go through insertOrUpdate, which tries
 * an update by uid and inserts only when no row matched. Methods that return a cursor leave
 * closing it to the caller; those returning a value close their own.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.EventModel;

import app.util.Utils2;

import com.zallevex.piggery_manager.app.WalletApplication;

import farm.model.BreedingRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import enums.EventType;
import enums.SyncStatus;

public class EventAdapter extends DatabaseAdapter<EventModel> {

    public static final String TAG = "PigAdapter";

    public EventAdapter(SQLiteDatabase db) {
        // The column order here is the order setBindings binds positions 1 to 21, so adding or
        // moving a column means changing both together.
        super(db, "events", new String[]{"pig_id", "date", "type", "notes", "semen",
                "name_of_technician", "symptoms", "diagnosis", "treated_by", "vaccination", "weighed_result",
                "sync_status", "uid", "calf_tag_no", "name", "kids_total", "service_date", "delivery_date",
                "father_tag", "litter_no", "return_date"});
    }

    @Override
    public void addRecord(EventModel data, UpdateMethod updateType) {
        // Delegates unchanged to the base adapter; the values it writes come from setBindings
        // below.
        super.addRecord(data, updateType);
    }

    @Override
    public EventModel buildModelInstance(Cursor c) {
        String cattleId = c.getString(c.getColumnIndexOrThrow("pig_id"));
        String date = c.getString(c.getColumnIndexOrThrow("date"));
        String type = c.getString(c.getColumnIndexOrThrow("type"));
        String notes = c.getString(c.getColumnIndexOrThrow("notes"));
        String semen = c.getString(c.getColumnIndexOrThrow("semen"));
        String technician = c.getString(c.getColumnIndexOrThrow("name_of_technician"));
        String symptoms = c.getString(c.getColumnIndexOrThrow("symptoms"));
        String diagnosis = c.getString(c.getColumnIndexOrThrow("diagnosis"));
        String treatedBy = c.getString(c.getColumnIndexOrThrow("treated_by"));
        String vaccination = c.getString(c.getColumnIndexOrThrow("vaccination"));
        float weighted_result = c.getFloat(c.getColumnIndexOrThrow("weighed_result"));
        String syncStatus = c.getString(c.getColumnIndexOrThrow("sync_status"));
        String calfTagNo = c.getString(c.getColumnIndexOrThrow("calf_tag_no"));
        String uid = c.getString(c.getColumnIndexOrThrow("uid"));
        String name = c.getString(c.getColumnIndexOrThrow("name"));
        int kids = c.getInt(c.getColumnIndexOrThrow("kids_total"));
        String serviceDate = c.getString(c.getColumnIndexOrThrow("service_date"));
        String deliveryDate = c.getString(c.getColumnIndexOrThrow("delivery_date"));
        String fatherTag = c.getString(c.getColumnIndexOrThrow("father_tag"));
        String litterNo = c.getString(c.getColumnIndexOrThrow("litter_no"));
        String returnDate = c.getString(c.getColumnIndexOrThrow("return_date"));

        EventModel instance = new EventModel();
        instance.setDate(date);
        instance.setType(type);
        instance.setCalfTagNo(calfTagNo);
        instance.setKidsTotal(kids);
        instance.setName(name);
        instance.setNotes(notes);
        instance.setSemen(semen);
        instance.setTechnicianName(technician);
        instance.setSymptoms(symptoms);
        instance.setDiagnosis(diagnosis);
        instance.setTreatedBy(treatedBy);
        instance.setWeighedResult(weighted_result);
        instance.setSyncStatus(syncStatus);
        instance.setUid(uid);
        instance.setVaccination(vaccination);
        instance.setServiceDate(serviceDate);
        instance.setDeliveryDate(deliveryDate);
        instance.setFatherTag(fatherTag);
        instance.setLitterNo(litterNo);
        instance.setReturnDate(returnDate);
        // A blank pig_id leaves the pig unset; otherwise each call runs one extra pig query, and
        // the pig cursor is closed here whether or not it was found.
        if (!Utils2.isBlank(cattleId)) {
            PigAdapter cattleDb = PigAdapter.getInstance();
            Cursor c_cattle = cattleDb.getPig(cattleId);
            if (c_cattle != null) {
                instance.setPig(cattleDb.buildModelInstance(c_cattle));
            }
            Utils2.closeCursor(c_cattle);
        }
        return instance;
    }

    public static EventAdapter getInstance() {
        // Returns the single adapter held by the application object rather than building a new one
        // on each call.
        return WalletApplication.getEventAdapter();
    }

    @Override
    public Cursor fetchAllRecords() {
        // Newest first; the no-argument version returns every event of every pig.
        return mDb.query(mTableName, null, null, null, null, null, "date DESC");
    }

    public Cursor fetchAllRecords(String pigUid) {
        // Same result as getAllByPig but without its null guard on the uid.
        return mDb.query(mTableName, null, "pig_id= ?", new String[]{pigUid}, null,
                null, "date DESC");
    }

    public Cursor fetchAllRecordsByType(String type) {
        // Substring match with LIKE, so any type containing the text is returned, and % or _ in
        // the argument act as wildcards.
        return mDb.query(mTableName, null, "type like ?", new String[]{"%" + type + "%"}, null,
                null, "date DESC");
    }

    /**
     * Builds one of four filters: a blank type drops the type test, and the period is applied only
     * when both dates are non-blank, so giving just one date returns all dates.
     */
    public Cursor fetchAllRecordsByTypeAndPeriod(String type, String startDate, String endDate) {
        String where;
        String[] args;
        if (Utils2.isBlank(type)){
            if (Utils2.isBlank(startDate) || Utils2.isBlank(endDate)) {
                where = null;
                args = null;
            } else {
                where = "date BETWEEN ? AND ?";
                args = new String[]{startDate, endDate};
            }
        } else {
            if (Utils2.isBlank(startDate) || Utils2.isBlank(endDate)) {
                where = "type = ?";
                args = new String[]{type};
            } else {
                where = "type = ? AND date BETWEEN ? AND ?";
                args = new String[]{type, startDate, endDate};
            }
        }

        return mDb.query(mTableName, null, where, args, null,
                null, "date DESC");
    }

    public Cursor fetchByFilter(String inputText) {
        String pattern = "%" + inputText + "%";
        // The LEFT JOIN keeps events whose pig row is missing; their pig name and tag are null and
        // fail those tests, but the event's own columns can still match. weighed_result is matched
        // as text, so a search of 5 finds a weight of 52.5.
        String sql = "SELECT e.* FROM events e LEFT JOIN pigs c ON e.pig_id = c.uid " +
                " WHERE (c.name like ? OR c.tag_no like ? OR e.semen like ?" +
                " OR e.name_of_technician like ? OR e.diagnosis like ? OR e.symptoms like ?" +
                " OR e.treated_by like ? OR e.vaccination like ? OR e.father_tag like ?" +
                " OR e.weighed_result like ? OR e.type like ? OR e.notes like ?" +
                " OR e.name like ? ) ORDER BY e.date DESC";
        // Every placeholder takes the same search pattern
        String[] args = new String[13];
        Arrays.fill(args, pattern);
        return mDb.rawQuery(sql, args);
    }

    public Cursor getAllByPig(String PigUid) {
        // A null uid yields a null cursor instead of a query, so callers must check for null
        // before use.
        return PigUid != null ? mDb.query(mTableName, null, "pig_id = ?",
                new String[]{PigUid}, null, null, "date DESC") : null;
    }



    public int getAllByCattleCount(String pigUid, String type, String startDate, String endDate) {
        // All four filters always apply, so the type and both dates must be supplied.
        String where = "pig_id = ? AND type = ? AND date BETWEEN ? AND ? ";
        String[] args = {pigUid, type, startDate, endDate};
        Cursor c = mDb.query(mTableName, null, where, args, null,
                null, "date DESC");
        int count = 0;
        // The count comes from the number of rows fetched; on an empty result moveToFirst is false
        // and 0 is returned.
        if (c != null && c.moveToFirst()) {
            count = c.getCount();
        }
        Utils2.closeCursor(c);
        return count;
    }

    public String getLatestBirthDate(String uid) {
        // Takes the single newest GIVES_BIRTH event for the pig and returns only its date, or null
        // when the pig has none.
        String sql = "select * " +
                " from events" +
                " where type = ? " +
                " and pig_id = ?" +
                " order by date desc limit 1";

        Cursor c = mDb.rawQuery(sql, new String[]{EventType.GIVES_BIRTH.name(), uid});
        if (c != null && c.moveToFirst()) {
            String date = c.getString(c.getColumnIndexOrThrow("date"));
            c.close();
            return date;
        } else {
            Utils2.closeCursor(c);
            return null;
        }

    }

    public Cursor getLatestServiceRecord(String uid) {
        String sql = "select * " +
                " from events" +
                " where type = ? " +
                " and pig_id = ?" +
                " order by date desc limit 1";

        // Returns the cursor already on the newest INSEMINATED row so the caller can read it
        // directly and must close it; with no such row the cursor is closed and null is returned.
        Cursor c = mDb.rawQuery(sql, new String[]{EventType.INSEMINATED.name(), uid});
        if (c != null && c.moveToFirst()) {
            return c;
        } else {
            Utils2.closeCursor(c);
            return null;
        }

    }

    public Cursor getLatestAbortionRecord(String uid) {
        String sql = "select * " +
                " from events" +
                " where type = ? " +
                " and pig_id = ?" +
                " order by date desc limit 1";

        // Same pattern as getLatestServiceRecord for the newest ABORTED_PREGNANCY event.
        Cursor c = mDb.rawQuery(sql, new String[]{EventType.ABORTED_PREGNANCY.name(), uid});
        if (c != null && c.moveToFirst()) {
            return c;
        } else {
            Utils2.closeCursor(c);
            return null;
        }

    }

    public Cursor getLatestPregnancyRecord(String uid) {
        String sql = "select * " +
                " from events" +
                " where type = ? " +
                " and pig_id = ?" +
                " order by date desc limit 1";

        // Same pattern again for the newest PREGNANT event.
        Cursor c = mDb.rawQuery(sql, new String[]{EventType.PREGNANT.name(), uid});
        if (c != null && c.moveToFirst()) {
            return c;
        } else {
            Utils2.closeCursor(c);
            return null;
        }

    }

    public Cursor getAllWeighedByPig(String PigUid) {
        // Oldest first, unlike most queries here, giving weights in time order; a null uid returns
        // null.
        return PigUid != null ? mDb.query(mTableName, null, "pig_id = ? and type = ?",
                new String[]{PigUid, EventType.WEIGHED.name()}, null, null, "date ASC") : null;
    }
    public Cursor getAllWeighedByPig(String PigUid, String startDate, String endDate) {
        // Only startDate decides whether the period filter is added; when it is non-null endDate
        // is bound as the upper limit too.
        return PigUid != null ? mDb.query(mTableName, null, "pig_id = ? and type = ? " +
                        (startDate == null ? " " : " and date between ? and ?"),
                startDate == null ? new String[]{PigUid, EventType.WEIGHED.name()}
                        : new String[]{PigUid, EventType.WEIGHED.name(), startDate, endDate},
                null, null, "date ASC") : null;
    }

    public Cursor getNames() {
        // Distinct names in alphabetical order, leaving out the empty strings that setBindings
        // writes when a field is absent; the four methods below do the same for their own columns.
        String sql = "select distinct name from events " +
                " where name is not '' order by name";
        return mDb.rawQuery(sql, null);
    }
    public Cursor getSemen() {
        String sql = "select distinct semen from events " +
                " where semen is not '' order by semen";
        return mDb.rawQuery(sql, null);
    }
    public Cursor getTreatedBy() {
        String sql = "select distinct treated_by from events " +
                " where treated_by is not '' order by treated_by";
        return mDb.rawQuery(sql, null);
    }
    public Cursor getTechnicians() {
        String sql = "select distinct name_of_technician from events " +
                " where name_of_technician is not '' order by name_of_technician";
        return mDb.rawQuery(sql, null);
    }
    public Cursor getVaccines() {
        String sql = "select distinct vaccination from events " +
                " where vaccination is not '' order by vaccination";
        return mDb.rawQuery(sql, null);
    }

    public int getNextLitterNo(String uid) {
        // The litter number is one more than the count of distinct GIVES_BIRTH dates for the pig,
        // so several birth rows on one date count once. For example three birth rows on two dates
        // give a total of 2 and a result of 3, and a pig with no births gets 1.
        String sql = "select count(distinct date) as total" +
                " from events" +
                " where type = ? " +
                " and pig_id = ?";

        Cursor c = mDb.rawQuery(sql, new String[]{EventType.GIVES_BIRTH.name(), uid});
        if (c != null&& c.moveToFirst()) {
            int total = c.getInt(c.getColumnIndexOrThrow("total"));
            // The cursor is closed only in this branch, the one where a row was read.
            Utils2.closeCursor(c);
            return total + 1;
        } else {
            return 1;
        }
    }


    public Cursor getCountByPeriod(String startDate, String endDate) {

        // Returns one row with one count column per event type, each summing 1 for every matching
        // event. The column for OTHER is named OTHERS. Over an empty range SUM yields null, which
        // getInt reads as 0.
        String sql = "select " +
                "sum(case when type = 'DRY_OFF' Then 1 else 0 end) as DRY_OFF, " +
                "sum(case when type = 'TREATED' Then 1 else 0 end) as TREATED,  " +
                "sum(case when type = 'INSEMINATED' Then 1 else 0 end) as INSEMINATED,  " +
                "sum(case when type = 'WEIGHED' Then 1 else 0 end) as WEIGHED,  " +
                "sum(case when type = 'GIVES_BIRTH' Then 1 else 0 end) as GIVES_BIRTH,  " +
                "sum(case when type = 'WEANED' Then 1 else 0 end) as WEANED,  " +
                "sum(case when type = 'CASTRATED' Then 1 else 0 end) as CASTRATED,  " +
                "sum(case when type = 'VACCINATED' Then 1 else 0 end) as VACCINATED,  " +
                "sum(case when type = 'PREGNANT' Then 1 else 0 end) as PREGNANT,  " +
                "sum(case when type = 'OTHER' Then 1 else 0 end) as OTHERS,  " +
                "sum(case when type = 'ABORTED_PREGNANCY' Then 1 else 0 end) as ABORTED_PREGNANCY,  " +
                "sum(case when type = 'DEWORMING' Then 1 else 0 end) as DEWORMING,  " +
                "sum(case when type = 'HOOF_TRIMMING' Then 1 else 0 end) as HOOF_TRIMMING " +
                "from events " +
                (startDate == null ? " " : " where date between ? and ?");

        // A null startDate means no period and no arguments; otherwise both dates are bound to the
        // two placeholders.
        return mDb.rawQuery(sql, startDate == null ? null : new String[]{startDate, endDate});
    }

    public void deleteAllForPig(String pigUid) {
        // Removes every event of the pig in one statement.
        mDb.delete(mTableName, "pig_id=?", new String[]{pigUid});
    }

    /**
     * Counts the distinct active pigs that have an event of the given type, optionally within a period
     * @param type The event type to count for
     * @return The count found
     */
    public int getDistinctCattleCountByTypeAndPeriod(String startDate, String endDate, String type, String pigId) {
        // Arguments are appended in the same order as their placeholders are added to the SQL. For
        // type WEIGHED, a pig id and a period the array is WEIGHED, id, start, end; for the
        // "default" pig id and no period it is just WEIGHED.
        List<String> args = new ArrayList<>();
        String sql = "select count(distinct pig_id) as total"+
                " from events left join pigs on events.pig_id = pigs.uid" +
                " where type = ? and pigs.status= 'active'";
        args.add(type);
        // The literal "default" means all pigs; any other value limits the count to that one pig.
        if (!pigId.equals("default")) {
            sql += " AND pig_id= ? ";
            args.add(pigId);
        }
        if (startDate == null) {
            sql += " ";
        } else {
            sql += " and date between ? and ?";
            args.add(startDate);
            args.add(endDate);
        }
        System.out.println(sql);
        int result = 0;
        Cursor c = mDb.rawQuery(sql, args.toArray(new String[0]));
        if (c != null && c.moveToFirst()) {
            // A query with no matching event still returns one row, with a total of 0.
            result = c.getInt(c.getColumnIndexOrThrow("total"));
        }
        Utils2.closeCursor(c);
        return result;
    }

    /**
     * Gets the distinct active pigs that have an event of the given type, optionally within a period
     *
     * @param type The event type to get uids for
     * @return A cursor with the pig uid and tag number
     */
    public Cursor getDistinctCattleUidByTypeAndPeriod(String startDate, String endDate, String type, String pigId) {
        List<String> args = new ArrayList<>();
        // Uses the same filters as getDistinctCattleCountByTypeAndPeriod but returns each pig's id
        // and tag number instead of a count.
        String sql = "select distinct pig_id, pigs.tag_no" +
                " from events left join pigs on events.pig_id = pigs.uid" +
                " where type = ? and pigs.status= 'active'";
        args.add(type);
        if (!pigId.equals("default")) {
            sql += " AND pig_id= ? ";
            args.add(pigId);
        }
        if (startDate == null) {
            sql += " ";
        } else {
            sql += " and date between ? and ?";
            args.add(startDate);
            args.add(endDate);
        }
        // The ordering is appended after every filter so it stays at the end of the SQL.
        sql += " order by pigs.tag_no ";
        return mDb.rawQuery(sql, args.toArray(new String[0]));
    }

    public Cursor getEventsByTypeAndPeriod(String startDate, String endDate, String type) {

        // Exact type match over all pigs with no status check; a null startDate drops the period.
        String sql =
                "select * from events where type = ? " +
                        (startDate == null ? " " : " and date between ? and ?");

        return mDb.rawQuery(sql, startDate == null ? new String[]{type}
                : new String[]{type, startDate, endDate});
    }

    public Cursor getEvent(String uid) {
        // Returns a cursor positioned on the event with this uid, which the caller must close, or
        // null when the uid is null or not found.
        if (uid != null) {
            Cursor c = mDb.query(mTableName, null, "uid = ?",
                    new String[]{uid}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c;
            }
            Utils2.closeCursor(c);
        }
        return null;
    }

    public void insertOrUpdate(List<BreedingRecord> entries) {
        // The insert lists uid last, as the update's WHERE clause does, so setSyncBindings can
        // fill both statements with the same 21 positions.
        String sql_i = "INSERT INTO " + mTableName + " (pig_id, date, "
                + "type, notes"
                + ", semen, name_of_technician, symptoms"
                + ", diagnosis, treated_by,  vaccination, kids_total, calf_tag_no"
                + ", weighed_result,name, sync_status,service_date, delivery_date"
                + ",father_tag,litter_no,return_date, uid ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Both statements are compiled once and reused for each entry, with setSyncBindings
        // clearing the previous entry's values every time.
        SQLiteStatement updateStatement = mDb.compileStatement("UPDATE " + mTableName +
                " set pig_id=?, date=?, type=?, "
                + "notes=?, semen=?, name_of_technician=?,"
                + "symptoms=?, diagnosis=?, treated_by=?,"
                + "vaccination=?, kids_total=?, calf_tag_no" +
                "=?, weighed_result=?, name=?, sync_status=?," +
                "service_date=?, delivery_date=?,father_tag=?,litter_no=?, return_date=? where uid=?");

        SQLiteStatement insertStatement = mDb.compileStatement(sql_i);

        try {
            // All entries are written in one transaction: if any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
            mDb.beginTransaction();
            for (BreedingRecord data : entries) {
                synchronized (this) {
                    // The update matches by uid; zero rows changed means the record is not stored
                    // yet, so the same values are inserted instead. An empty list commits nothing.
                    int rows = setSyncBindings(updateStatement, data).executeUpdateDelete();
                    if (rows == 0) {
                        setSyncBindings(insertStatement, data).execute();
                    }
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            // Runs on both success and failure, ending the transaction and releasing both compiled
            // statements.
            mDb.endTransaction();
            updateStatement.close();
            insertStatement.close();
        }
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, EventModel data) {
        statement.clearBindings();
        statement.bindString(1, data.getPig() != null ? data.getPig().getUid() : null);
        statement.bindString(2, data.getDate());
        statement.bindString(3, data.getType());
        statement.bindString(4, data.getNotes());
        statement.bindString(5, data.getSemen() != null ? data.getSemen() : "");
        statement.bindString(6, data.getTechnicianName() != null ? data.getTechnicianName() : "");
        statement.bindString(7, data.getSymptoms() != null ? data.getSymptoms() : "");
        statement.bindString(8, data.getDiagnosis() != null ? data.getDiagnosis() : "");
        statement.bindString(9, data.getTreatedBy() != null ? data.getTreatedBy() : "");
        statement.bindString(10, data.getVaccination() != null ? data.getVaccination() : "");
        // Position 11 is weighed_result in the constructor order, so the weight is bound here as a
        // double.
        statement.bindDouble(11, data.getWeighedResult());
        statement.bindString(12, data.getSyncStatus());
        statement.bindString(13, data.getUid());
        statement.bindString(14, data.getCalfTagNo() != null ? data.getCalfTagNo() : "");
        statement.bindString(15, data.getName() != null ? data.getName() : "");
        statement.bindLong(16, data.getKidsTotal());
        statement.bindString(17, data.getServiceDate() != null ? data.getServiceDate() : "");
        statement.bindString(18, data.getDeliveryDate() != null ? data.getDeliveryDate() : "");
        statement.bindString(19, data.getFatherTag() != null ? data.getFatherTag() : "");
        statement.bindString(20, data.getLitterNo() != null ? data.getLitterNo() : "");
        statement.bindString(21, data.getReturnDate() != null ? data.getReturnDate() : "");
        return statement;
    }

    protected SQLiteStatement setSyncBindings(SQLiteStatement statement, BreedingRecord data) {
        // Unlike setBindings, the pig id comes straight from the record, and the sync status is
        // always set to SYNCED whatever the incoming record says.
        statement.clearBindings();
        statement.bindString(1, data.getPigId());
        statement.bindString(2, data.getDate());
        statement.bindString(3, data.getType());
        statement.bindString(4, data.getNotes());
        statement.bindString(5, data.getSemen() != null ? data.getSemen() : "");
        statement.bindString(6, data.getTechnicianName() != null ? data.getTechnicianName() : "");
        statement.bindString(7, data.getSymptoms() != null ? data.getSymptoms() : "");
        statement.bindString(8, data.getDiagnosis() != null ? data.getDiagnosis() : "");
        statement.bindString(9, data.getTreatedBy() != null ? data.getTreatedBy() : "");
        statement.bindString(10, data.getVaccination()!= null ? data.getVaccination() : "");
        // Follows the insert and update column order, where kids_total and weighed_result take
        // positions 11 and 13, not the constructor order used by setBindings.
        statement.bindLong(11, data.getKidsTotal());
        statement.bindString(12, data.getCalfTagNo() != null ? data.getCalfTagNo() : "");
        statement.bindDouble(13, data.getWeighedResult());
        statement.bindString(14, data.getName() != null ? data.getName() : "");
        statement.bindString(15, SyncStatus.SYNCED.name());
        statement.bindString(16, data.getServiceDate() != null ? data.getServiceDate() : "");
        statement.bindString(17, data.getDeliveryDate() != null ? data.getDeliveryDate() : "");
        statement.bindString(18, data.getFatherTag() != null ? data.getFatherTag() : "");
        statement.bindString(19, data.getLitterNo() != null ? data.getLitterNo() : "");
        statement.bindString(20, data.getReturnDate() != null ? data.getReturnDate() : "");
        // The uid fills the last placeholder: the insert's uid column or the update's WHERE uid.
        statement.bindString(21, data.getUid());
        return statement;
    }

}
