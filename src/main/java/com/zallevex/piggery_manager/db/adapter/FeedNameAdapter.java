/*
 * Manages the feed_names table, whose rows are the names that feed purchases point at through
 * feed_name_id. Deleting names is cascaded by hand: deleteBulk calls deleteFeedNameRecords for
 * each uid, which removes the linked expenses, feed rows and reduced feed rows, and only then the
 * name row, all in one transaction. Sync data arrives through insertOrUpdate, which updates by uid
 * and inserts when nothing matched. getFeedName serves FeedAdapter when it builds a feed model.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import model.FeedNameModel;

import com.zallevex.piggery_manager.app.WalletApplication;

import request.CategoryDeleteRequest;

import farm.model.FeedName;

import enums.SyncStatus;

import java.util.List;

import app.util.Utils2;

public class FeedNameAdapter extends DatabaseAdapter<FeedNameModel> {

    public FeedNameAdapter(SQLiteDatabase mDb) {
        // Only name is listed as an editable column; setBindings puts name at position 1 and uid
        // at 2.
        super(mDb, "feed_names", new String[]{"name"});
    }

    public static FeedNameAdapter getInstance() {
        return WalletApplication.getFeedNameAdapter();
    }

    @Override
    public void addRecord(FeedNameModel model, UpdateMethod updateMethod) {
        super.addRecord(model, updateMethod);
    }

    @Override
    public FeedNameModel buildModelInstance(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));

        FeedNameModel feedName = new FeedNameModel();
        feedName.setName(name);
        feedName.setUid(uid);
        feedName.setSyncStatus(syncStatus);

        return feedName;
    }

    /**
     * Expenses are cleared first, one feed uid at a time, because they are found through the feed
     * rows; deleting the feeds before this loop would leave no uids to look them up by.
     */
    private void deleteFeedNameRecords(String feedNameId) {

        ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
        FeedAdapter feedAdapter = FeedAdapter.getInstance();

        Cursor c = feedAdapter.getAllByFeedName(feedNameId);
        while (c.moveToNext()) {
            String uid = c.getString(c.getColumnIndexOrThrow("uid"));
            expenseAdapter.deleteAllForFeed(uid);
        }
        c.close();

        // delete all Feed and reduced feeds
        feedAdapter.deleteAllForFeedName(feedNameId);
        ReducedFeedsAdapter.getInstance().deleteAllForFeedName(feedNameId);
    }

    @Override
    public void deleteBulk(List<CategoryDeleteRequest> deleteRequests) {
        String query = "DELETE FROM " + mTableName + " where uid=?";
        SQLiteStatement statement = mDb.compileStatement(query);

        try {
            mDb.beginTransaction();
            for (CategoryDeleteRequest request : deleteRequests) {
                synchronized (this) {
                    // records with Feed are deleted when deleting feed name
                    deleteFeedNameRecords(request.getUid());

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
        // Excludes the row whose uid is the literal 'default', unlike the two-argument overload,
        // which returns every row.
        return mDb.query(mTableName, null, "uid" + " <> " + "'default' ", null, null, null, orderBy);
    }

    public Cursor fetchAllRecords(String orderBy, boolean deleteDefault) {
        String where = null;
        String[] whereArgs = null;
        return mDb.query(mTableName, null, where, whereArgs, null, null, orderBy);
    }

    public Cursor fetchFeedNames(String selection, String[] selectionArgs, String sortOrder) {

        // A null sortOrder falls back to alphabetical by name. selection and selectionArgs pass
        // straight to the query, so a null selection returns all names, including 'default'.
        if (sortOrder == null) {
            sortOrder = "name ASC";
        }
        Log.v(LOG_TAG, "Fetching all feed types from db " + "where " + selection + " order by " + sortOrder);

        return mDb.query("feed_names", null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns a cursor already on the first matching row, or null after closing it when the uid is
     * unknown; FeedAdapter.buildModelInstance reads it in place and then closes it.
     */
    public Cursor getFeedName(String uid) {
        String[] selectionArgs = new String[]{uid};
        final String selection = "uid" + " = ?";

        Cursor mCursor = mDb.query(mTableName, null, selection, selectionArgs, null, null, null);

        if (mCursor != null && mCursor.moveToFirst()) {
            return mCursor;
        }
        Utils2.closeCursor(mCursor);
        return null;
    }

    /**
     * Same update-then-insert pattern as FeedAdapter.insertOrUpdate: a zero row count from the
     * UPDATE by uid triggers the INSERT, and every row is stored as SYNCED.
     */
    public void insertOrUpdate(List<FeedName> names) {
        String query = "INSERT INTO " + mTableName + " (name, sync_status, uid )" +
                " VALUES ( ? ,?,? )";

        String updateQuery = "UPDATE " + mTableName +
                " set name=?, sync_status=? where uid=?";

        SQLiteStatement statement = mDb.compileStatement(query);
        SQLiteStatement updateStatement = mDb.compileStatement(updateQuery);

        try {
            mDb.beginTransaction();
            for (FeedName name : names) {
                synchronized (this) {
                    int result = setSyncBindings(updateStatement, name)
                            .executeUpdateDelete();

                    if (result == 0) {
                        setSyncBindings(statement, name)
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

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement sqLiteStatement, FeedNameModel feedName) {
        sqLiteStatement.clearBindings();

        sqLiteStatement.bindString(1, feedName.getName());
        sqLiteStatement.bindString(2, feedName.getUid());

        return sqLiteStatement;
    }

    /**
     * Binds name, SYNCED and uid in that order, which fits both the INSERT column list and the
     * UPDATE, where uid is the last placeholder.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement sqLiteStatement, FeedName feedName) {
        sqLiteStatement.clearBindings();

        sqLiteStatement.bindString(1, feedName.getName());
        sqLiteStatement.bindString(2, SyncStatus.SYNCED.name());
        sqLiteStatement.bindString(3, feedName.getUid());

        return sqLiteStatement;
    }
}
