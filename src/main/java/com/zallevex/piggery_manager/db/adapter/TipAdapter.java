/*
 * Stores and reads tips, each a title, message and date keyed by uid, in the tips table through
 * DatabaseAdapter. setBindings writes a TipModel in the constructor's column order with uid last,
 * buildModelInstance rebuilds one from a cursor row, and the fetch methods return cursors for
 * listing, searching or looking up a single tip.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.TipModel;

import com.zallevex.piggery_manager.app.WalletApplication;

import app.util.Utils2;

public class TipAdapter extends DatabaseAdapter<TipModel> {


    public TipAdapter(SQLiteDatabase database) {
        // setBindings depends on this order: title, message and date take positions 1 to 3.
        super(database, "tips", new String[]{"title", "message", "date"} );
    }

    public static TipAdapter getInstance() {
        return WalletApplication.getTipAdapter();
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, TipModel model) {
        statement.clearBindings();

        statement.bindString(1, model.getTitle());
        statement.bindString(2, model.getMessage());
        statement.bindString(3, model.getDate());
        // uid is bound fourth, after the three columns.
        statement.bindString(4, model.getUid());

        return statement;
    }

    @Override
    public void addRecord(final TipModel model, final DatabaseAdapter.UpdateMethod
            updateMethod) {
        super.addRecord(model, updateMethod);
    }

    @Override
    public TipModel buildModelInstance(final Cursor cursor) {
        // Reads the current row only; each named column, uid included, must be in the cursor or
        // getColumnIndexOrThrow throws.
        final String title = cursor.getString(cursor.getColumnIndexOrThrow(
                "title"));
        final String message = cursor.getString(cursor.getColumnIndexOrThrow(
                "message"));
        final String date = cursor.getString(cursor.getColumnIndexOrThrow(
                "date"));

        final String uid = cursor.getString(cursor.getColumnIndexOrThrow(
                "uid"));

        TipModel tipModel = new TipModel();
        tipModel.setUid(uid);
        tipModel.setTitle(title);
        tipModel.setMessage(message);
        tipModel.setDate(date);

        return tipModel;
    }

    public Cursor fetchAllRecords(final String orderBy) {
        return this.mDb.query(mTableName, null, null, null,
                null, null, orderBy);
    }

    public Cursor fetchNotesFilter(final String filter) {
        String q = "SELECT * FROM tips WHERE " +
                "title like ? OR "+
                "message like ?";

        // Matches the text anywhere in a tip's title or message, so "water" finds "Clean water
        // troughs".
        String pattern = "%" + filter + "%";
        return mDb.rawQuery(q, new String[]{pattern, pattern});
    }

    public Cursor getTip(String id) {
        Cursor cursor = this.mDb.query(mTableName, null, "uid = ?", new String[]{id}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        } else {
            // Only a cursor holding a row leaves this method, and the caller closes it.
            Utils2.closeCursor(cursor);
            return null;
        }
    }
}
