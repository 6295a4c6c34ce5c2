/*
 * Reads and writes feed purchase rows in the feeds table, each tied to a feed name through
 * feed_name_id. Rows come in two ways: local edits go through the inherited addRecord using
 * setBindings, and sync data goes through insertOrUpdate, which tries an UPDATE by uid and inserts
 * only when nothing matched. Most reads return raw cursors that the caller must close. The total
 * helpers instead reduce the query to one number, and buildModelInstance also loads the feed name
 * through FeedNameAdapter. Several period queries accept the feed name id "default" to mean every
 * feed name, and periodArgs keeps their bind values in step with the placeholders.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.Feed;

import app.util.Utils2;

import com.zallevex.piggery_manager.app.WalletApplication;

import request.CategoryDeleteRequest;

import farm.model.FeedPurchase;

import enums.SyncStatus;

import java.util.List;

public class FeedAdapter extends DatabaseAdapter<Feed> {

    public FeedAdapter(SQLiteDatabase mDb) {
        // The column array names feed_name_id, price, quantity, date and description in the same
        // order setBindings fills positions 1 to 5; uid goes to position 6.
        super(mDb, "feeds", new String[]{"feed_name_id", "price", "quantity", "date", "description"});
    }

    /**
     * Hands back the adapter that WalletApplication provides; FeedNameAdapter uses this to reach
     * feed rows when it deletes a feed name.
     */
    public static FeedAdapter getInstance() {
        return WalletApplication.getFeedAdapter();
    }

    @Override
    public void addRecord(Feed model, UpdateMethod updateMethod) {
        super.addRecord(model, updateMethod);
    }

    @Override
    public Feed buildModelInstance(Cursor cursor) {
        String feedNameId = cursor.getString(cursor.getColumnIndexOrThrow("feed_name_id"));
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        double price = cursor.getDouble(cursor.getColumnIndexOrThrow("price"));
        float quantity = cursor.getFloat(cursor.getColumnIndexOrThrow("quantity"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));

        // The feed name costs a second query per row. getFeedName returns a cursor already moved
        // to its first row, FeedNameAdapter.buildModelInstance reads it in place, and the cursor
        // is closed only after the model is built.
        FeedNameAdapter feedNameAdapter = FeedNameAdapter.getInstance();
        Cursor cursorType = feedNameAdapter.getFeedName(feedNameId);

        Feed feed = new Feed();
        feed.setFeedName(feedNameAdapter.buildModelInstance(cursorType));
        feed.setPrice(price);
        feed.setDate(date);
        feed.setQuantity(quantity);
        feed.setDescription(description);
        feed.setUid(uid);
        feed.setSyncStatus(syncStatus);

        Utils2.closeCursor(cursorType);

        return feed;
    }

    /**
     * Removes every feed row of one feed name but leaves their expenses alone; FeedNameAdapter
     * deletes those expenses first, while the feed uids can still be looked up.
     */
    public void deleteAllForFeedName(String feedNameId) {
        String where = "feed_name_id" + " = ?";
        mDb.delete(mTableName, where, new String[]{feedNameId});
    }

    @Override
    public void deleteBulk(List<CategoryDeleteRequest> deleteRequests) {
        String query = "DELETE FROM " + mTableName + " where uid=?";
        SQLiteStatement statement = mDb.compileStatement(query);

        try {
            mDb.beginTransaction();
            for (CategoryDeleteRequest request : deleteRequests) {
                synchronized (this) {
                    // delete type expense
                    ExpenseAdapter.getInstance().deleteAllForFeed(request.getUid());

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

    /**
     * Every feed row, unfiltered, in the caller's orderBy; a null orderBy leaves the order to
     * SQLite.
     */
    public Cursor fetchAllRecords(String orderBy) {
        String where = null;
        String[] whereArgs = null;
        return mDb.query(mTableName, null, where, whereArgs, null, null, orderBy);
    }

    public Cursor fetchAllRecordsByTypeAndPeriod(String startDate, String endDate) {
        String where = null;
        String[] whereArgs = null;
        // The date filter applies only when both bounds are non-blank; if either is blank, every
        // row is returned, newest date first.
        if (!(Utils2.isBlank(startDate) || Utils2.isBlank(endDate))) {
            where = "date" + " BETWEEN ? AND ?";
            whereArgs = new String[]{startDate, endDate};
        }
        return mDb.query(mTableName, null, where, whereArgs, null, null, "date DESC");
    }


    /**
     * LIKE compares the text form of price and quantity too, so filter 5 becomes %5% and matches a
     * price of 150. The LEFT JOIN keeps feeds whose feed name row is missing, and those can then
     * match only through their own columns.
     */
    public Cursor fetchByFilter(String filter) {
        String search = "SELECT i." + "* FROM feeds i LEFT JOIN feed_names fn " + "ON i.feed_name_id = fn.uid " +
                " WHERE " + "fn.name like ? " +
                "OR i.price like ? " +
                "OR i.quantity like ? " +
                "OR i.description like ? " +
                "ORDER BY " + "i.date DESC";
        String pattern = "%" + filter + "%";
        return mDb.rawQuery(search, new String[]{pattern, pattern, pattern, pattern});
    }

    /**
     * Returns all records for a particular Feed type in all periods
     */
    public Cursor getAllByFeedName(String feedNameId) {
        String where = "feed_name_id" + " = ?";

        return mDb.query(mTableName, null, where, new String[]{feedNameId}, null, null, null);
    }

    /**
     * Builds an inline table with one row per day label, then LEFT JOINs feeds on the month and
     * day of date, so days without purchases still appear with a null total_added. Labels must be
     * in MM-DD form to equal strftime('%m-%d'); because that drops the year, the BETWEEN bounds in
     * the ON clause keep out other years.
     */
    public Cursor getDailyFeedAdditions(String startDate, String endDate, String feedNameId) {

        List<String> labels = Utils2.listDayLabels(startDate, endDate);

        StringBuilder inlineTableBuilder = new StringBuilder("(");
        // Two labels such as 03-01 and 03-02 produce (select '03-01' as month union select '03-02'
        // as month ) as t; the closing parenthesis and alias are appended only after the last
        // label.
        for (int i = 0; i < labels.size(); i++) {
            inlineTableBuilder.append("select '").append(labels.get(i)).append("' as month  ");

            if (i == labels.size() - 1) {
                inlineTableBuilder.append(") as t ");
            } else {
                inlineTableBuilder.append(" union ");
            }
        }

        String query = ("SELECT t.month as month_a, SUM(quantity) as total_added, feed_name_id " +
                " FROM " + inlineTableBuilder.toString() +
                " LEFT JOIN " + "feeds" + " on t.month= strftime('%m-%d', " + "date" + ")" +
                " AND " + "date" + " BETWEEN ? AND ? " +
                (feedNameId.equals("default")?"" : " AND feed_name_id= ? ") +
                " group by t.month, feed_name_id");
        // periodArgs supplies two values, or three when the feed_name_id condition was added to
        // the query text.
        return mDb.rawQuery(query, periodArgs(startDate, endDate, feedNameId));
    }

    /**
     * Returns a cursor already positioned on the matching row, or null after closing the cursor
     * when no row has that uid; callers must close a non-null result.
     */
    public Cursor getFeed(String uid) {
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
     * Same inline-table join as getDailyFeedAdditions, but per month: labels must be in YYYY-MM
     * form to equal strftime('%Y-%m', date).
     */
    public Cursor getFeedAdditions(String startDate, String endDate, String feedNameId) {

        List<String> labels = Utils2.listMonthLabels(startDate, endDate);

        StringBuilder inlineTableBuilder = new StringBuilder("(");
        for (int i = 0; i < labels.size(); i++) {
            inlineTableBuilder.append("select '").append(labels.get(i)).append("' as month  ");

            if (i == labels.size() - 1) {
                inlineTableBuilder.append(") as t ");
            } else {
                inlineTableBuilder.append(" union ");
            }
        }

        String query = ("SELECT t.month as month_a, SUM(quantity) as total_added, feed_name_id " +
                " FROM " + inlineTableBuilder.toString() +
                " LEFT JOIN " + "feeds" + " on t.month= strftime('%Y-%m', " + "date" + ")" +
                " AND " + "date" + " BETWEEN ? AND ? " +
                        (feedNameId.equals("default")?"" : " AND feed_name_id= ? ") +
                        " group by t.month, feed_name_id");
        return mDb.rawQuery(query, periodArgs(startDate, endDate, feedNameId));
    }

    /**
     * Same pattern per year: labels are compared with strftime('%Y', date), and the label column
     * still comes back as month_a.
     */
    public Cursor getFeedAdditionsYearly(String startDate, String endDate, String feedNameId) {

        List<String> labels = Utils2.listYearLabels(startDate, endDate);

        StringBuilder inlineTableBuilder = new StringBuilder("(");
        for (int i = 0; i < labels.size(); i++) {
            inlineTableBuilder.append("select '").append(labels.get(i)).append("' as month  ");

            if (i == labels.size() - 1) {
                inlineTableBuilder.append(") as t ");
            } else {
                inlineTableBuilder.append(" union ");
            }
        }

        String query = ("SELECT t.month as month_a, SUM(quantity) as total_added, feed_name_id " +
                " FROM " + inlineTableBuilder.toString() +
                " LEFT JOIN " + "feeds" + " on t.month= strftime('%Y', " + "date" + ")" +
                " AND " + "date" + " BETWEEN ? AND ? " +
                (feedNameId.equals("default")?"" : " AND feed_name_id= ? ") +
                " group by t.month, feed_name_id");
        return mDb.rawQuery(query, periodArgs(startDate, endDate, feedNameId));
    }

    /**
     * Fetches an Feed Expense (SUM) for feed types for a particular period
     */
    public Cursor getFeedExpenseSheet(String startDate, String endDate) {
        String query;
        String[] args = null;
        // The period filter is dropped only when both dates are null; the sums then cover all
        // time, with one row per feed_name_id holding total price and total quantity.
        if (startDate == null && endDate == null) {
            query = "SELECT SUM(price) AS total, SUM(quantity) AS total_quantity," + "feed_name_id" + " AS feed_name_id" + "  FROM " + "feeds" + " GROUP BY " + "feed_name_id";
        } else {
            query = "SELECT SUM(price) AS total, SUM(quantity) AS total_quantity," + "feed_name_id" + " AS feed_name_id" + "  FROM " + "feeds" +
                    " WHERE " + "date" + " BETWEEN ? AND ? " + " GROUP BY " + "feed_name_id";
            args = new String[]{startDate, endDate};
        }

        return mDb.rawQuery(query, args);
    }

    /**
     * Sums price over all feeds in the period, or over all time when both dates are null, and
     * closes the cursor before returning the value it read.
     */
    public double getFeedExpenseTotal(String startDate, String endDate) {
        String query;
        String[] args = null;
        if (startDate == null && endDate == null) {
            query = "SELECT SUM(price) AS total FROM " + "feeds";
        } else {
            query = "SELECT SUM(price) AS total FROM " + "feeds" +
                    " WHERE " + "date" + " BETWEEN ? AND ? ";
            args = new String[]{startDate, endDate};
        }

        Cursor cursor = mDb.rawQuery(query, args);

        if (cursor.moveToFirst()) {
            double foo = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
            Utils2.closeCursor(cursor);

            return foo;
        }

        return 0;
    }

    /**
     * Sums quantity for one feed name. The args order of feedNameId, startDate, endDate follows
     * the placeholder order, with the id before the BETWEEN bounds.
     */
    public float getFeedTotal(String startDate, String endDate, String feedNameId) {
        String query;
        String[] args;
        if (startDate == null && endDate == null) {
            query = "SELECT SUM(quantity) AS total FROM " + "feeds" + " WHERE " + "feed_name_id" + "=" + "? ";
            args = new String[]{feedNameId};
        } else {
            query = "SELECT SUM(quantity) AS total FROM " + "feeds" + " WHERE " + "feed_name_id" + "=" + "? " + "AND " + "date" + " BETWEEN ? AND ? ";
            args = new String[]{feedNameId, startDate, endDate};
        }

        Cursor cursor = mDb.rawQuery(query, args);

        if (cursor.moveToFirst()) {
            float foo = cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
            Utils2.closeCursor(cursor);

            return foo;
        }

        return 0;
    }

    /**
     * This query also honours "default" when no dates are given: it drops the feed_name_id filter
     * and passes null args. The ORDER BY is appended after either WHERE form.
     */
    public Cursor getFeedsByPeriod(String startDate, String endDate, String feedNameId) {
        String query;
        String[] args;

        if (startDate == null && endDate == null) {
            query = "SELECT * FROM " + "feeds" +
                    (feedNameId.equals("default") ? "" : " WHERE feed_name_id= ? ");
            args = feedNameId.equals("default") ? null : new String[]{feedNameId};
        } else {
            query = "SELECT * FROM " + "feeds" + " WHERE " + "date" + " BETWEEN ? AND ? " +
                    (feedNameId.equals("default") ? "" : " AND feed_name_id= ? ");
            args = periodArgs(startDate, endDate, feedNameId);
        }
        query += " order by date desc";

        return mDb.rawQuery(query, args);
    }

    /**
     * Keeps bind values aligned with the query text. For "default" it returns {startDate,
     * endDate}; for any other id it returns {startDate, endDate, feedNameId}, matching date
     * BETWEEN ? AND ? followed by feed_name_id= ?.
     */
    private static String[] periodArgs(String startDate, String endDate, String feedNameId) {
        return feedNameId.equals("default")
                ? new String[]{startDate, endDate}
                : new String[]{startDate, endDate, feedNameId};
    }

    /**
     * Applies synced purchases. For each one, an UPDATE by uid runs first, and an INSERT follows
     * only if that UPDATE changed no rows, so repeating a sync does not duplicate rows. Both
     * statements place uid last, so setSyncBindings can fill either one.
     */
    public void insertOrUpdate(List<FeedPurchase> purchases) {

        String query = "INSERT INTO " + mTableName + " (date, feed_name_id, price, quantity, description, sync_status, uid )" +
                " VALUES (?,?,?,?,?,?,?)";
        String updateQuery = "UPDATE " + mTableName +
                " set date=?, feed_name_id=?, price=?, quantity=?, description=?, sync_status=? where uid=?";

        SQLiteStatement statement = mDb.compileStatement(query);
        SQLiteStatement updateStatement = mDb.compileStatement(updateQuery);

        try {
            mDb.beginTransaction();
            for (FeedPurchase model : purchases) {
                synchronized (this) {
                    int result = setSyncBindings(updateStatement, model)
                            .executeUpdateDelete();

                    if (result == 0) {
                        setSyncBindings(statement, model)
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
    protected SQLiteStatement setBindings(SQLiteStatement sqLiteStatement, Feed model) {
        // Clearing first stops values from a previous model carrying over into the reused
        // statement.
        sqLiteStatement.clearBindings();

        sqLiteStatement.bindString(1, model.getFeedName().getUid());
        sqLiteStatement.bindDouble(2, model.getPrice());
        sqLiteStatement.bindDouble(3, model.getQuantity());
        sqLiteStatement.bindString(4, model.getDate()); // date
        sqLiteStatement.bindString(5, model.getDescription()); // description
        sqLiteStatement.bindString(6, model.getUid());

        return sqLiteStatement;
    }

    /**
     * Binds a purchase from sync for either insertOrUpdate statement, and always writes SYNCED as
     * sync_status whatever the incoming model holds.
     */
    protected SQLiteStatement setSyncBindings(SQLiteStatement sqLiteStatement, FeedPurchase model) {
        sqLiteStatement.clearBindings();

        sqLiteStatement.bindString(1, model.getDate());
        sqLiteStatement.bindString(2, model.getFeedNameId());
        sqLiteStatement.bindDouble(3, model.getPrice());
        sqLiteStatement.bindDouble(4, model.getQuantity());
        sqLiteStatement.bindString(5, model.getDescription());
        sqLiteStatement.bindString(6, SyncStatus.SYNCED.name());
        sqLiteStatement.bindString(7, model.getUid());

        return sqLiteStatement;
    }

    /**
     * True when at least one row of the feed name has a sync_status other than NOT_SYNCED, which
     * is judged by whether the query returns any row; the cursor is closed on both paths.
     */
    public boolean someRecordsNotNewForFeedName(String feedNameId) {
        String where = "sync_status" + " <> ? AND " +
                "feed_name_id" + " = ? ";
        String[] whereArgs = new String[]{SyncStatus.NOT_SYNCED.name(), feedNameId};

        Cursor c = mDb.query(mTableName, null, where, whereArgs, null, null, null);

        if (c != null && c.moveToFirst()) {
            Utils2.closeCursor(c);
            return true;
        }

        Utils2.closeCursor(c);
        return false;
    }
}
