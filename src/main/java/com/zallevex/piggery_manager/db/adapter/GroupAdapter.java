/*
 * Stores pig groups in the groups table and keeps pigs consistent when a group is deleted.
 * deleteBulk first hands each deleted group uid to PigAdapter with a group_id of empty string,
 * then deletes the group row, all inside one transaction. Sync data is merged through
 * insertOrUpdate, which updates by uid and inserts when no row matched. fetchAllRecordsNoDefault
 * lists the groups in a natural order, leaving out the 'default' and 'other' rows.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.Group;

import com.zallevex.piggery_manager.app.WalletApplication;

import request.CategoryDeleteRequest;

import enums.SyncStatus;

import java.util.List;

import app.util.Utils2;

public class GroupAdapter extends DatabaseAdapter<Group> {

    public GroupAdapter(SQLiteDatabase mDb) {
        // Unlike the feed adapters, this column array includes uid; setBindings fills name at
        // position 1 and uid at 2.
        super(mDb, "groups", new String[]{"name", "uid"});
    }

    public static GroupAdapter getInstance() {
        return WalletApplication.getGroupAdapter();
    }

    @Override
    public void addRecord(Group model, UpdateMethod updateMethod) {
        super.addRecord(model, updateMethod);
    }

    @Override
    public Group buildModelInstance(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));

        // The name goes in through the constructor; uid and sync status are set afterwards from
        // the same row.
        Group group = new Group(name);
        group.setUid(uid);
        group.setSyncStatus(syncStatus);

        return group;
    }


    @Override
    public void deleteBulk(List<CategoryDeleteRequest> deleteRequests) {
        String query = "DELETE FROM " + mTableName + " where uid=?";
        SQLiteStatement statement = mDb.compileStatement(query);

        try {
            mDb.beginTransaction();
            for (CategoryDeleteRequest request : deleteRequests) {
                synchronized (this) {
                    // clear the group of the pigs in the deleted group
                    ContentValues cv = new ContentValues();
                    cv.put("group_id", "");

                    PigAdapter.getInstance()
                            .resetPigGroup(request.getUid(), cv);

                    setDeleteBindings(statement, request)
                            .execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            statement.close();
        }

    }

    public Cursor fetchAllRecords(String orderBy) {
        String where = null;
        String[] whereArgs = null;
        return mDb.query(mTableName, null, where, whereArgs, null, null, orderBy);
    }

    public Cursor fetchAllRecordsNoDefault() {
        String where = "uid" + " not in ('default','other') ";
        // Names starting with a digit sort first and numerically through CAST, so 2 comes before
        // 10. The rest follow case-insensitively, since their CAST values tie at 0, so 10, 2,
        // Apple and boar come out as 2, 10, Apple, boar.
        String orderBy = " CASE\n" +
                "    WHEN name GLOB '[0-9]*' THEN 0\n" +
                "    ELSE 1\n" +
                "END, CAST(name AS INTEGER), name COLLATE NOCASE ASC;";
        String[] whereArgs = null;

        return mDb.query(mTableName, null, where, whereArgs, null, null, orderBy);
    }

    /**
     * Returns a cursor on the matching row or null, closing the cursor itself when nothing
     * matches.
     */
    public Cursor getGroup(String uid) {
        String[] selectionArgs = new String[]{uid};
        final String selection = "uid" + " = ?";

        Cursor mCursor = mDb.query(mTableName, null, selection, selectionArgs, null, null, null);

        if (mCursor != null && mCursor.moveToFirst()) {
            return mCursor;
        }
        Utils2.closeCursor(mCursor);
        return null;
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement sqLiteStatement, Group group) {
        sqLiteStatement.clearBindings();

        sqLiteStatement.bindString(1, group.getName());
        sqLiteStatement.bindString(2, group.getUid());

        return sqLiteStatement;
    }

    /**
     * Takes the sync-side Group from farm.model, not the local model.Group. For each group an
     * UPDATE by uid runs first, and an INSERT follows when it changed zero rows.
     */
    public void insertOrUpdate(List<farm.model.Group> groups) {
        String query = "INSERT INTO " + mTableName + " (name, sync_status, uid )" +
                " VALUES ( ? ,?,? )";

        String updateQuery = "UPDATE " + mTableName +
                " set name=?, sync_status=? where uid=?";

        SQLiteStatement statement = mDb.compileStatement(query);
        SQLiteStatement updateStatement = mDb.compileStatement(updateQuery);

        try {
            mDb.beginTransaction();
            for (farm.model.Group group : groups) {
                synchronized (this) {
                    int result = setSyncBindings(updateStatement, group)
                            .executeUpdateDelete();

                    if (result == 0) {
                        setSyncBindings(statement, group)
                                .execute();
                    }
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            statement.close();
            updateStatement.close();
        }
    }

    /**
     * Binds name, SYNCED and uid so the order fits both statements, since uid is last in the
     * INSERT column list and in the UPDATE where clause.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement sqLiteStatement, farm.model.Group group) {
        sqLiteStatement.clearBindings();

        sqLiteStatement.bindString(1, group.getName());
        sqLiteStatement.bindString(2, SyncStatus.SYNCED.name());
        sqLiteStatement.bindString(3, group.getUid());

        return sqLiteStatement;
    }
}
