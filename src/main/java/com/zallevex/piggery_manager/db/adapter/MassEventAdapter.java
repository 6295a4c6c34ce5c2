/*
 * Keeps mass events in the mass_events table and maps rows to MassEvent objects; each event has a
 * type, a date, notes, an optional vaccination and an optional name. Local saves go through
 * setBindings. Records from sync go through insertOrUpdate and setSyncBindings and are stored as
 * SYNCED. The query methods return open cursors, which callers close, for listing, search, period
 * filters, distinct vaccination and name values, and per-type counts.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import b2.MassEvent;

import com.zallevex.piggery_manager.app.WalletApplication;

import farm.model.VaccinationRecord;

import java.util.List;

import enums.SyncStatus;

public class MassEventAdapter extends DatabaseAdapter<MassEvent>{

    public static final String TAG = "PigAdapter";

    public MassEventAdapter(SQLiteDatabase db) {
        // This column order matches the setBindings indexes 1 to 7, with uid sixth and name
        // seventh.
        super(db, "mass_events", new String[]{"date", "type", "notes", "vaccination", "sync_status", "uid",  "name"});
    }

    public static MassEventAdapter getInstance() {
        return WalletApplication.getMassEventAdapter();
    }

    @Override
    public void addRecord(MassEvent event,UpdateMethod um) {
        super.addRecord(event, um);
    }

    /**
     * Copies every column of the current row, uid included, into a MassEvent without moving the
     * cursor.
     */
    @Override
    public MassEvent buildModelInstance(Cursor cursor) {
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String vaccination = cursor.getString(cursor.getColumnIndexOrThrow("vaccination"));
        String sync_status = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));

        MassEvent event = new MassEvent();
        event.setDate(date);
        event.setType(type);
        event.setName(name);
        event.setNotes(notes);
        event.setSyncStatus(sync_status);
        event.setUid(uid);
        event.setVaccination(vaccination);
        return event;

    }


    @Override
    public Cursor fetchAllRecords() {
        return mDb.query(mTableName, null, null, null, null, null, "date DESC");
    }

    /**
     * The keyword is wrapped in % and bound for type, notes and name, so it matches a substring of
     * any of them, ignoring ASCII case, newest first.
     */
    public Cursor fetchByFilter(String keyWord) {
        String pattern = "%" + keyWord + "%";
        String query = "SELECT e.* FROM mass_events e " +
                " WHERE  e.type like ? OR e.notes like ? OR e.name like ? " +
                "ORDER BY e.date DESC";
        return mDb.rawQuery(query, new String[]{pattern, pattern, pattern});
    }


    /**
     * Only startDate decides the filter: null returns all events; otherwise both bounds are bound
     * and the range includes both ends. The args array is null exactly when the SQL has no
     * placeholders, as rawQuery requires.
     */
    public Cursor getEventsByPeriod(String startDate, String endDate) {
        String sql = "select * from mass_events ";
        sql = startDate == null ? sql + " " : sql + " where date between ? and ?";
        sql += " order by date desc";
        return mDb.rawQuery(sql, startDate == null ? null : new String[]{startDate, String.valueOf(endDate)});
    }

    /**
     * Returns null for a null id or when nothing matches; otherwise returns a cursor positioned on
     * the row.
     */
    public Cursor getMassEvent(String id) {
        Cursor cursor = null;
        if (id != null) {
            cursor = mDb.query(mTableName, null, "uid = ?", new String[]{id}, null, null, null);
            if (cursor == null) return null;
            else if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        }
        return cursor;
    }

    /**
     * IS NOT '' drops the empty strings that setBindings and setSyncBindings store for a missing
     * vaccination; unlike <>, it lets NULL through. The result has one sorted row per distinct
     * vaccination.
     */
    public Cursor getVaccines() {
        String sql = "select distinct vaccination from mass_events  where vaccination is not '' order by vaccination";
        return mDb.rawQuery(sql, null);
    }

    /**
     * Same filter and ordering, applied to event names.
     */
    public Cursor getOtherNames() {
        String sql = "select distinct name from mass_events  where name is not '' order by name";
        return mDb.rawQuery(sql, null);
    }


    /**
     * Counts the events of each type, limited to the given period when a start date is given.
     */
    public Cursor getCountByPeriod(String startDate, String endDate) {
        // Returns one row with seven columns. Each CASE adds 1 only for its own type, so an event
        // whose type is none of these is counted nowhere, and the OTHER type appears as the OTHERS
        // column. For three VACCINATION events and one TAGGING event, the row reads 3, 0, 0, 0, 0,
        // 1, 0.
        String sql = "select " +
                "sum(case when type = 'VACCINATION' Then 1 else 0 end) as VACCINATION, " +
                "sum(case when type = 'HERD_SPRAYING' Then 1 else 0 end) as HERD_SPRAYING, " +
                " sum(case when type = 'DEWORMING' Then 1 else 0 end) as DEWORMING, " +
                " sum(case when type = 'TREATMENT' Then 1 else 0 end) as TREATMENT, " +
                " sum(case when type = 'HOOF_TRIMMING' Then 1 else 0 end) as HOOF_TRIMMING, " +
                " sum(case when type = 'TAGGING' Then 1 else 0 end) as TAGGING, " +
                " sum(case when type = 'OTHER' Then 1 else 0 end) as OTHERS from mass_events " +
                (startDate == null ? " " : " where date between ? and ?");
        return mDb.rawQuery(sql, startDate == null ? null : new String[]{startDate, String.valueOf(endDate)});
    }




    /**
     * Upserts by uid in one transaction: update first, and insert only when the update changes no
     * row. A failure rolls back the whole batch, and both statements are closed in finally.
     */
    public void insertOrUpdate(List<VaccinationRecord> items) {
        SQLiteStatement insert = mDb.compileStatement("INSERT INTO " + this.mTableName + " (date, type, notes,  vaccination, name, sync_status, uid ) " +
                "VALUES ( ?,?,?,?,?,?,?)");

        SQLiteStatement update = mDb.compileStatement("UPDATE " + this.mTableName + " set date=?, type=?, notes=?,vaccination=?, name=?,sync_status=? where uid=?");
        try {
            mDb.beginTransaction();

            for (VaccinationRecord item : items) {
                synchronized (this) {
                    if (setSyncBindings(update, item).executeUpdateDelete() == 0) {
                        setSyncBindings(insert, item).execute();
                    }
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            insert.close();
            update.close();

        }

    }

    /**
     * A null vaccination or name becomes an empty string. The other five values go to bindString
     * as they are, and bindString rejects null.
     */
    @Override
    protected SQLiteStatement setBindings(SQLiteStatement stmt, MassEvent item) {
        stmt.clearBindings();
        stmt.bindString(1, item.getDate());
        stmt.bindString(2, item.getType());
        stmt.bindString(3, item.getNotes());
        stmt.bindString(4, item.getVaccination() != null ? item.getVaccination() : "");
        stmt.bindString(5, item.getSyncStatus());
        stmt.bindString(6, item.getUid());
        stmt.bindString(7, item.getName() != null ? item.getName() : "");

        return stmt;
    }

    /**
     * Indexes follow the INSERT and UPDATE column lists, which put name before sync_status, unlike
     * setBindings. uid is seventh in both, so it fills the UPDATE's where uid=?. The sync status
     * is always bound as SYNCED.
     */
    protected SQLiteStatement setSyncBindings(SQLiteStatement stmt, VaccinationRecord item) {
        stmt.clearBindings();
        stmt.bindString(1, item.getDate());
        stmt.bindString(2, item.getType());
        stmt.bindString(3, item.getNotes());
        stmt.bindString(4, item.getVaccination() != null ? item.getVaccination() : "");
        stmt.bindString(5, item.getName() != null ? item.getName() : "");
        stmt.bindString(6, SyncStatus.SYNCED.name());
        stmt.bindString(7, item.getUid());

        return stmt;
    }
}
