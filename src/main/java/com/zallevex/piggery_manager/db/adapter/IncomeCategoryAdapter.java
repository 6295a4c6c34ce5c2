/*
 * Stores income categories in the income_categories table and turns rows into IncomeCategoryRecord
 * objects. Synced names arrive through insertOrUpdate, which marks them SYNCED. deleteBulk first
 * removes, through IncomeAdapter, the incomes that point at each category, then deletes the
 * category row.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import b2.IncomeCategoryRecord;

import com.zallevex.piggery_manager.app.WalletApplication;

import request.CategoryDeleteRequest;

import farm.model.NameUidRecord;

import java.util.List;

import enums.SyncStatus;

public class IncomeCategoryAdapter extends DatabaseAdapter<IncomeCategoryRecord> {
	
	public IncomeCategoryAdapter(SQLiteDatabase db) {
		super(db, "income_categories",  new String[]{"name", "uid"});
	}

	public static IncomeCategoryAdapter getInstance() {
		return WalletApplication.getIncomeCategoryAdapter();
	}

	@Override
	public void addRecord(IncomeCategoryRecord category,UpdateMethod um) {
		super.addRecord(category, um);
	}

	/**
	 * getColumnIndexOrThrow turns a missing name, sync_status or uid column into an
	 * IllegalArgumentException, not a silent null.
	 */
	@Override
	public IncomeCategoryRecord buildModelInstance(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
		String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
		IncomeCategoryRecord iC = new IncomeCategoryRecord();
		iC.setName(name);
		iC.setUid(uid);
		iC.setSyncStatus(syncStatus);
		return iC;
	}


	/**
	 * Returns a cursor positioned on the matching row, or null when no row matches, closing the
	 * empty cursor first. IncomeAdapter.buildModelInstance relies on the cursor already being
	 * positioned.
	 */
	public Cursor getIncomeCategory(String uid) {
		Cursor c = mDb.query(mTableName, null, "uid = ?", new String[]{uid}, null, null, null);
		if (c == null) {
			return null;
		} else if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;
	}

	/**
	 * Names starting with a digit sort first, then by their leading number, then
	 * case-insensitively. For example, 10 kg, Apples, 2 bags and banana come out as 2 bags, 10 kg,
	 * Apples, banana, because CAST gives 2 and 10 for the first group and 0 for the others.
	 */
	@Override
	public Cursor fetchAllRecords() {
		String orderBy = " CASE\n" +
				"    WHEN name GLOB '[0-9]*' THEN 0\n" +
				"    ELSE 1\n" +
				"END, CAST(name AS INTEGER), name COLLATE NOCASE ASC;";
		return mDb.query(mTableName, null, null, null, null, null, orderBy);
	}

	public Cursor fetchAllRecords(String orderBy) {
		return mDb.query(mTableName, null, null, null, null, null, orderBy);
	}


	/**
	 * Each category's incomes are deleted before the category row, inside the transaction begun
	 * here. If a step throws, setTransactionSuccessful is skipped and endTransaction rolls back
	 * this adapter's work.
	 */
	@Override
	public void deleteBulk(List<CategoryDeleteRequest> items) {

		SQLiteStatement delete = mDb.compileStatement("DELETE FROM " + this.mTableName + " where uid=?");
		try {
			mDb.beginTransaction();

			for (CategoryDeleteRequest item : items) {
				synchronized (this) {
					IncomeAdapter.getInstance().deleteAllForCategory(item.getUid());
					setDeleteBindings(delete, item).execute();
				}
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
			delete.close();

		}
	}

	/**
	 * Same update-then-insert upsert as IncomeAdapter.insertOrUpdate, keyed by uid.
	 */
	public void insertOrUpdate(List<NameUidRecord> items) {
		SQLiteStatement insert = mDb.compileStatement("INSERT INTO " + this.mTableName + " (name, sync_status, uid )"
				+ " VALUES ( ? ,?,? )");

		SQLiteStatement update = mDb.compileStatement("UPDATE " + this.mTableName + " set name=?, sync_status=? where uid=?");
		try {
			mDb.beginTransaction();

			for (NameUidRecord item : items) {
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
	 * Binds only name and uid, in the constructor's order; sync_status is not bound here.
	 */
	@Override
	protected SQLiteStatement setBindings(SQLiteStatement stmt, IncomeCategoryRecord item) {
		stmt.clearBindings();
		stmt.bindString(1, item.getName());
		stmt.bindString(2, item.getUid());
		return stmt;
	}

	/**
	 * uid is bound last so it fills both the third INSERT column and the UPDATE's where uid=?.
	 */
	SQLiteStatement setSyncBindings(SQLiteStatement stmt, NameUidRecord item) {
		stmt.clearBindings();
		stmt.bindString(1, item.getName());
		stmt.bindString(2, SyncStatus.SYNCED.name());
		stmt.bindString(3, item.getUid());
		return stmt;
	}
}
