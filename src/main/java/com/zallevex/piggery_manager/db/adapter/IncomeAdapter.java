/*
 * Reads and writes the incomes table through the SQLite database held by the DatabaseAdapter base
 * class, and exposes one row as an IncomeModel. Rows arrive in two ways: local saves are bound
 * through setBindings, and batches from sync go through insertOrUpdate, which binds them with
 * setSyncBindings and stores them as SYNCED. Most reads return open Cursors that the caller must
 * close; getIncomeTotal and someRecordsNotNewForCategory close their own. buildModelInstance links
 * each row to its category and pig by querying IncomeCategoryAdapter and PigAdapter, taken from
 * WalletApplication.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.IncomeModel;

import app.util.Utils2;

import com.zallevex.piggery_manager.app.WalletApplication;

import farm.model.IncomeRecord;

import java.util.ArrayList;
import java.util.List;

import enums.SyncStatus;

public class IncomeAdapter extends DatabaseAdapter<IncomeModel> {
	
	private static final String TAG = "Income Adapter";

	public IncomeAdapter(SQLiteDatabase db) {
		// The column array lists ten columns in the same order that setBindings uses for its
		// indexes 1 to 10, with uid last.
		super(db, "incomes", new String[]{"amount", "date", "notes", "type", "receipt_no", "income_category_id", "sync_status", "name",  "pig_id", "uid"});
	}

	/**
	 * Returns the instance held by WalletApplication instead of creating a new one.
	 */
	public static IncomeAdapter getInstance() {
		return WalletApplication.getIncomeAdapter();
	}

	@Override
	public void addRecord(IncomeModel model,UpdateMethod um) {
		super.addRecord(model, um);
	}


	/**
	 * Removes every income linked to the category; IncomeCategoryAdapter.deleteBulk calls it
	 * before it deletes the category row itself.
	 */
	public void deleteAllForCategory(String uid) {
		mDb.delete(mTableName, "income_category_id = ?", new String[]{String.valueOf(uid)});
	}

	/**
	 * Incomes saved without a pig hold an empty pig_id, so a non-empty uid never matches them.
	 */
	public void deleteAllForPig(String uid) {
		mDb.delete(mTableName, "pig_id = ?", new String[]{String.valueOf(uid)});
	}

	/**
	 * Maps the current cursor row to an IncomeModel without moving the cursor. The category and
	 * the pig are filled by separate lookups, so building a list can cost up to two extra queries
	 * per row.
	 */
	@Override
	public IncomeModel buildModelInstance(Cursor c) {
		String type = c.getString(c.getColumnIndexOrThrow("type"));
		double amount = c.getDouble(c.getColumnIndexOrThrow("amount"));
		String name = c.getString(c.getColumnIndexOrThrow("name"));
		String date = c.getString(c.getColumnIndexOrThrow("date"));
		String notes = c.getString(c.getColumnIndexOrThrow("notes"));
		String receiptNo = c.getString(c.getColumnIndexOrThrow("receipt_no"));
		String income_category_id = c.getString(c.getColumnIndexOrThrow("income_category_id"));
		String sync_status = c.getString(c.getColumnIndexOrThrow("sync_status"));
		String pigId = c.getString(c.getColumnIndexOrThrow("pig_id"));

		IncomeModel incomeModel = new IncomeModel();
		incomeModel.setType(type);
		incomeModel.setAmount(amount);
		incomeModel.setName(name);
		incomeModel.setDate(date);
		incomeModel.setNotes(notes);
		incomeModel.setReceiptNo(receiptNo);
		incomeModel.setSyncStatus(sync_status);

		// setBindings and setSyncBindings store a missing category as an empty string, so a blank
		// id skips the lookup and leaves the category null. A non-blank id with no matching row
		// gets a null cursor from getIncomeCategory and gives the same result.
		if(!Utils2.isBlank(income_category_id)){
			IncomeCategoryAdapter incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();
			Cursor incomeCategoryCursor = incomeCategoryAdapter.getIncomeCategory(income_category_id);
			if(incomeCategoryCursor != null) incomeModel.setIncomeCategory(incomeCategoryAdapter.buildModelInstance(incomeCategoryCursor));
			// The lookup cursor is closed here because only its values are copied into the model.
			Utils2.closeCursor(incomeCategoryCursor);
		}

		// Same pattern for the pig: a blank pig_id, as stored for incomes without a pig, means no
		// lookup is made.
		if(!Utils2.isBlank(pigId)){
			PigAdapter pigAdapter =PigAdapter.getInstance();
			Cursor pigCursor = pigAdapter.getPig(pigId);
			if(pigCursor != null) incomeModel.setPig(pigAdapter.buildModelInstance(pigCursor));
			Utils2.closeCursor(pigCursor);
		}

		return incomeModel;
	}

	/**
	 * Returns a cursor already positioned on the matching row, so the caller can read it without
	 * calling moveToFirst. Returns null when uid is null or when no row matches; in the second
	 * case the empty cursor is closed first.
	 */
	public Cursor getIncome(String uid) {
		Cursor c = null;
		if (uid != null) {
			c = mDb.query(mTableName, null, "uid = ?", new String[]{uid}, null, null, null);
			if (c == null) return null;
			if (!c.moveToFirst()) {
				Utils2.closeCursor(c);
				return null;
			}
			return c;
		}
		return c;
	}


	/**
	 * Same contract as getIncome, but the cursor can hold several rows for the pig and starts on
	 * the first one.
	 */
	public Cursor getIncomeForPig(String uid) {
		Cursor c = null;
		if (uid != null) {
			c = mDb.query(mTableName, null, "pig_id = ?", new String[]{uid}, null, null, null);
			if (c == null) return null;
			if (!c.moveToFirst()) {
				Utils2.closeCursor(c);
				return null;
			}
			return c;
		}
		return c;
	}

	/**
	 * Lists each PIG-type income with its own amount, not a sum despite the total alias, next to
	 * the linked pig's name and tag. The LEFT JOIN keeps incomes whose pig row is absent, with
	 * null pig columns. When both dates are null there is no date filter; otherwise BETWEEN
	 * includes both end dates.
	 */
	public Cursor fetchGoatIncomesSheet(String startDate, String endDate) {
		String sql;
		Cursor mCursor;
		if (startDate == null && endDate == null) {
			sql = "SELECT amount AS total, pigs.name, pigs.tag_no "
					+ " FROM incomes i "
					+ " LEFT JOIN pigs ON i.pig_id = pigs.uid"
					+ " WHERE type = 'PIG'";
			mCursor = mDb.rawQuery(sql, null);
		} else {
			sql = "SELECT amount AS total, pigs.name, pigs.tag_no "
					+ " FROM incomes i "
					+ " LEFT JOIN pigs ON i.pig_id = pigs.uid"
					+ " WHERE i.date BETWEEN ? AND ?"
					+ " AND type = 'PIG'";
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
		}
		return mCursor;
	}

	/**
	 * Totals OTHER-type incomes per distinct name. For example, two rows named Manure with amounts
	 * 30 and 20 give one row, Manure, with total 50.
	 */
	public Cursor fetchOtherIncomesSheet(String startDate, String endDate) {
		String sql;
		Cursor mCursor;
		if (startDate == null && endDate == null) {
			sql = "SELECT SUM (i.amount) AS total, i.name AS name "
					+ " FROM incomes i "
					+ " WHERE type = 'OTHER' "
					+ " GROUP BY name";
			mCursor = mDb.rawQuery(sql, null);
		} else {
			sql = "SELECT SUM (i.amount) AS total, i.name AS name "
					+ " FROM incomes i "
					+ " WHERE i.date BETWEEN ? AND ?"
					+ " AND type = 'OTHER' "
					+ " GROUP BY name";
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
		}
		return mCursor;
	}

	/**
	 * Totals CATEGORY-type incomes per category id. The result carries only the id, so a caller
	 * that needs the name must look it up, for example with
	 * IncomeCategoryAdapter.getIncomeCategory.
	 */
	public Cursor fetchCategoryIncomesSheet(String startDate, String endDate) {
		String sql;
		Cursor mCursor;
		if (startDate == null && endDate == null) {
			sql = "SELECT SUM (i.amount) AS total, i.income_category_id AS category_id "
					+ " FROM incomes i "
					+ " WHERE type = 'CATEGORY' "
					+ " GROUP BY category_id";
			mCursor = mDb.rawQuery(sql, null);
		} else {
			sql = "SELECT SUM (i.amount) AS total, i.income_category_id AS category_id "
					+ " FROM incomes i "
					+ " WHERE i.date BETWEEN ? AND ?"
					+ " AND type = 'CATEGORY' "
					+ " GROUP BY category_id";
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
		}
		return mCursor;
	}

	/**
	 * Returns full income rows, newest first, limited to the inclusive date range unless both
	 * dates are null.
	 */
	public Cursor fetchIncomeByPeriod(String startDate, String endDate) {
		String sql;
		Cursor mCursor;
		if (startDate == null && endDate == null) {
			sql = "SELECT * "
					+ " FROM incomes i "
					+ " ORDER BY date desc";
			mCursor = mDb.rawQuery(sql, null);
		} else {
			sql = "SELECT *"
					+ " FROM incomes i "
					+ " WHERE i.date BETWEEN ? AND ? "
					+ " ORDER BY date desc";
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
		}
		return mCursor;
	}

	/**
	 * Sums incomes of every type over the inclusive range, or over the whole table when both dates
	 * are null. The cursor is closed before returning, and 0 is returned when it has no first row.
	 */
	public double getIncomeTotal(String startDate, String endDate) {
		double total = 0;
		String sql;
		Cursor mCursor;
		if (startDate == null && endDate == null) {
			sql = "SELECT SUM(amount) AS total FROM incomes";
			mCursor = mDb.rawQuery(sql, null);
		} else {
			sql = "SELECT SUM(amount) AS total"
					+ " FROM incomes"
					+ " WHERE date BETWEEN ? AND ?";
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
		}
		if (mCursor.moveToFirst()) {
			total = mCursor.getDouble(mCursor.getColumnIndexOrThrow("total"));
		}
		Utils2.closeCursor(mCursor);
		return total;
	}

	/**
	 * The default listing is newest date first.
	 */
	@Override
	public Cursor fetchAllRecords() {
		return mDb.query(mTableName, null, null, null, null, null, "date DESC");
	}

	public Cursor fetchAllRecords(String orderBy) {
		return mDb.query(mTableName, null, null, null, null, null, orderBy);
	}

	/**
	 * selection goes straight into the WHERE clause with no bound arguments, so it must be a
	 * complete SQL condition, and orderBy must be a complete ORDER BY expression. Null for either
	 * means no filter or no explicit order.
	 */
	public Cursor fetchAllRecords(String orderBy, String selection) {
		return mDb.query(mTableName, null, selection, null, null, null, orderBy);
	}

	/**
	 * Each filter applies only when it is given. A blank type drops the type condition, and a
	 * blank start or end date drops the whole date range. For example, type PIG with only a start
	 * date returns all PIG incomes, newest first.
	 */
	public Cursor fetchAllRecordsByTypeAndPeriod(String type, String startDate, String endDate) {
		if (Utils2.isBlank(type)) {
			if (Utils2.isBlank(startDate) || Utils2.isBlank(endDate))
				return mDb.query(mTableName, null, null, null, null, null, "date DESC");
			else
				return mDb.query(mTableName, null, "date BETWEEN ? AND ?", new String[]{startDate, endDate}, null, null, "date DESC");
		} else {
			if (Utils2.isBlank(startDate) || Utils2.isBlank(endDate))
				return mDb.query(mTableName, null, "type = ?", new String[]{type}, null, null, "date DESC");
			else
				return mDb.query(mTableName, null, "type = ? AND date BETWEEN ? AND ?", new String[]{type, startDate, endDate}, null, null, "date DESC");
		}
	}

	/**
	 * Upserts synced records in one transaction. Each record first tries an UPDATE by uid and is
	 * inserted only when that UPDATE changes zero rows, so a uid already present is overwritten,
	 * not duplicated. If any statement throws, setTransactionSuccessful is skipped and
	 * endTransaction rolls back the whole batch. Both statements are closed in finally either way.
	 */
	public void insertOrUpdate(List<IncomeRecord> items) {
		SQLiteStatement insert = mDb.compileStatement("INSERT INTO " + this.mTableName + " (type, name, amount, notes, date, receipt_no, income_category_id, sync_status,  pig_id, uid ) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?)");

		SQLiteStatement update = mDb.compileStatement("UPDATE " + this.mTableName + " set type=?, name=?, amount=?, notes=?, date=?, receipt_no=?, income_category_id=?, sync_status=?, pig_id=? where uid=?");
		try {
			mDb.beginTransaction();

			for (IncomeRecord item : items) {
				// The lock on this adapter is taken once per record, so other blocks synchronized
				// on the same adapter can run between records of a batch.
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
	 * Searches incomes by category name, type, name, amount, notes, pig name or pig tag number.
	 */
	public Cursor fetchByFilter(String filter) {
		// The filter is wrapped in % on both sides and bound to all seven LIKE placeholders, so it
		// matches as a substring of any of those columns. SQLite LIKE ignores case for ASCII
		// letters, so sale also finds Sale.
		String pattern = "%" + filter + "%";
		String query = "SELECT i.* FROM incomes i"
				+ " LEFT JOIN income_categories c ON i.income_category_id = c.uid"
				+ " LEFT JOIN pigs ct ON i.pig_id = ct.uid " +
				" WHERE c.name like ?" +
				" OR i.type like ? OR i.name like ? OR i.amount like ? OR i.notes like ? OR ct.name like ? OR ct.tag_no like ? " +
				"ORDER BY i.date DESC";
		return mDb.rawQuery(query, new String[]{pattern, pattern, pattern, pattern, pattern, pattern, pattern});
	}


	/**
	 * Builds an inline table of year labels, one bound ? per label joined by UNION, then LEFT
	 * JOINs incomes so that every label gets a row; labels with no incomes get a null SUM. Labels
	 * are bound first and the two range dates last, matching the placeholder order in the final
	 * SQL. For labels 2022 and 2023 the derived table reads (select ? as month union select ? as
	 * month) as t, with args 2022, 2023, dateA, dateB.
	 */
	public Cursor getIncomesLineChartYearly(String dateA, String dateB) {
		List<String> xY = Utils2.listYearLabels(dateA, dateB);
		List<String> args = new ArrayList<>();
		StringBuilder t = new StringBuilder("(");
		for (int i = 0; i < xY.size(); i++) {
			t.append("select ? as month  ");
			args.add(xY.get(i));
			t.append(i == xY.size() - 1 ? ") as t " : " union ");
		}
		args.add(dateA);
		args.add(dateB);

		String query =
				"SELECT t.month as month_a, SUM(e.amount) AS total " +
						" FROM " + t.toString() +
						" LEFT JOIN incomes e " +
						" on t.month= strftime('%Y',e.date) AND e.date BETWEEN ? AND ? " +
						" group by t.month";
		return mDb.rawQuery(query, args.toArray(new String[0]));
	}


	/**
	 * Same construction as the yearly chart. Labels must have the YYYY-MM form that
	 * strftime('%Y-%m') produces, for example 2023-04, to equal the income dates.
	 */
	public Cursor getIncomesLineChartMonthly(String dateA, String dateB) {
		List<String> xY = Utils2.listMonthLabels(dateA, dateB);
		List<String> args = new ArrayList<>();
		StringBuilder t = new StringBuilder("(");
		for (int i = 0; i < xY.size(); i++) {
			t.append("select ? as month  ");
			args.add(xY.get(i));
			t.append(i == xY.size() - 1 ? ") as t " : " union ");
		}
		args.add(dateA);
		args.add(dateB);

		String query =
				"SELECT t.month as month_a, SUM(e.amount) AS total " +
						" FROM " + t.toString() +
						" LEFT JOIN incomes e " +
						" on t.month= strftime('%Y-%m',e.date) AND e.date BETWEEN ? AND ? " +
						" group by t.month";
		return mDb.rawQuery(query, args.toArray(new String[0]));
	}


	/**
	 * The join uses strftime('%m-%d') with no year, so if the range spans more than a year,
	 * incomes on the same calendar day in different years add into one label. The column alias
	 * month is kept in all three charts, so callers read month_a and total the same way.
	 */
	public Cursor getIncomesLineChartDaily(String dateA, String dateB) {
		List<String> xY = Utils2.listDayLabels(dateA, dateB);
		List<String> args = new ArrayList<>();
		StringBuilder t = new StringBuilder("(");
		for (int i = 0; i < xY.size(); i++) {
			t.append("select ? as month  ");
			args.add(xY.get(i));
			t.append(i == xY.size() - 1 ? ") as t " : " union ");
		}
		args.add(dateA);
		args.add(dateB);

		String query =
				"SELECT t.month as month_a, SUM(e.amount) AS total " +
						" FROM " + t.toString() +
						" LEFT JOIN incomes e " +
						" on t.month= strftime('%m-%d',e.date) AND e.date BETWEEN ? AND ? " +
						" group by t.month";
		return mDb.rawQuery(query, args.toArray(new String[0]));
	}




	/**
	 * A null category or pig is stored as an empty string, which buildModelInstance treats as no
	 * link. Amount, date, notes, type, receipt number, sync status and uid are bound as they are,
	 * and SQLiteStatement.bindString throws on null, so those values must be set.
	 */
	@Override
	protected SQLiteStatement setBindings(SQLiteStatement stmt, IncomeModel item) {
		stmt.clearBindings();
		stmt.bindDouble(1, item.getAmount());
		stmt.bindString(2, item.getDate());
		stmt.bindString(3, item.getNotes());
		stmt.bindString(4, item.getType());
		stmt.bindString(5, item.getReceiptNo());
		stmt.bindString(6, item.getIncomeCategory() != null ? item.getIncomeCategory().getUid() : "");
		stmt.bindString(7, item.getSyncStatus());
		stmt.bindString(8, item.getName() != null ? item.getName() : "");
		stmt.bindString(9, item.getPig() != null ? item.getPig().getUid() : "");
		stmt.bindString(10, item.getUid());
		return stmt;
	}

	/**
	 * Indexes follow the column lists of the INSERT and UPDATE in insertOrUpdate, not the
	 * constructor's order. uid is tenth in both lists, which fills the UPDATE's where uid=?. The
	 * sync status is always bound as SYNCED.
	 */
	SQLiteStatement setSyncBindings(SQLiteStatement stmt, IncomeRecord item) {
		stmt.clearBindings();
		stmt.bindString(1, item.getType());
		stmt.bindString(2, item.getName() != null ? item.getName() : "");
		stmt.bindDouble(3, item.getAmount());
		stmt.bindString(4, item.getNotes());
		stmt.bindString(5, item.getDate());
		stmt.bindString(6, item.getReceiptNo() != null ? item.getReceiptNo() : "");
		stmt.bindString(7, item.getIncomeCategoryId() != null ? item.getIncomeCategoryId() : "");
		stmt.bindString(8, SyncStatus.SYNCED.name());
		stmt.bindString(9, item.getPigId() != null ? item.getPigId() : "");
		stmt.bindString(10, item.getUid());
		return stmt;
	}


	/**
	 * Returns true when at least one income in the category has a sync status other than
	 * NOT_SYNCED. The cursor is closed on both paths.
	 */
	public boolean someRecordsNotNewForCategory(String categoryId) {
		Cursor cursor = mDb.query(mTableName, null, "sync_status <> ? AND income_category_id = ? ", new String[]{SyncStatus.NOT_SYNCED.name(), categoryId}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			Utils2.closeCursor(cursor);
			return true;
		}
		Utils2.closeCursor(cursor);
		return false;
	}

}
