package com.zallevex.piggery_manager.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import enums.SyncStatus;
import request.CategoryDeleteRequest;

/**
 * Base of the table adapters. Rows are addressed by their uid.
 * <p>
 * The column list given to the constructor is the parameter order of
 * {@link #setBindings(SQLiteStatement, Object)}. When the list has no "uid" column, setBindings
 * binds the uid right after the listed columns; when it has one, the uid is bound at that
 * position.
 *
 * @param <T> the model a row is built into
 */
public abstract class DatabaseAdapter<T> {

    protected final String LOG_TAG = getClass().getSimpleName();

    private static final String UID = "uid";
    private static final String SYNC_STATUS = "sync_status";
    private static final Pattern QUOTED_VALUE = Pattern.compile("'((?:[^']|'')*)'");

    protected final SQLiteDatabase mDb;
    protected final String mTableName;
    protected final String[] mColumns;

    private SQLiteStatement mInsertStatement;
    private SQLiteStatement mReplaceStatement;
    private SQLiteStatement mUpdateStatement;

    /**
     * How {@link #addRecord(Object, UpdateMethod)} writes a record: insert a new row, update the
     * row with the record's uid, or replace that row as a whole.
     */
    public enum UpdateMethod {
        insert, update, replace
    }

    public DatabaseAdapter(SQLiteDatabase db, String tableName, String[] columns) {
        this.mDb = db;
        this.mTableName = tableName;
        this.mColumns = columns;
    }

    /**
     * Builds a model from the current row of the cursor.
     */
    public abstract T buildModelInstance(Cursor cursor);

    /**
     * Binds the record's values to the statement in the order of the column list.
     */
    protected abstract SQLiteStatement setBindings(SQLiteStatement statement, T model);

    /**
     * Binds the uid of the request to the single parameter of a "where uid=?" statement.
     */
    protected SQLiteStatement setDeleteBindings(SQLiteStatement statement, CategoryDeleteRequest request) {
        statement.clearBindings();
        statement.bindString(1, request.getUid());
        return statement;
    }

    public void addRecord(T model, UpdateMethod updateMethod) {
        Log.d(LOG_TAG, "Adding " + model.getClass().getSimpleName() + " record to " + mTableName);
        SQLiteStatement statement;
        switch (updateMethod) {
            case insert:
                statement = getInsertStatement();
                break;
            case update:
                statement = getUpdateStatement();
                break;
            default:
                statement = getReplaceStatement();
                break;
        }
        synchronized (statement) {
            setBindings(statement, model).execute();
        }
    }

    private boolean hasUidColumn() {
        return Arrays.asList(mColumns).contains(UID);
    }

    /**
     * The listed columns, plus uid when the list has none.
     */
    private String insertColumns() {
        String columns = TextUtils.join(" , ", mColumns);
        return hasUidColumn() ? columns : columns + " , " + UID;
    }

    private String insertPlaceholders() {
        int count = hasUidColumn() ? mColumns.length : mColumns.length + 1;
        String[] marks = new String[count];
        Arrays.fill(marks, "?");
        return TextUtils.join(" , ", marks);
    }

    private synchronized SQLiteStatement getInsertStatement() {
        if (mInsertStatement == null) {
            mInsertStatement = mDb.compileStatement("INSERT INTO " + mTableName
                    + " ( " + insertColumns() + " ) VALUES ( " + insertPlaceholders() + " )");
        }
        return mInsertStatement;
    }

    private synchronized SQLiteStatement getReplaceStatement() {
        if (mReplaceStatement == null) {
            mReplaceStatement = mDb.compileStatement("REPLACE INTO " + mTableName
                    + " ( " + insertColumns() + " ) VALUES ( " + insertPlaceholders() + " )");
        }
        return mReplaceStatement;
    }

    /**
     * The WHERE clause reuses the parameter that setBindings fills with the uid.
     */
    private synchronized SQLiteStatement getUpdateStatement() {
        if (mUpdateStatement == null) {
            int uidIndex = Arrays.asList(mColumns).indexOf(UID);
            int uidParameter = uidIndex >= 0 ? uidIndex + 1 : mColumns.length + 1;
            mUpdateStatement = mDb.compileStatement("UPDATE " + mTableName + " SET "
                    + TextUtils.join(" = ? , ", mColumns) + " = ? WHERE " + UID + " = ?" + uidParameter);
        }
        return mUpdateStatement;
    }

    /**
     * Writes the values to the row with this uid. A changed row is no longer in step with the
     * server, so it is marked NOT_SYNCED, or MODIFIED once the server holds it, unless the values
     * set a status themselves.
     *
     * @return the number of rows changed
     */
    public int updateRecord(String uid, ContentValues contentValues) {
        if (!contentValues.containsKey(SYNC_STATUS)) {
            contentValues.put(SYNC_STATUS, (isNotNew(uid) ? SyncStatus.MODIFIED : SyncStatus.NOT_SYNCED).name());
        }
        return mDb.update(mTableName, contentValues, UID + " = ?", new String[]{uid});
    }

