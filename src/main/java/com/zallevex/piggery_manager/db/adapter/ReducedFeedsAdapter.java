package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.ReducedFeedModel;

import app.util.Utils2;

import com.zallevex.piggery_manager.app.WalletApplication;

import farm.model.FeedingRecord;

import java.util.List;

import enums.SyncStatus;

/**
 * Adapter for the reduced_feeds table. Besides plain row access it builds period totals and merges
 * synced feeding records into local rows.
 */
public class ReducedFeedsAdapter extends DatabaseAdapter<ReducedFeedModel> {

    public ReducedFeedsAdapter(SQLiteDatabase database) {
        // setBindings binds these columns at indexes 1 to 6 in this order and the uid at 7, so the
        // list and the bindings must change together.
        super(database, "reduced_feeds",
                new String[]{"quantity", "remark", "date", "feed_name_id", "description", "fed_by"});
    }

    public static ReducedFeedsAdapter getInstance() {
        return WalletApplication.getReducedFeedsAdapter();
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, ReducedFeedModel model) {
        statement.clearBindings();
        statement.bindDouble(1, model.getQuantity());
        statement.bindString(2, model.getRemark());
        statement.bindString(3, model.getDate());
        // A feed name must be set on the model, since only its uid is stored.
        statement.bindString(4, model.getFeedName().getUid());
        statement.bindString(5, model.getDescription());
        // A missing feeder is stored as an empty string, which getFedBy leaves out of its list.
        statement.bindString(6, model.getFedBy() == null? "": model.getFedBy());
        statement.bindString(7, model.getUid());

        return statement;
    }

    @Override
    public void addRecord(final ReducedFeedModel model, final DatabaseAdapter.UpdateMethod
            updateMethod) {
        super.addRecord(model, updateMethod);
    }

