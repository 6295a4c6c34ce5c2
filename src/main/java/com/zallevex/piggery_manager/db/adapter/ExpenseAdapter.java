/*
 * Reads and writes expense rows in the "expenses" table and turns them into Expense models. Each
 * row's category and feed are resolved through ExpenseCategoryAdapter and FeedAdapter lookups.
 * Query methods hand back open Cursors that the caller must close, while the total and existence
 * checks close their own. Report methods build summed views: per-category and per-name sheets, and
 * chart series that join a generated table of period labels against expenses or feeds. Sync data
 * arrives as ExpenseRecord lists and is upserted by uid in one transaction, each row marked
 * SYNCED.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.Expense;

import app.util.Utils2;

import com.zallevex.piggery_manager.app.WalletApplication;

import farm.model.ExpenseRecord;

import java.util.List;

import enums.SyncStatus;

public class ExpenseAdapter extends DatabaseAdapter<Expense> {

    private static final String TAG = "Expense Adapter";

    public ExpenseAdapter(SQLiteDatabase db) {
        // The order of these ten columns is the order setBindings fills positions 1 to 10, so a
        // column added here needs a matching bind at the same index.
        super(db, "expenses", new String []{"amount","name","date","notes","type", "receipt_no", "expense_category_id", "sync_status", "uid", "feed_id"});
    }

    public static ExpenseAdapter getInstance() {
        return WalletApplication.getExpenseAdapter();
    }

    @Override
    public void addRecord(Expense record, UpdateMethod updateMethod) {
        super.addRecord(record, updateMethod);
    }

    @Override
    public Expense buildModelInstance(Cursor cursor) {
        // Every column is looked up with getColumnIndexOrThrow, so a cursor missing any of them
        // throws instead of yielding a partial model.
        String typeStr =  cursor.getString(cursor.getColumnIndexOrThrow("type"));
        double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String receiptNo = cursor.getString(cursor.getColumnIndexOrThrow("receipt_no"));
        String expenseCategoryId = cursor.getString(cursor.getColumnIndexOrThrow("expense_category_id"));
        String feedId = cursor.getString(cursor.getColumnIndexOrThrow("feed_id"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));

        Expense expense = new Expense();
        expense.setType(typeStr);
        expense.setAmount(amount);
        expense.setName(name);
        expense.setDate(date);
        expense.setNotes(notes);
        expense.setReceiptNo(receiptNo);
        expense.setSyncStatus(syncStatus);

        // setBindings stores an empty string when an expense has no category, so this blank check
        // is what separates "no category" from a real uid before any lookup is made.
        if (!Utils2.isBlank(expenseCategoryId)) {
            ExpenseCategoryAdapter installmentSubPlanAdapter = ExpenseCategoryAdapter.getInstance();
            // getExpenseCategory returns a cursor already on its first row, or null when no
            // category has this uid; in that case the expense is left without a category rather
            // than failing.
            Cursor installmentSubPlanCursor = installmentSubPlanAdapter.getExpenseCategory(expenseCategoryId);
            if (installmentSubPlanCursor != null) {
                expense.setExpenseCategory(installmentSubPlanAdapter.buildModelInstance(installmentSubPlanCursor));
                // The lookup cursor is closed here because this method opened it; the cursor
                // passed in stays open and belongs to the caller.
                Utils2.closeCursor(installmentSubPlanCursor);
            }
        }
        // The feed follows the same pattern: an empty feed_id, which setBindings writes for an
        // expense without a feed, skips the lookup.
        if (!Utils2.isBlank(feedId)) {
            FeedAdapter feedAdapter = FeedAdapter.getInstance();
            Cursor feedCursor = feedAdapter.getFeed(feedId);
            if (feedCursor != null) {
                expense.setFeed(feedAdapter.buildModelInstance(feedCursor));
                Utils2.closeCursor(feedCursor);
            }
        }
        return expense;
    }

    /**
     * Removes every expense that points at the category; ExpenseCategoryAdapter.deleteBulk calls
     * this before deleting the category row itself.
     */
    public void deleteAllForExpenseCategory(String expenseCategoryId){
        mDb.delete(mTableName, "expense_category_id = ?", new String[]{expenseCategoryId});
    }

    public void deleteAllForFeed(String feedId){
        mDb.delete(mTableName, "feed_id = ?", new String[]{feedId});
    }

    public Cursor fetchAllExpenses() {
        return mDb.query(mTableName, null, null, null, null, null,
                "date DESC");
    }

    @Override
    public Cursor fetchAllRecords() {
        return mDb.query(mTableName, null, null, null, null, null,
                "date DESC");
    }

    /**
     * Unlike the no-argument overload, this one hides the row whose uid is the literal 'default'
     * and lets the caller supply the ORDER BY text.
     */
    public Cursor fetchAllRecords(String sortOrder) {
        return mDb.query(mTableName, null, "uid <> 'default'", null, null, null,
                sortOrder);
    }

    /**
     * selection is raw WHERE text with no bound arguments, so any values must already be written
     * into it by the caller.
     */
    public Cursor fetchAllRecords(String sortOrder, String selection) {
        return mDb.query(mTableName, null, selection, null, null, null,
                sortOrder);
    }

    /**
     * Chooses one of four queries. The type filter applies only when expenseType is non-blank, and
     * the date range only when both dates are non-blank; a type with a blank endDate filters by
     * type alone. BETWEEN includes both end dates and compares the stored text.
     */
    public Cursor fetchAllRecordsByTypeAndPeriod(String expenseType, String startDate, String endDate) {
        if(Utils2.isBlank(expenseType)) {
            if(Utils2.isBlank(startDate) || Utils2.isBlank(endDate)) {
                return mDb.query(mTableName, null, null, null, null, null,
                        "date DESC");
            }else{
                return mDb.query(mTableName, null, "date BETWEEN ? AND ?", new String[]{startDate, endDate}, null, null,
                        "date DESC");
            }
        }else{
            if(Utils2.isBlank(startDate) || Utils2.isBlank(endDate)) {
                return mDb.query(mTableName, null,  "type = ?", new String[]{expenseType}, null, null,
                        "date DESC");
            }else{
                return mDb.query(mTableName, null, "type = ? AND date BETWEEN ? AND ?", new String[]{expenseType, startDate, endDate}, null, null,
                        "date DESC");
            }
        }
    }

    public Cursor fetchByFilter(String filter) {
        // the search text is bound as a parameter so quotes in it cannot alter the query
        String pattern = "%" + filter + "%";
        // The LEFT JOINs keep expenses that have no category or feed, so those can still match on
        // their own type, name, amount or notes. A match in any one of the nine columns returns
        // the expense.
        String sql = "SELECT i.* FROM expenses i"
                + " LEFT JOIN expense_categories c ON i.expense_category_id = c.uid"
                + " LEFT JOIN feeds f ON i.feed_id = f.uid"
                + " LEFT JOIN feed_names fn ON f.feed_name_id = fn.uid "
                + " WHERE c.name like ? " +
                "OR f.price like ? " +
                "OR fn.name like ? " +
                "OR f.quantity like ? " +
                "OR i.type like ? " +
                "OR i.name like ? " +
                "OR i.amount like ? " +
                "OR i.notes like ? " +
                "OR f.description like ? " +
                "ORDER BY i.date DESC";
        // There is one copy of the pattern per "?" placeholder; these nine entries must stay in
        // step with the nine LIKE clauses above.
        String[] args = new String[]{pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern};
        return mDb.rawQuery(sql, args);
    }

    /**
     * Returns one row per category id with the summed amount of CATEGORY-type expenses, as columns
     * total and category_id. The query is unfiltered only when both dates are null.
     */
    public Cursor fetchCategoryExpenseSheet(String startDate, String endDate){
        String sql;
        String[] args = null;
        if(startDate == null && endDate == null) {
            sql = "SELECT SUM (i.amount) AS total," +
                    " i.expense_category_id AS category_id " +
                    " FROM expenses i " +
                    " WHERE type = 'CATEGORY' " +
                    " GROUP BY category_id";
        }else{
            sql =  "SELECT SUM (i.amount) AS total," +
                    " i.expense_category_id AS category_id " +
                    " FROM expenses i " +
                    " WHERE i.date BETWEEN ? AND ? AND type = 'CATEGORY' " +
                    " GROUP BY category_id";
            args = new String[]{startDate, endDate};
        }

        return mDb.rawQuery(sql, args);
    }

    /**
     * Returns whole expense rows newest first, limited to the inclusive date range unless both
     * dates are null.
     */
    public Cursor fetchExpensesByPeriod(String startDate, String endDate){
        String sql;
        String[] args = null;
        if(startDate == null && endDate == null) {
            sql = "SELECT * " +
                    " FROM expenses i " +
                    " ORDER BY date desc";
        }else{
            sql =  "SELECT *" +
                    " FROM expenses i " +
                    " WHERE i.date BETWEEN ? AND ?"+
                    "   ORDER BY date desc";
            args = new String[]{startDate, endDate};
        }
        return mDb.rawQuery(sql, args);
    }

    /**
     * Groups OTHER-type expenses by their name instead of by category, yielding the columns total
     * and name for each distinct name.
     */
    public Cursor fetchOtherIExpensesSheet(String startDate, String endDate){
        String sql;
        String[] args = null;
        if(startDate == null && endDate == null) {
            sql = "SELECT SUM (i.amount) AS total," +
                    " i.name AS name " +
                    " FROM expenses i " +
                    " WHERE type = 'OTHER' " +
                    " GROUP BY name";
        }else{
            sql =  "SELECT SUM (i.amount) AS total," +
                    " i.name AS name " +
                    " FROM expenses i " +
                    " WHERE i.date BETWEEN ? AND ? AND type = 'OTHER' " +
                    " GROUP BY name";
            args = new String[]{startDate, endDate};
        }

        return mDb.rawQuery(sql, args);
    }

    /**
     * On a match the cursor is already on its first row and the caller must close it. A null id or
     * no match yields null, and any cursor opened is closed here.
     */
    public Cursor getExpense(String expenseId) {
        if (expenseId != null) {
            Cursor expenseCursor = mDb.query(mTableName, null, "uid = ?",
                    new String[]{expenseId}, null, null, null);
            if (expenseCursor != null && expenseCursor.moveToFirst()) {
                return expenseCursor;
            }
            Utils2.closeCursor(expenseCursor);
        }
        return null;
    }

    /**
     * An aggregate without GROUP BY returns exactly one row, so the query yields a row even when
     * no expense matches. The finally block closes the cursor before either return value leaves
     * the method.
     */
    public double getExpenseTotal(String startDate, String endDate) {
        String sql;
        String[] args = null;
        if(startDate == null && endDate == null) {
            sql = "SELECT SUM(amount) AS total FROM expenses";
        }else{
            sql = "SELECT SUM(amount) AS total FROM expenses WHERE date BETWEEN ? AND ? ";
            args = new String[]{startDate, endDate};
        }

        Cursor c = mDb.rawQuery(sql, args);
        try {
            if (c.moveToFirst()) {
                return c.getDouble(c.getColumnIndexOrThrow("total"));
            }
        } finally {
            Utils2.closeCursor(c);
        }
        return 0;
    }

    /**
     * Builds one row per day label and sums expense amounts for each; because of the LEFT JOIN,
     * days without expenses still appear, with a NULL total.
     */
    public Cursor getExpensesLineChartDaily(String startDate, String endDate) {
        String sql;
        List<String> list = Utils2.listDayLabels(startDate, endDate);
        // For labels A and B the loop yields "(select 'A' as month  union select 'B' as month  )
        // as t". The closing ") as t" is added only after the last label, so the label list must
        // not be empty.
        StringBuilder union = new StringBuilder("(");
        for (int i = 0; i < list.size(); i++) {
            union.append("select ").append("'").append(list.get(i)).append("'").append(" as month  ").append((i == list.size() - 1) ? ") as t " : " union ");
        }
        sql = "SELECT t.month as month_a, SUM(e.amount) AS total " +
                " FROM " + union.toString() +
                " LEFT JOIN expenses e " +
                " on t.month= strftime('%m-%d',e.date) AND e.date BETWEEN ? AND ? " +
                " group by t.month";
        System.out.println(sql);
        return mDb.rawQuery(sql, new String[]{startDate, endDate});
    }

    /**
     * Uses the same construction with year-month labels, matched against strftime('%Y-%m') of each
     * expense date.
     */
    public Cursor getExpensesLineChartMonthly(String startDate, String endDate) {
        String sql;
        List<String> list = Utils2.listMonthLabels(startDate, endDate);
        StringBuilder union = new StringBuilder("(");
        for (int i = 0; i < list.size(); i++) {
            union.append("select ").append("'").append(list.get(i)).append("'").append(" as month  ").append((i == list.size() - 1) ? ") as t " : " union ");
        }
        sql = "SELECT t.month as month_a, SUM(e.amount) AS total " +
                " FROM " + union.toString() +
                " LEFT JOIN expenses e " +
                " on t.month= strftime('%Y-%m',e.date) AND e.date BETWEEN ? AND ? " +
                " group by t.month";
        System.out.println(sql);
        return mDb.rawQuery(sql, new String[]{startDate, endDate});
    }


    /**
     * Uses the same construction with year labels; the derived column keeps the name month even
     * though it holds years here.
     */
    public Cursor getExpensesLineChartYearly(String startDate, String endDate) {
        String sql;
        List<String> list = Utils2.listYearLabels(startDate, endDate);
        StringBuilder union = new StringBuilder("(");
        for (int i = 0; i < list.size(); i++) {
            union.append("select ").append("'").append(list.get(i)).append("'").append(" as month  ").append((i == list.size() - 1) ? ") as t " : " union ");
        }
        sql = "SELECT t.month as month_a, SUM(e.amount) AS total " +
                " FROM " + union.toString() +
                " LEFT JOIN expenses e " +
                " on t.month= strftime('%Y',e.date) AND e.date BETWEEN ? AND ? " +
                " group by t.month";
        System.out.println(sql);
        return mDb.rawQuery(sql, new String[]{startDate, endDate});
    }

    /**
     * Sums feed prices from the feeds table per day label instead of expense amounts, and returns
     * the sum as total_feeds.
     */
    public Cursor getFeedExpensesLineChartDaily(String startDate, String endDate) {
        String sql;
        List<String> list = Utils2.listDayLabels(startDate, endDate);
        StringBuilder union = new StringBuilder("(");
        for (int i = 0; i < list.size(); i++) {
            union.append("select ").append("'").append(list.get(i)).append("'").append(" as month  ").append((i == list.size() - 1) ? ") as t " : " union ");
        }
        sql = "SELECT t.month as month_a, SUM(f.price) AS total_feeds " +
                " FROM " + union.toString() +
                " LEFT JOIN feeds f " +
                " on t.month= strftime('%m-%d',f.date) AND f.date BETWEEN ? AND ? " +
                " group by t.month";
        System.out.println(sql);
        return mDb.rawQuery(sql, new String[]{startDate, endDate});
    }

    /**
     * Sums feed prices per year-month label, matched with strftime('%Y-%m') on the feed date.
     */
    public Cursor getFeedExpensesLineChartMonthly(String startDate, String endDate) {
        String sql;
        List<String> list = Utils2.listMonthLabels(startDate, endDate);
        StringBuilder union = new StringBuilder("(");
        for (int i = 0; i < list.size(); i++) {
            union.append("select ").append("'").append(list.get(i)).append("'").append(" as month  ").append((i == list.size() - 1) ? ") as t " : " union ");
        }
        sql = "SELECT t.month as month_a, SUM(f.price) AS total_feeds " +
                " FROM " + union.toString() +
                " LEFT JOIN feeds f " +
                " on t.month= strftime('%Y-%m',f.date) AND f.date BETWEEN ? AND ? " +
                " group by t.month";
        System.out.println(sql);
        return mDb.rawQuery(sql, new String[]{startDate, endDate});
    }


    /**
     * Sums feed prices per year label, matched with strftime('%Y') on the feed date.
     */
    public Cursor getFeedExpensesLineChartYearly(String startDate, String endDate) {
        String sql;
        List<String> list = Utils2.listYearLabels(startDate, endDate);
        StringBuilder union = new StringBuilder("(");
        for (int i = 0; i < list.size(); i++) {
            union.append("select ").append("'").append(list.get(i)).append("'").append(" as month  ").append((i == list.size() - 1) ? ") as t " : " union ");
        }
        sql = "SELECT t.month as month_a, SUM(f.price) AS total_feeds " +
                " FROM " + union.toString() +
                " LEFT JOIN feeds f " +
                " on t.month= strftime('%Y',f.date) AND f.date BETWEEN ? AND ? " +
                " group by t.month";
        System.out.println(sql);
        return mDb.rawQuery(sql, new String[]{startDate, endDate});
    }

    /**
     * Returns the expenses tied to one feed, positioned on the first of them, and the caller
     * closes the cursor. null means a null id or no such expense.
     */
    public Cursor getForFeed(String feedId) {
        if (feedId != null) {
            Cursor cursor = mDb.query(mTableName, null, "feed_id = ?",
                    new String[]{feedId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor;
            }
            Utils2.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Upserts sync records keyed by uid: an UPDATE is tried first and, when it touches no row, the
     * same values go to an INSERT. Everything runs in one transaction, so an exception before
     * setTransactionSuccessful rolls back every record of the batch.
     */
    public void insertOrUpdate(List<ExpenseRecord> records) {
        SQLiteStatement insert = mDb.compileStatement("INSERT INTO " + mTableName
                + " (type, name, amount, notes, date, receipt_no, expense_category_id, sync_status, feed_id, uid ) VALUES ( ? ,?,?,?,?,?,?,?,?,?)");

        SQLiteStatement update = mDb.compileStatement("UPDATE " + mTableName
                + " set type=?, name=?, amount=?, notes=?, date=?, receipt_no=?, expense_category_id=?, sync_status=?, feed_id=?" +
                " where uid=?");

        try {
            mDb.beginTransaction();
            for (ExpenseRecord record : records) {
                synchronized (this) {
                    // executeUpdateDelete reports the number of affected rows; 0 means no row has
                    // this uid yet, which is the only case that reaches the insert.
                    int rows = setSyncBindings(update, record).executeUpdateDelete();
                    if (rows == 0) {
                        setSyncBindings(insert, record).execute();
                    }
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            // endTransaction and the closing of both compiled statements run on success and on
            // failure alike.
            mDb.endTransaction();
            insert.close();
            update.close();
        }
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement stmt, Expense model) {
        // clearBindings drops values left by the previous use of a reused statement. The
        // empty-string fallbacks below are needed because SQLiteStatement.bindString throws on
        // null.
        stmt.clearBindings();
        stmt.bindDouble(1, model.getAmount());
        stmt.bindString(2, model.getName() != null ? model.getName() : "");
        stmt.bindString(3, model.getDate());
        stmt.bindString(4, model.getNotes());
        stmt.bindString(5, model.getType());
        stmt.bindString(6, model.getReceiptNo() != null ? model.getReceiptNo() : "");
        // The related category and feed are stored by uid only, with an empty string when absent,
        // which buildModelInstance treats as none.
        stmt.bindString(7, model.getExpenseCategory() != null ? model.getExpenseCategory().getUid() : "");
        stmt.bindString(8, model.getSyncStatus());
        stmt.bindString(9, model.getUid());
        stmt.bindString(10, model.getFeed() != null ? model.getFeed().getUid() : "");
        return stmt;
    }

    /**
     * Positions 1 to 9 follow the column list shared by the INSERT and UPDATE in insertOrUpdate.
     * uid is position 10 in both, as the last inserted value and as the WHERE argument, so one
     * binder serves both statements.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement stmt, ExpenseRecord r) {
        stmt.clearBindings();
        stmt.bindString(1, r.getType());
        stmt.bindString(2, r.getName() != null ? r.getName() : "");
        stmt.bindDouble(3, r.getAmount());
        stmt.bindString(4, r.getNotes());
        stmt.bindString(5, r.getDate());
        stmt.bindString(6, r.getReceiptNo() != null ? r.getReceiptNo() : "");
        stmt.bindString(7, r.getExpenseCategoryId() != null ? r.getExpenseCategoryId() : "");
        // Incoming records are always stored as SYNCED, whatever status the record object holds.
        stmt.bindString(8, SyncStatus.SYNCED.name());
        stmt.bindString(9, r.getFeedId() != null ? r.getFeedId() : "");
        stmt.bindString(10, r.getUid());
        return stmt;
    }

    /**
     * Returns true when at least one expense in the category has a sync status other than
     * NOT_SYNCED. The query only tests whether a first row exists and reads no columns.
     */
    public boolean someRecordsNotNewForCategory(String expenseCategoryId) {
        String s = "sync_status <> ? AND expense_category_id = ? ";
        String[] a = new String[]{SyncStatus.NOT_SYNCED.name(), expenseCategoryId};
        Cursor c = mDb.query(mTableName, null, s, a, null, null, null);
        if (c != null && c.moveToFirst()) {
            Utils2.closeCursor(c);
            return true;
        }
        Utils2.closeCursor(c);
        return false;
    }
}