    public boolean deleteRecord(String uid) {
        return mDb.delete(mTableName, UID + " = ?", new String[]{uid}) > 0;
    }

    public boolean deleteRecord(long rowId) {
        return mDb.delete(mTableName, "_id = ?", new String[]{String.valueOf(rowId)}) > 0;
    }

    /**
     * Deletes the rows with the uids of the requests in one transaction.
     */
    public void deleteBulk(List<CategoryDeleteRequest> deleteRequests) {
        SQLiteStatement statement = mDb.compileStatement("DELETE FROM " + mTableName + " where uid=?");
        try {
            mDb.beginTransaction();
            for (CategoryDeleteRequest request : deleteRequests) {
                synchronized (this) {
                    setDeleteBindings(statement, request).execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            statement.close();
        }
    }

    /**
     * Returns the _id of the row with this uid.
     *
     * @throws IllegalArgumentException when no row has the uid
     */
    public long getID(String uid) {
        Cursor cursor = mDb.query(mTableName, new String[]{"_id"}, UID + " = ?", new String[]{uid},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            throw new IllegalArgumentException(mTableName + " has no record with uid " + uid);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the uid of the row with this _id.
     *
     * @throws IllegalArgumentException when no row has the id
     */
    public String getUID(long id) {
        Cursor cursor = mDb.query(mTableName, new String[]{UID}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            throw new IllegalArgumentException(mTableName + " has no record with id " + id);
        } finally {
            cursor.close();
        }
    }

    /**
     * True when the row with this uid is in step with the server.
     */
    public boolean isSynced(String uid) {
        return DatabaseUtils.queryNumEntries(mDb, mTableName, UID + " = ? AND " + SYNC_STATUS + " = ?",
                new String[]{uid, SyncStatus.SYNCED.name()}) > 0;
    }

    /**
     * True when the server already holds the record, so deleting it must go through the server.
     * A record counts as known to the server once it has been synced, and stays so when changed.
     */
    public boolean isNotNew(String uid) {
        return DatabaseUtils.queryNumEntries(mDb, mTableName, UID + " = ? AND " + SYNC_STATUS + " <> ?",
                new String[]{uid, SyncStatus.NOT_SYNCED.name()}) > 0;
    }

    public Cursor fetchAllRecords() {
        return mDb.query(mTableName, null, null, null, null, null, null);
    }

    public Cursor fetchAllRecords(String where, String[] whereArgs, String orderBy) {
        return mDb.query(mTableName, null, where, whereArgs, null, null, orderBy);
    }

    /**
     * All columns of the matching rows, as the sync upload reads them.
     */
    public Cursor fetchAllRecordsSync(String where, String[] whereArgs, String orderBy) {
        return mDb.query(mTableName, null, where, whereArgs, null, null, orderBy);
    }

    /**
     * Only the uids of the matching rows.
     */
    public Cursor fetchAllSyncedRecordsIds(String where, String[] whereArgs, String orderBy) {
        return mDb.query(mTableName, new String[]{UID}, where, whereArgs, null, null, orderBy);
    }

    public int getUnSyncedCount() {
        return (int) DatabaseUtils.queryNumEntries(mDb, mTableName, SYNC_STATUS + " <> ?",
                new String[]{SyncStatus.SYNCED.name()});
    }

    public boolean allRecordsSynced() {
        return getUnSyncedCount() == 0;
    }

    /**
     * Marks the rows as SYNCED.
     *
     * @param quotedUids the uids as a comma separated list of single-quoted SQL literals, as
     *                   Utils2.quoteAndJoin makes it
     */
    public void updateSynced(String quotedUids) {
        List<String> uids = new ArrayList<>();
        Matcher matcher = QUOTED_VALUE.matcher(quotedUids == null ? "" : quotedUids);
        while (matcher.find()) {
            uids.add(matcher.group(1).replace("''", "'"));
        }
        if (uids.isEmpty()) return;
        String[] marks = new String[uids.size()];
        Arrays.fill(marks, "?");
        ContentValues values = new ContentValues();
        values.put(SYNC_STATUS, SyncStatus.SYNCED.name());
        mDb.update(mTableName, values, UID + " IN (" + TextUtils.join(",", marks) + ")",
                uids.toArray(new String[0]));
    }

    /**
     * Marks every row as NOT_SYNCED.
     */
    public void updateNotSynced() {
        ContentValues values = new ContentValues();
        values.put(SYNC_STATUS, SyncStatus.NOT_SYNCED.name());
        mDb.update(mTableName, values, null, null);
    }
}