    @Override
    public ReducedFeedModel buildModelInstance(final Cursor cursor) {
        String remark = cursor.getString(cursor.getColumnIndexOrThrow(
                "remark"));
        // The quantity is bound as a double but read back as a float, so precision beyond a float
        // is lost.
        float quantity = cursor.getFloat(cursor.getColumnIndexOrThrow(
                "quantity"));
        String date = cursor.getString(cursor.getColumnIndexOrThrow(
                "date"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow(
                "uid"));
        String foodNameId = cursor.getString(cursor.getColumnIndexOrThrow(
                "feed_name_id"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow(
                "sync_status"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow(
                "description"));
        String feddedBy = cursor.getString(cursor.getColumnIndexOrThrow(
                "fed_by"));

        // Each built model costs one extra feed name query. The cursor is closed only after the
        // feed name model is built from it.
        FeedNameAdapter adapterF = FeedNameAdapter.getInstance();
        final Cursor feedNameCursor = adapterF.getFeedName(foodNameId);
        ReducedFeedModel reducedFeedModel = new ReducedFeedModel();
        reducedFeedModel.setFeedName(adapterF.buildModelInstance(feedNameCursor));
        reducedFeedModel.setRemark(remark);
        reducedFeedModel.setQuantity(quantity);
        reducedFeedModel.setDate(date);
        reducedFeedModel.setUid(uid);
        reducedFeedModel.setFedBy(feddedBy);
        reducedFeedModel.setDescription(description);
        reducedFeedModel.setSyncStatus(syncStatus);
        Utils2.closeCursor(feedNameCursor);

        return reducedFeedModel;
    }

    public void deleteAllForFeedName(final String feedName) {
        // The value is compared with feed_name_id, so it must be a feed name uid.
        mDb.delete(mTableName, "feed_name_id='" + feedName + "'",null);
    }

    public Cursor fetchAllRecords(final String orderBy) {
        return this.mDb.query(mTableName, null, null, null,
                null, null, orderBy);
    }

    /**
     * A blank type drops the remark filter. The period applies only when both start and end are
     * non-blank. Rows always come back newest first.
     */
    public Cursor fetchAllRecordsByTypeAndPeriod(final String type, final String start, final String end) {
        if (Utils2.isBlank(type)) {
            if (Utils2.isBlank(start) || Utils2.isBlank(end)) {
                return this.mDb.query(mTableName, null, null, null,
                        null, null, "date DESC");
            } else {
                // BETWEEN includes both ends and compares the stored text, so start and end must
                // use the same format as the date column.
                String condition = "date BETWEEN '" + start + "' AND '" + end + "'";
                return this.mDb.query(mTableName, null, condition, null,
                        null, null, "date DESC");
            }
        } else {
            if (Utils2.isBlank(start) || Utils2.isBlank(end)) {
                String condition = "remark = ?";
                return this.mDb.query(mTableName, null, condition, new String[]{type}, null,
                        null, "date DESC");
            } else {
                String condition = "remark = ? AND date BETWEEN '" + start + "' AND '" + end + "'";
                return this.mDb.query(mTableName, null, condition, new String[]{type}, null,
                        null, "date DESC");
            }
        }
    }

    public Cursor fetchByFilter(final String filter) {
        // The LEFT JOIN keeps records whose feed name row is absent, so they can still match on
        // their own columns.
        String query = "SELECT i.* FROM reduced_feeds i LEFT" +
                " JOIN feed_names fn ON i.feed_name_id = fn.uid " +
                " WHERE " +
                "(fn.name like ?" +
                " OR i.remark like ?" +
                " OR i.quantity like ?" +
                " OR i.description like ?" +
                " OR i.fed_by like ?)" +
                " ORDER BY i.date DESC";

        // This is a substring match on every column. A filter of "5" also matches a quantity of
        // 25.0, and % or _ in the filter act as wildcards.
        String pattern = "%" + filter + "%";
        return mDb.rawQuery(query, new String[]{pattern, pattern, pattern, pattern, pattern});
    }

    /**
     * Gets the total quantity of reduced feeds for a feed name and period
     * @param from Start date, or null together with to for all dates
     * @param to End date
     * @param feedNameId The feed name's UID
     * @return Total quantity of reduced feeds in the period
     */
    public float getReducedFeedTotal(final String from, final String to, String feedNameId) {
        String query;

        // The date range is dropped only when both bounds are null.
        if (from == null && to == null)
            query = "SELECT SUM(quantity) AS total FROM reduced_feeds WHERE "
                    + "feed_name_id='" + feedNameId + "' ";
        else
            query = "SELECT SUM(quantity) AS total FROM reduced_feeds WHERE "
                + "feed_name_id='" + feedNameId + "'"
                + " AND date BETWEEN '"+from+"'"
                + " AND '"+ to +"' ";

        Cursor cursor = mDb.rawQuery(query, null);

        try {
            // SUM over no matching rows still returns one row, holding NULL.
            if (cursor.moveToFirst()) {
                return cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
            }

            return 0f;
        } finally {
            Utils2.closeCursor(cursor);
        }
    }

    /**
     * Fetches reduced feed records from the database for a specific period and feed name.
     *
     * @param from The start date of the period, or null together with to for all dates.
     * @param to The end date of the period.
     * @param feedNameId The unique identifier of the feed name to filter by, or "default" for all.
     *
     * @return A cursor containing the reduced feed records for the specified period and feed name.
     */
    public Cursor getReducedFeedsByPeriod(final String from, final String to, final String feedNameId) {
        String q;

        if (from == null && to == null) {
            // feedNameId must not be null. "default" selects every feed name.
            q = "SELECT * FROM reduced_feeds" + (feedNameId.equals("default")? "": " WHERE "
                    + "feed_name_id= '"+ feedNameId +"' ");
        } else {
            q = "SELECT * FROM reduced_feeds WHERE "
                    + "date BETWEEN '"+from+"'"
                    + " AND '"+ to +"' " + (feedNameId.equals("default")? "": " AND "
                    + "feed_name_id= '"+ feedNameId +"' ");
        }
        // Ordering is appended after either branch, so the branches must not end in a clause that
        // cannot precede it.
        q +=" order by date desc";
        return mDb.rawQuery(q, null);
    }

    /**
     * Fetches the monthly totals of reduced feeds for a specific period and feed name.
     *
     * @param from The start date of the period.
     * @param to The end date of the period.
     * @param feedNameId The unique identifier of the feed name to filter by, or "default" for all.
     *
     * @return A cursor with the month labels and the reduced feed totals.
     */
    public Cursor getFeedReductions(final String from, final String to, final String feedNameId) {

        // Each label becomes one row of a derived table. With labels A and B this yields "(select
        // 'A' as month union select 'B' as month ) as t". At least one label is needed, because an
        // empty list leaves only "(".
        List<String> monthLabels = Utils2.listMonthLabels(from, to);
        StringBuilder values = new StringBuilder("(");

        for (int i = 0; i < monthLabels.size(); i++) {
            values.append("select '").append(monthLabels.get(i)).append("' as month  ");
            values.append(i == monthLabels.size() - 1 ? ") as t " : " union ");
        }

        // The period and feed filters sit in the ON clause rather than WHERE. This keeps every
        // label, so a month without records still appears with a NULL total and a NULL
        // feed_name_id. Grouping by feed_name_id gives one row per month per feed when "default"
        // is passed. Labels must have the '%Y-%m' form to match.
        String q = "SELECT t.month as month_a, SUM(" +
                "quantity) as total, feed_name_id " +
                " FROM " + values.toString() +
                " LEFT JOIN reduced_feeds" +
                " on t.month= strftime('%Y-%m', date)" +
                " AND date BETWEEN '" + from + "' " +
                "AND '" + to + "' " + (feedNameId.equals("default")? "": " AND "
                + "feed_name_id= '"+ feedNameId +"' ")+
                " group by t.month, feed_name_id";
        return mDb.rawQuery(q, null);
    }

    public Cursor getFeedReductionsYearly(final String from, final String to, final String feedNameId) {

        List<String> monthLabels = Utils2.listYearLabels(from, to);
        StringBuilder values = new StringBuilder("(");

        for (int i = 0; i < monthLabels.size(); i++) {
            values.append("select '").append(monthLabels.get(i)).append("' as month  ");
            values.append(i == monthLabels.size() - 1 ? ") as t " : " union ");
        }

        // Same as the monthly query but matched on '%Y'. The column is still named month_a so
        // callers can read both the same way.
        String q = "SELECT t.month as month_a, SUM(" +
                "quantity) as total, feed_name_id " +
                " FROM " + values.toString() +
                " LEFT JOIN reduced_feeds" +
                " on t.month= strftime('%Y', date)" +
                " AND date BETWEEN '" + from + "' " +
                "AND '" + to + "' " + (feedNameId.equals("default")? "": " AND "
                + "feed_name_id= '"+ feedNameId +"' ")+
                " group by t.month, feed_name_id";
        return mDb.rawQuery(q, null);
    }

    /**
     * Get daily feed reductions data
     *
     * @param from     Start date
     * @param to       End date
     * @param feedNameId Feed name ID or "default" for all feeds
     * @return Cursor with day labels and feed reduction amounts
     */
    public Cursor getDailyFeedReductions(String from, String to, final String feedNameId) {

        List<String> dayLabels = Utils2.listDayLabels(from, to);
        StringBuilder values = new StringBuilder("(");

        for (int i = 0; i < dayLabels.size(); i++) {
            values.append("select '").append(dayLabels.get(i)).append("' as month  ");
            values.append(i == dayLabels.size() - 1 ? ") as t " : " union ");
        }

        String q = "SELECT t.month as month_a, SUM(" +
                "quantity) as total, feed_name_id " +
                " FROM " + values.toString() +
                " LEFT JOIN reduced_feeds" +
                " on t.month= strftime('%m-%d', date)" +
                " AND date BETWEEN '" + from + "' " +
                "AND '" + to + "' " + (feedNameId.equals("default") ? "" : " AND "
                + "feed_name_id= '" + feedNameId + "' ") +
                " group by t.month, feed_name_id";

        return mDb.rawQuery(q, null);
    }

    /**
     * Returns a cursor already on its first row, or null when no row has this uid.
     */
    public Cursor getReducedFeed(String id) {
        Cursor cursor = this.mDb.query(mTableName, null, "uid = ?", new String[]{id}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        } else {
            return null;
        }
    }

    public Cursor getFedBy() {
        return mDb.rawQuery("select distinct fed_by from " +
                mTableName + "  where fed_by is not '' order by fed_by", null);
    }

    /**
     * Insert all feeding records or update the records if they already exist
     * @param feedingRecordList the list of feeding records
     */
    public void insertOrUpdate(final List<FeedingRecord> feedingRecordList) {
        // insertOrUpdate matches rows by uid: it tries an update first and inserts only when
        // nothing changed.
        final SQLiteStatement insertStatement =
                mDb.compileStatement("INSERT INTO " + mTableName +
                        " (date, feed_name_id, "
                        +"remark, fed_by, "
                        +"quantity, description, "
                        +"sync_status, uid )"
                        + " VALUES (?,?,?,?,?,?,?,?)");

        // The column order here matches the insert, so setSyncBindings serves both. Index 8 is the
        // WHERE uid in this statement and the last value in the insert.
        final SQLiteStatement updateStatement =
                mDb.compileStatement("UPDATE " + mTableName +
                        " set date=?, feed_name_id=?, "
                        +"remark=?, fed_by=?, "
                        +"quantity=?, description=?, "
                        +"sync_status=?" + " where uid=?");

        try {
            mDb.beginTransaction();

            for (FeedingRecord record: feedingRecordList) {
                // The update and its fallback insert run as a pair under the adapter's lock.
                synchronized (this) {
                    int rowsAffected = setSyncBindings(updateStatement, record).executeUpdateDelete();

                    // Zero changed rows means no row with this uid exists yet.
                    if (rowsAffected == 0) {
                        setSyncBindings(insertStatement, record).execute();
                    }
                }
            }

            mDb.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful this rolls back, so an exception on any record
            // discards the whole list.
            mDb.endTransaction();
            insertStatement.close();
            updateStatement.close();
        }
    }

    /**
     * Bind all column values and return a SQLiteStatement for the feeding record.
     *
     * @param statement      the SQLiteStatement
     * @param feedingRecord the feeding record model
     *
     * @return the appropriate SQLiteStatement with bindings
     */
    protected SQLiteStatement setSyncBindings(final SQLiteStatement statement,
                                              final FeedingRecord feedingRecord) {
        statement.clearBindings();

        statement.bindString(1, feedingRecord.getDate());
        statement.bindString(2, feedingRecord.getFeedNameId());
        statement.bindString(3, feedingRecord.getRemark());
        statement.bindString(4, feedingRecord.getFedBy());
        statement.bindDouble(5, feedingRecord.getQuantity());
        statement.bindString(6, feedingRecord.getDescription());
        // Rows written from feeding records are always marked SYNCED, whatever the record holds.
        statement.bindString(7, SyncStatus.SYNCED.name());
        statement.bindString(8, feedingRecord.getUid());

        return statement;
    }

    /**
     * Returns true if some record of the given feed name has a sync status other than NOT_SYNCED.
     * Otherwise returns false
     * @param feedNameId the foreign key for feed name table
     */
    public boolean someRecordsNotNewForFeedName(final String feedNameId) {
        // Rows whose sync_status is NULL never satisfy <> and are not counted.
        Cursor cursor = mDb.query(mTableName, null,
                "sync_status <> ? AND feed_name_id" +
                        " = ? ", new String[]{SyncStatus.NOT_SYNCED.name(), feedNameId},
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            Utils2.closeCursor(cursor);
            return true;
        }

        Utils2.closeCursor(cursor);
        return false;
    }
}
