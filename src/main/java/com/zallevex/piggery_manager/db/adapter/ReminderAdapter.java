/*
 * Maps rows of the reminders table to and from ReminderModel objects on top of DatabaseAdapter.
 * The constructor gives the base class the table name and column list, setBindings fills a
 * statement in that same column order with the uid last, and buildModelInstance reads one row back
 * by column name. The shared instance comes from the application object, and the fetch methods
 * hand open cursors to the caller, who must close them.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.ReminderModel;

import com.zallevex.piggery_manager.app.WalletApplication;

import app.util.Utils2;

public class ReminderAdapter extends DatabaseAdapter<ReminderModel> {


    public ReminderAdapter(SQLiteDatabase database) {
        // setBindings depends on this array: positions 1 to 9 follow these names in this exact
        // order.
        super(database, "reminders",
                new String[]{"date", "title", "message", "time", "repeat", "repeat_no", "repeat_type", "active",
                "next_fire_time"});
    }

    /**
     * Returns the adapter held by the application object instead of building a new one here.
     */
    public static ReminderAdapter getInstance() {
        return WalletApplication.getReminderAdapter();
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, ReminderModel model) {
        // Clears values left from any earlier record bound to the same statement.
        statement.clearBindings();

        // Positions 1 to 9 mirror the constructor's column order; Android's bindString throws
        // IllegalArgumentException on null, so each string getter must return a value.
        statement.bindString(1, model.getDate());
        statement.bindString(2, model.getTitle());
        statement.bindString(3, model.getMessage());
        statement.bindString(4, model.getTime());
        statement.bindString(5, model.getRepeat());
        statement.bindString(6, model.getRepeatNo());
        statement.bindString(7, model.getRepeatType());
        statement.bindString(8, model.getActive());
        statement.bindLong(9, model.getNextFireTime());
        // The uid takes position 10, after all nine columns, so adding a column means extending
        // both lists and moving the uid.
        statement.bindString(10, model.getUid());

        return statement;
    }

    @Override
    public void addRecord(final ReminderModel model, final DatabaseAdapter.UpdateMethod
            updateMethod) {
        super.addRecord(model, updateMethod);
    }

    @Override
    public ReminderModel buildModelInstance(final Cursor cursor) {

        // Reads the cursor's current row without moving or closing it; getColumnIndexOrThrow
        // throws if a column, uid included, is absent from the result.
        final String date = cursor.getString(cursor.getColumnIndexOrThrow(
                "date"));
        final String title = cursor.getString(cursor.getColumnIndexOrThrow(
                "title"));
        final String message = cursor.getString(cursor.getColumnIndexOrThrow(
                "message"));
        final String time = cursor.getString(cursor.getColumnIndexOrThrow(
                "time"));
        final String repeat = cursor.getString(cursor.getColumnIndexOrThrow(
                "repeat"));
        final String repeatNo = cursor.getString(cursor.getColumnIndexOrThrow(
                "repeat_no"));
        final String repeatType = cursor.getString(cursor.getColumnIndexOrThrow(
                "repeat_type"));
        final String active = cursor.getString(cursor.getColumnIndexOrThrow(
                "active"));
        final String uid = cursor.getString(cursor.getColumnIndexOrThrow(
                "uid"));
        final long nextFiringTime = cursor.getLong(cursor.getColumnIndexOrThrow(
                "next_fire_time"));

        ReminderModel reminderModel = new ReminderModel();
        reminderModel.setUid(uid);
        reminderModel.setTitle(title);
        reminderModel.setMessage(message);
        reminderModel.setDate(date);
        reminderModel.setTime(time);
        reminderModel.setRepeat(repeat);
        reminderModel.setRepeatNo(repeatNo);
        reminderModel.setRepeatType(repeatType);
        reminderModel.setActive(active);
        reminderModel.setNextFireTime(nextFiringTime);

        return reminderModel;
    }

    public Cursor fetchAllRecords(final String orderBy) {
        // A null orderBy leaves the row order unspecified.
        return this.mDb.query(mTableName, null, null, null,
                null, null, orderBy);
    }

    public Cursor fetchRemindersFilter(final String filter) {
        String q = "SELECT * FROM reminders WHERE " +
                "title like ? OR "+
                "message like ?";

        // The % on both sides lets LIKE match the text anywhere in the title or message, so "feed"
        // finds "Buy feed"; the pattern is a bound argument, not part of the SQL text.
        String pattern = "%" + filter + "%";
        return mDb.rawQuery(q, new String[]{pattern, pattern});
    }

    public Cursor getReminder(String id) {
        Cursor cursor = this.mDb.query(mTableName, null, "uid = ?", new String[]{id}, null, null, null);
        // An empty result is closed here and null returned; on a match the caller gets the cursor
        // already on its first row and must close it.
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        } else {
            Utils2.closeCursor(cursor);
            return null;
        }
    }
}
