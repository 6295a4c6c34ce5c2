/*
 * Maps rows of the expense_categories table to ExpenseCategory models and keeps them in step with
 * sync data. Deleting categories cascades by hand: deleteBulk removes a category's expenses
 * through ExpenseAdapter before removing the category row, inside one transaction. insertOrUpdate
 * upserts name/uid records by uid and marks them SYNCED.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.ExpenseCategory;

import com.zallevex.piggery_manager.app.WalletApplication;

import request.CategoryDeleteRequest;

import farm.model.NameUidRecord;

import java.util.List;

import enums.SyncStatus;

import app.util.Utils2;

public class ExpenseCategoryAdapter extends DatabaseAdapter<ExpenseCategory> {

    public ExpenseCategoryAdapter(SQLiteDatabase db) {
        // setBindings fills positions 1 and 2 in this column order, name then uid.
        super(db, "expense_categories", new String []{"name", "uid"});
    }

    public static ExpenseCategoryAdapter getInstance() {
        return WalletApplication.getExpenseCategoryAdapter();
    }

    @Override
    public void addRecord(ExpenseCategory record, UpdateMethod updateMethod) {
        super.addRecord(record, updateMethod);
    }

    @Override
    public ExpenseCategory buildModelInstance(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        ExpenseCategory expenseCategory = new ExpenseCategory(name);
        expenseCategory.setUid(uid);
        expenseCategory.setSyncStatus(syncStatus);
        return expenseCategory;
    }

    @Override
    public void deleteBulk(List<CategoryDeleteRequest> items) {
        SQLiteStatement deleteStatement = mDb.compileStatement("DELETE FROM " + mTableName + " where uid=?");
        try {
            mDb.beginTransaction();
            for (CategoryDeleteRequest r : items) {
                synchronized (this) {
                    ExpenseAdapter.getInstance().deleteAllForExpenseCategory(r.getUid());
                    setDeleteBindings(deleteStatement, r).execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            deleteStatement.close();
        }
    }

    @Override
    public Cursor fetchAllRecords() {
        return mDb.query(mTableName, null, null, null, null, null,
                " CASE\n" +
                        "    WHEN name GLOB '[0-9]*' THEN 0\n" +
                        "    ELSE 1\n" +
                        "END, CAST(name AS INTEGER), name COLLATE NOCASE ASC;");
    }

    public Cursor fetchAllRecords(String order) {
        return mDb.query(mTableName, null, null, null, null, null,
                order);
    }

    /**
     * Returns a cursor already on its first row, or null with the cursor closed when no category
     * has this uid. ExpenseAdapter.buildModelInstance relies on this and closes the cursor itself.
     */
    public Cursor getExpenseCategory(String expenseCategoryId) {
        Cursor cursor = mDb.query(mTableName, null, "uid = ?",
                new String[]{expenseCategoryId}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        }
        Utils2.closeCursor(cursor);
        return null;
    }

    /**
     * Tries an UPDATE by uid first and inserts only when no row changed. All records share one
     * transaction, which rolls back entirely if any record throws.
     */
    public void insertOrUpdate(List<NameUidRecord> records) {
        SQLiteStatement insert = mDb.compileStatement("INSERT INTO " + mTableName
                + " (name, sync_status, uid ) VALUES ( ? ,?,? )");

        SQLiteStatement update = mDb.compileStatement("UPDATE " + mTableName
                + " set name=?, sync_status=?" +
                " where uid=?");
        try {
            mDb.beginTransaction();
            for (NameUidRecord record : records) {
                synchronized (this) {
                    int rows = setSyncBindings(update, record).executeUpdateDelete();
                    if (rows == 0) {
                        setSyncBindings(insert, record).execute();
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

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement stmt, ExpenseCategory model) {
        stmt.clearBindings();
        stmt.bindString(1, model.getName());
        stmt.bindString(2, model.getUid());
        return stmt;
    }

    /**
     * Name, status and uid land at positions 1 to 3 in both statements, matching the INSERT value
     * order and the UPDATE's two SET columns plus its WHERE uid. Every record is stored as SYNCED.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement stmt, NameUidRecord r) {
        stmt.clearBindings();
        stmt.bindString(1, r.getName());
        stmt.bindString(2, SyncStatus.SYNCED.name());
        stmt.bindString(3, r.getUid());
        return stmt;
    }

}
